/*
 * Runs one of eighteen different suspend bodies from a single SuspendLambda, chosen by caseIndex,
 * and each body is a small coroutine state machine over the object held in capturedObject. invoke
 * calls create to build a fresh instance of the same case, then starts that instance through
 * invokeSuspend with a successful Unit result. Each body keeps its resume point in label: 0 means
 * first entry, 1 (or 2 in case 3) means resumed after a suspending call, and any other value
 * throws IllegalStateException. When a called function returns COROUTINE_SUSPENDED the body
 * returns it too, and the later resume re-enters invokeSuspend with the outcome in result.
 */
package androidx.work

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import androidx.compose.ui.platform.u2_2

import com.moloco.sdk.acm.b_2
import com.moloco.sdk.h2_2
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.f0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.t0_2
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.k1_2

import eg.g0_2

import hg.b1_2
import hg.r0_2

import io.bidmachine.c1_2
import io.ktor.utils.io.o0_2

import java.io.EOFException

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.reflect.typeOf

import org.xmlpull.v1.XmlPullParser

/**
 * Arity 2 matches Function2, since invoke takes the lambda's argument and its completion
 * continuation. caseIndex is fixed per instance and selects both the copy made in create and the
 * body run in invokeSuspend.
 */
class SuspendTask(
    arity: Int,
    completion: Continuation<Any?>?,
    val caseIndex: Int
) : SuspendLambda(arity, completion), Function2<Any?, Any?, Any?> {

    /**
     * Holds the receiver of the current case, which create and invokeSuspend cast back to the
     * case's type. Case 9 stores the lambda argument here instead. Case 3 and finishMetrics
     * overwrite it with the iterator in progress, so a resumed run continues from the same
     * element.
     */
    var capturedObject: Any? = null

    // Case 2 also keeps its size threshold here.
    var label: Int = 0

    /**
     * Case 2 entry. Here label is not a resume point but the buffer threshold the body reads up
     * to, so create must pass it along when copying, or the copy would start from a threshold of
     * 0.
     */
    constructor(stream: bf.c_2, label: Int, completion: Continuation<Any?>?) : this(2, completion, 2) {
        this.capturedObject = stream
        this.label = label
    }

    /**
     * Generic entry for the other cases. label stays 0, so the first invokeSuspend takes the start
     * branch.
     */
    constructor(capturedObject: Any?, completion: Continuation<Any?>?, caseIndex: Int) : this(2, completion, caseIndex) {
        this.capturedObject = capturedObject
    }

    /**
     * Never runs this instance directly. It makes a copy through create, passing p1 as the value
     * and p2 as the completion, and starts the copy, so repeated calls each get their own label
     * and captured state.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1, p2 as Continuation<*>) as SuspendTask).invokeSuspend(Result.success(Unit))
    }

    /**
     * Builds the instance that actually runs, copying capturedObject with a cast to the case's
     * type, so a wrong type throws ClassCastException here before any body runs. Case 3 copies
     * nothing, since its start branch reads only shared lists. Case 9 takes value instead of the
     * receiver's field.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            0 -> SuspendTask(capturedObject as CoroutineWorker, continuation, 0)
            1 -> SuspendTask(capturedObject as io.ktor.utils.io.t_2, continuation, 1)
            2 -> SuspendTask(capturedObject as bf.c_2, label, continuation)
            3 -> SuspendTask(2, continuation, 3)
            4 -> SuspendTask(capturedObject as com.moloco.sdk.acm.d_2, continuation, 4)
            5 -> SuspendTask(capturedObject as com.moloco.sdk.acm.h_2, continuation, 5)
            6 -> SuspendTask(capturedObject as ce.h_2, continuation, 6)
            7 -> SuspendTask(capturedObject as com.moloco.sdk.internal.services.a0_2, continuation, 7)
            8 -> SuspendTask(capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.i_2, continuation, 8)
            9 -> SuspendTask(2, continuation, 9).also { it.capturedObject = value }
            10 -> SuspendTask(capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.d_2, continuation, 10)
            11 -> SuspendTask(capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.d_2, continuation, 11)
            12 -> SuspendTask(capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.c_2, continuation, 12)
            13 -> SuspendTask(capturedObject as be.g, continuation, 13)
            14 -> SuspendTask(capturedObject as XmlPullParser, continuation, 14)
            15 -> SuspendTask(capturedObject as t0_2, continuation, 15)
            16 -> SuspendTask(capturedObject as hg.k_2<*>, continuation, 16)
            else -> SuspendTask(capturedObject as i5.j_2, continuation, 17)
        } as Continuation<Unit>
    }

    /**
     * Called once to start and once per resume. result carries the resumed value or failure, and
     * getOrThrow rethrows a failure at the point where the suspended call would have returned.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            0 -> {
                val obj = capturedObject as CoroutineWorker
                val suspending = COROUTINE_SUSPENDED
                when (label) {
                    // A start with a failed result rethrows here, outside the try, so that failure
                    // never reaches the future.
                    0 -> result.getOrThrow()
                    1 -> {}
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    when (label) {
                        0 -> {
                            label = 1
                            // doWork is invoked as a plain function with this as its continuation.
                            // label is set to 1 first so that, if doWork suspends, the resume
                            // lands in the else branch below.
                            val v = (obj::doWork as Function1<Continuation<Any?>, Any?>).invoke(this)
                            if (v === suspending) return suspending
                            obj.future.set(v as ListenableWorker.Result)
                        }
                        else -> {
                            // Resumed after doWork suspended. Its value is delivered to the
                            // future, or its exception is rethrown by getOrThrow into the catch.
                            obj.future.set(result.getOrThrow() as ListenableWorker.Result)
                        }
                    }
                } catch (throwable: Throwable) {
                    // Any failure completes the future exceptionally instead of escaping,
                    // including a result that is not a ListenableWorker.Result.
                    obj.future.setException(throwable)
                }
                return Unit
            }
            1 -> {
                val suspended = COROUTINE_SUSPENDED
                return if (label == 0) {
                    result.getOrThrow()
                    val channel = capturedObject as io.ktor.utils.io.t_2
                    label = 1
                    // Calls the channel's g with 1. An immediate value is returned as this body's
                    // result; otherwise the value arrives as result on resume, and the label 1
                    // branch returns it.
                    val awaited = channel.g(1, this)
                    if (awaited != suspended) awaited else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            2 -> {
                val obj = capturedObject as bf.c_2
                val source = obj.b
                val buffer = obj.e
                result.getOrThrow()
                var read = 0L
                // Reads from source into buffer while c1_2.z(buffer) is below the label threshold
                // and no read has returned -1. read starts at 0 so the first test passes, and it
                // is reset to -1 before each attempt so that an EOFException counts as end of
                // input. For example, with c1_2.z(buffer) at 100 and label at 4096, another read
                // is tried; an EOFException on it leaves read at -1 and ends the loop. The body
                // never suspends.
                while (c1_2.z(buffer) < label && read >= 0) {
                    read = -1
                    try {
                        read = source.F(buffer, Long.MAX_VALUE)
                    } catch (_: EOFException) {
                    }
                }
                // Only end of input closes the source, calls obj.f.f0() and replaces obj.d with a
                // new o0_2(null). Reaching the threshold leaves the source open for a later run.
                if (read == -1L) {
                    source.close()
                    obj.f.f0()
                    obj.d = o0_2(null)
                }
                return Unit
            }
            3 -> {
                val suspended = COROUTINE_SUSPENDED
                val iterator: Iterator<com.moloco.sdk.acm.h_2?>
                // First entry starts from b_2.i. A resume at label 1 picks up the saved iterator;
                // a resume at label 2 is already in the second list and goes straight to
                // finishMetrics.
                when (label) {
                    0 -> {
                        result.getOrThrow()
                        iterator = b_2.i.iterator()
                    }
                    1 -> {
                        iterator = capturedObject as Iterator<com.moloco.sdk.acm.h_2?>
                        result.getOrThrow()
                    }
                    2 -> {
                        val countIterator = capturedObject as Iterator<com.moloco.sdk.acm.d_2?>
                        result.getOrThrow()
                        return finishMetrics(countIterator, suspended)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // For each element, the iterator and label 1 are stored before calling g0_2.L, so
                // a suspension resumes at the next element. A missing b_2.b throws before anything
                // is sent, and a null element fails at !!.
                while (iterator.hasNext()) {
                    val tick = iterator.next()
                    val processor = b_2.b
                        ?: throw UninitializedPropertyAccessException("lateinit property eventProcessor has not been initialized")
                    val event = tick!!
                    this.capturedObject = iterator
                    this.label = 1
                    if (g0_2.L(lg.d_2.b, u2_2(event, processor, null, 4), this) === suspended) return suspended
                }
                // The second pass, over b_2.j, begins only after every b_2.i element has been
                // handled.
                return finishMetrics(b_2.j.iterator(), suspended)
            }
            4 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val processor = b_2.b
                        ?: throw UninitializedPropertyAccessException("lateinit property eventProcessor has not been initialized")
                    val metric = capturedObject as com.moloco.sdk.acm.d_2
                    label = 1
                    // Passes processor and metric to u2_2 with 3 and hands the result to g0_2.L. A
                    // null b_2.b throws before label changes, so there is nothing to resume.
                    if (g0_2.L(lg.d_2.b, u2_2(processor, metric, null, 3), this) === suspended) return suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            5 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val processor = b_2.b
                        ?: throw UninitializedPropertyAccessException("lateinit property eventProcessor has not been initialized")
                    val metric = capturedObject as com.moloco.sdk.acm.h_2
                    label = 1
                    // Same as case 4 but for a single h_2 value. The argument order (metric,
                    // processor) and the 4 match what case 3 sends for b_2.i elements, while case
                    // 4's (processor, metric, 3) matches finishMetrics.
                    if (g0_2.L(lg.d_2.b, u2_2(metric, processor, null, 4), this) === suspended) return suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val tag = "InitApi"
                val body: Any?
                if (label == 0) {
                    result.getOrThrow()
                    MolocoLogger.info(tag, "Successful Init")
                    val call = (capturedObject as ce.h_2).b()
                    val kClass = ByteArray::class
                    // If typeOf cannot build the type at run time, the request goes ahead with
                    // only the class and a null type.
                    val kType = try {
                        typeOf<ByteArray>()
                    } catch (_: Throwable) {
                        null
                    }
                    // label becomes 1 before the call, so a suspended request resumes in the
                    // branch that reads the body from result.
                    label = 1
                    body = call.a(ye.a_2(kClass, kType), this)
                    if (body === suspended) return suspended
                } else if (label == 1) {
                    body = result.getOrThrow()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")

                // Both paths end here. A null body throws NullPointerException; otherwise the
                // bytes go to h2_2.o, whose value is this coroutine's result.
                val obj = body ?: throw NullPointerException("null cannot be cast to non-null type kotlin.ByteArray")
                return h2_2.o(obj as ByteArray)
            }
            7 -> {
                val suspended = COROUTINE_SUSPENDED
                val service = capturedObject as com.moloco.sdk.internal.services.a0_2
                // Labels 0 and 1 share one path, so a resume after waiting re-enters the loop and
                // checks the network again from the top.
                if (label != 0 && label != 1) throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                result.getOrThrow()
                do {
                    val manager = service.a.getSystemService("connectivity") as ConnectivityManager
                    val activeNetwork: Network? = manager.activeNetwork
                    if (activeNetwork != null) {
                        val networkCapabilities: NetworkCapabilities? = manager.getNetworkCapabilities(activeNetwork)
                        // Counts as connected only when the active network has capabilities with
                        // transport 1, 0 or 3, which the platform defines as Wi-Fi, cellular and
                        // Ethernet; the body then returns true.
                        if (networkCapabilities != null && (networkCapabilities.hasTransport(1) ||
                                    networkCapabilities.hasTransport(0) || networkCapabilities.hasTransport(3))
                        ) {
                            return true
                        }
                    }
                    val string = "waiting because of no network connection"
                    val tag = "ConnectivityServiceImpl"
                    MolocoLogger.info(tag, string)
                    label = 1
                } while (g0_2.n(100L, this) !== suspended)
                return suspended
            }
            8 -> {
                val suspended = COROUTINE_SUSPENDED
                return if (label == 0) {
                    result.getOrThrow()
                    val renderer = capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.i_2
                    val loader = renderer.c
                    val bid = renderer.a
                    val adm = bid.a
                    // A missing bid.d.b is replaced by "UNKNOWN_MTID", so the loader always gets a
                    // non-null string.
                    val mtid = bid.d.b ?: "UNKNOWN_MTID"
                    label = 1
                    // The third argument is false. Whatever loader.i returns, directly or on
                    // resume, becomes this coroutine's result.
                    val loaded = loader.i(adm, mtid, false, this)
                    if (loaded != suspended) loaded else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            9 -> {
                val suspended = COROUTINE_SUSPENDED
                return when (label) {
                    0 -> {
                        result.getOrThrow()
                        // capturedObject here is the lambda argument set in create, not a
                        // receiver. The body emits null to it once and returns Unit.
                        val collector = capturedObject as hg.l_2<Any?>
                        label = 1
                        if (collector.emit(null, this) !== suspended) Unit else suspended
                    }
                    1 -> {
                        result.getOrThrow()
                        Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            10 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val renderer =
                        capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.d_2
                    val state = renderer.e
                    val first = state.e
                    val second = state.i
                    // Combines state.e and state.i through r0_2 with the f0_2 transform, then
                    // hands the combination and the predicate to b1_2.p. The value b1_2.p
                    // produces, now or on resume, is returned as is.
                    val transform = f0_2(3, null, 1)
                    val combined = r0_2(first, second, transform)
                    val predicate = com.moloco.sdk.internal.publisher.c1_2(2, null, 5)
                    label = 1
                    val found = b1_2.p(combined, predicate, this)
                    return if (found != suspended) found else suspended
                } else if (label == 1) {
                    return result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            11 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val renderer =
                        capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.d_2
                    // Same steps as case 10, applied to the template renderer's state c. Only the
                    // last f0_2 and c1_2 arguments differ: 2 and 7 instead of 1 and 5.
                    val state = renderer.c
                    val first = state.e
                    val second = state.i
                    val transform = f0_2(3, null, 2)
                    val combined = r0_2(first, second, transform)
                    val predicate = com.moloco.sdk.internal.publisher.c1_2(2, null, 7)
                    label = 1
                    val found = b1_2.p(combined, predicate, this)
                    return if (found != suspended) found else suspended
                } else if (label == 1) {
                    return result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            12 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val events =
                        (capturedObject as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers.c_2).c
                    label = 1
                    // Emits Unit once on the handler's c; the body's own result is always Unit.
                    val emitted = events.emit(Unit, this)
                    return if (emitted !== suspended) Unit else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                    return Unit
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            13 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val sharedFlow = VastActivity.r
                    val owner = capturedObject as be.g
                    val transform = com.moloco.sdk.acm.services.a_2(owner, null, 13)
                    // Wraps VastActivity.r with a transform bound to owner, then passes it with
                    // the action to b1_2.q. The value of b1_2.q is dropped and Unit is returned.
                    val mapped = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.j_2(
                        sharedFlow,
                        transform, 1
                    )
                    val action = com.moloco.sdk.internal.publisher.c1_2(2, null, 8)
                    label = 1
                    return if (b1_2.q(mapped, action, this) !== suspended) Unit else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                    return Unit
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            14 -> {
                val suspended = COROUTINE_SUSPENDED
                return if (label == 0) {
                    result.getOrThrow()
                    val parser = capturedObject as XmlPullParser
                    label = 1
                    // The value from k1_2.F becomes this coroutine's result, whether it is
                    // returned at once or delivered on resume.
                    val parsed = k1_2.F(parser, this)
                    if (parsed != suspended) parsed else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            15 -> {
                val suspended = COROUTINE_SUSPENDED
                return if (label == 0) {
                    result.getOrThrow()
                    val obj = capturedObject as t0_2
                    val block = obj.d
                    label = 1
                    // obj.d is called as a suspend function with this as its continuation, so its
                    // value, immediate or resumed, ends the coroutine.
                    val invoke = (block as Function1<Continuation<Any?>, Any?>).invoke(this)
                    if (invoke != suspended) invoke else suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            16 -> {
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    val flow = capturedObject as hg.k_2<*>
                    label = 1
                    // Collects the whole flow into ig.t_2.a, discards what it yields and returns
                    // Unit.
                    if (flow.collect(ig.t_2.a, this) === suspended) return suspended
                    return Unit
                }
                if (label == 1) {
                    result.getOrThrow()
                    return Unit
                }
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            else -> {
                val obj = capturedObject as i5.j_2
                val suspended = COROUTINE_SUSPENDED
                if (label == 0) {
                    result.getOrThrow()
                    // Builds a flow from the block-backed source and upstream with
                    // EmptyCoroutineContext, -2 and gg.a_2.SUSPEND. It then collects that flow
                    // into g5.j_2; the block, the upstream and the collector are all built from
                    // the same obj.
                    val upstream = j0.e0_2.E(androidx.compose.ui.platform.t_2(obj, 14))
                    val block =
                        com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.f_2(obj, null, 16)
                    val source = be.c_2(block, null)
                    val flow = ig.k_2(source, upstream, EmptyCoroutineContext, -2, gg.a_2.SUSPEND)
                    val collector = g5.j_2(obj, 2)
                    label = 1
                    if (flow.collect(collector, this) === suspended) return suspended
                } else if (label == 1) {
                    result.getOrThrow()
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }

    /**
     * Second pass of case 3. It stores the iterator and label 2 before each g0_2.L call, so a
     * resume continues in this list rather than restarting b_2.i. b_2.i and b_2.j are cleared only
     * after the last element, so a failure part way leaves both lists untouched for another run.
     */
    private fun finishMetrics(iterator: Iterator<com.moloco.sdk.acm.d_2?>, suspended: Any?): Any? {
        while (iterator.hasNext()) {
            val count = iterator.next()
            val processor = b_2.b
                ?: throw UninitializedPropertyAccessException("lateinit property eventProcessor has not been initialized")
            val event = count!!
            this.capturedObject = iterator
            this.label = 2
            if (g0_2.L(lg.d_2.b, u2_2(processor, event, null, 3), this) === suspended) return suspended
        }
        b_2.i.clear()
        b_2.j.clear()
        return Unit
    }
}
