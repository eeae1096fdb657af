/*
 * Runs one of nine suspendable bodies chosen by kind, each written as a resumable step machine.
 * invokeSuspend runs the body and sets label to the next step before each suspending call. When
 * that call suspends, it returns the suspension marker, and a later resume enters again at the
 * stored step. create builds a fresh instance with the same kind and captured values; for kinds 4,
 * 5, 7 and 8 it also stores the launch argument in a kind-specific slot. invoke chains create and
 * invokeSuspend. The untyped first, second, third, fourth and sixth fields carry the captured
 * values, whose meaning depends on kind, and some bodies overwrite them mid-run to keep locals
 * across a suspension.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media

import android.graphics.Bitmap
import android.graphics.Rect
import android.view.View
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.publisher.PublisherCoroutineLambda
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.media.stream.MediaStream
import eg.d0_2
import java.io.File
import kotlin.coroutines.CoroutineContext

/**
 * Several coroutine bodies merged into one suspend lambda; [kind] selects the body that runs.
 */
class MediaCoroutineLambda private constructor(
    @JvmField val kind: Int,
    @JvmField var first: Any?,
    @JvmField var second: Any?,
    @JvmField var third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val sixth: Any?,
    completion: jf.c_2<Any?>?
) : lf.i_2(2, completion), Function2<d0_2, jf.c_2<Any?>?, Any?> {

    /**
     * Resume point of the running body: 0 on first entry, then set to the next step just before
     * each suspending call. Any value a body doesn't expect makes it throw IllegalStateException.
     */
    @JvmField
    var label: Int = 0

    /**
     * Builds the kind-7 session cleanup with runner, parent and state in third, fourth and sixth;
     * create later puts the launch scope in second, where cleanupSession reads its coroutine
     * context.
     */
    constructor(
        runner: j0.n1_2?,
        parent: j0.m1_2?,
        state: j0.x0_2?,
        completion: jf.c_2<Any?>?
    ) : this(7, null, null, runner, parent, state, completion)

    /**
     * Each argument lands in the field of the same name, and the trailing kind selects the body.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        sixth: Any?,
        completion: jf.c_2<Any?>?,
        kind: Int
    ) : this(kind, first, second, third, fourth, sixth, completion)

    /**
     * Leaves first null. Kinds 4 and 8 build through this constructor because create fills first
     * with the launch argument right afterwards.
     */
    constructor(
        second: Any?,
        third: Any?,
        fourth: Any?,
        sixth: Any?,
        completion: jf.c_2<Any?>?,
        kind: Int
    ) : this(kind, null, second, third, fourth, sixth, completion)

    /**
     * The last two values trade places: key is stored in third and file in fourth, which is where
     * the kind 0 and kind 6 bodies read them. Callers therefore pass file before key.
     */
    constructor(
        first: Any?,
        url: String?,
        file: File?,
        key: Comparable<*>?,
        sixth: Any?,
        completion: jf.c_2<Any?>?,
        kind: Int
    ) : this(kind, first, url, key, file, sixth, completion)

    /**
     * Builds the kind-5 guarded block with mutex in fourth and block in sixth; create puts the
     * scope in third afterwards.
     */
    constructor(
        mutex: mg.a_2?,
        block: io.bidmachine.util.cache.k_2?,
        completion: jf.c_2<Any?>?
    ) : this(5, null, null, null, mutex, block, completion)

    /**
     * Copies the captured values into a new instance for a fresh run and keeps each value in the
     * field its body reads. For kinds 0 and 6, fourth is passed as the file and third as the key
     * argument, so the swapping constructor returns them to the same fields.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: jf.c_2<*>?): jf.c_2<*> {
        val continuation = completion as jf.c_2<Any?>?
        when (kind) {
            0 -> return MediaCoroutineLambda(
                first as MediaLoader?, second as String?, fourth as File?, third as String?,
                sixth as MediaStream?, continuation, 0
            )
            1 -> return MediaCoroutineLambda(
                first as be.f_2?, second as String?, third as String?, fourth as ByteArray?,
                sixth as oe.f_2?, continuation, 1
            )
            2 -> return MediaCoroutineLambda(
                first as r5.g?, second as h5.i_2?, third as s5.f_2?, fourth as h5.c_2?,
                sixth as Bitmap?, continuation, 2
            )
            3 -> return MediaCoroutineLambda(
                first as h8.c_2?, second as io.bidmachine.rendering.internal.adform.a_2?,
                third as io.bidmachine.rendering.model.g?, fourth as Runnable?, sixth as Runnable?,
                continuation, 3
            )
            // Kind 4 keeps the launch argument in first, where its body reads it as the scope that
            // starts the per-region child jobs.
            4 -> {
                val lambda = MediaCoroutineLambda(
                    second as io.bidmachine.rendering.internal.meanbackground.w_2?, third as Rect?,
                    fourth as CoroutineContext?, sixth as Bitmap?, continuation, 4
                )
                lambda.first = value
                return lambda
            }
            // Kind 5 stores the scope in third. The body later moves the lock into third while the
            // block runs.
            5 -> {
                val lambda = MediaCoroutineLambda(
                    fourth as mg.a_2?, sixth as io.bidmachine.util.cache.k_2?, continuation
                )
                lambda.third = value
                return lambda
            }
            6 -> return MediaCoroutineLambda(
                first as io.bidmachine.util.download.n_2?, second as String?, fourth as File?,
                third as cg.d_2?, sixth as io.bidmachine.util.download.e?, continuation, 6
            )
            // Kind 7 needs the scope in second, because cleanupSession derives the job from that
            // scope's context.
            7 -> {
                val lambda = MediaCoroutineLambda(
                    third as j0.n1_2?, fourth as j0.m1_2?, sixth as j0.x0_2?, continuation
                )
                lambda.second = value
                return lambda
            }
            else -> {
                // Every kind not listed above is built as kind 8, the gesture body, with the scope
                // in first.
                val lambda = MediaCoroutineLambda(
                    second as x.g?, third as k1.r_2?, fourth as w.l_2?, sixth as w.m_2?, continuation, 8
                )
                lambda.first = value
                return lambda
            }
        }
    }

    /**
     * Each call runs a fresh instance from create, so this lambda's own label and fields never
     * advance. Unit is the first value the body sees.
     */
    override fun invoke(p1: d0_2, p2: jf.c_2<Any?>?): Any? =
        (create(p1, p2) as MediaCoroutineLambda).invokeSuspend(Unit)

    /**
     * Dispatches on kind. Every branch reads label to tell a fresh entry from a resume after a
     * suspension.
     */
    override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                // The url is read before the label switch because the bookkeeping after the
                // download needs it on both the direct and the resumed path.
                val url = second as String?
                val loader = first as MediaLoader
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val downloader = loader.downloader
                        val file = fourth as File?
                        val key = third as String?
                        val stream = sixth as MediaStream?
                        label = 1
                        // Hands downloader, url, file, stream and key to MediaDownloadLambda and
                        // waits on it through eg.g0_2.L. Label 1 makes a later resume go straight
                        // to the removals below.
                        if (eg.g0_2.L(
                                lg.d_2.b,
                                MediaDownloadLambda(downloader, url, file, stream, key, null),
                                this
                            ) === suspended
                        ) {
                            return suspended
                        }
                    }
                    1 -> tb.b_2.k0(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // Runs once the download call has returned: the url is dropped from both
                // activeDownloads and pendingDownloads, and Unit is returned.
                loader.activeDownloads.remove(url)
                loader.pendingDownloads.remove(url)
                return Unit
            }
            1 -> {
                val url = second as String?
                val byteArrayClass = ByteArray::class.java
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                val response: Any?
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val client = first as be.f_2?
                        val headerValue = third as String?
                        val body = fourth as ByteArray?
                        val contentType = sixth as oe.f_2?
                        val builder = ke.c_2()
                        builder.c(oe.s_2.c)
                        ke.e.b(builder, url)
                        if (headerValue != null && !headerValue.isBlank()) {
                            ke.e.a(builder, be.h_2(headerValue, 15))
                        }
                        // With no body, the builder gets the value re.a_2.a and a type descriptor
                        // for ByteArray. That descriptor pairs one lookup of ByteArray::class.java
                        // with a second lookup; if the second throws, it is left null.
                        if (body == null) {
                            builder.d = re.a_2.a
                            val bodyClass = kotlin.jvm.internal.k0_2.a(byteArrayClass)
                            var bodyType: kotlin.jvm.internal.u0_2? = null
                            try {
                                bodyType = kotlin.jvm.internal.k0_2.c(byteArrayClass)
                            } catch (e: Throwable) {
                                // the body type stays unknown when it can't be resolved
                            }
                            builder.b(ye.a_2(bodyClass, bodyType))
                        } else if ((body as Any) is re.c_2) {
                            builder.d = body
                            builder.b(null)
                        } else {
                            // Any other body is set as the request content with the same ByteArray
                            // descriptor as the empty case.
                            builder.d = body
                            val bodyClass = kotlin.jvm.internal.k0_2.a(byteArrayClass)
                            var bodyType: kotlin.jvm.internal.u0_2? = null
                            try {
                                bodyType = kotlin.jvm.internal.k0_2.c(byteArrayClass)
                            } catch (e: Throwable) {
                                // the body type stays unknown when it can't be resolved
                            }
                            builder.b(ye.a_2(bodyClass, bodyType))
                        }
                        com.facebook.appevents.k_2.n(builder, contentType)
                        io.bidmachine.media3.common.audio.b_2.f(builder, 5000L)
                        // The method is set again after the other builder calls, so oe.s_2.c is
                        // its final value whatever those calls did.
                        builder.c(oe.s_2.c)
                        val statement = z4.q_2(builder, client)
                        label = 1
                        // Executing the statement may suspend. Label 1 makes the resume take the
                        // response from result.
                        response = statement.r(this)
                        if (response === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        tb.b_2.k0(result)
                        response = result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val status = (response as ce.h_2).d()
                // The status is logged with the url through debugBuildLog before it decides the
                // returned Boolean.
                MolocoLogger.debugBuildLog("HttpClient", "Response status: $status for url: $url")
                // success when the status lies in the 2xx range
                return status.a(oe.v_2.c) >= 0 && status.a(oe.v_2.k) < 0
            }
            2 -> {
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val request = first as r5.g
                        // Builds the chain from the request, passed twice with 0 between them, the
                        // g_2 value of second, third and fourth, and a flag that is true only when
                        // sixth holds a bitmap.
                        val chain = m5.i_2(
                            request, (second as h5.i_2).g_2, 0, request, third as s5.f_2?,
                            fourth as h5.c_2?, (sixth as Bitmap?) != null
                        )
                        label = 1
                        // Returns the chain's result directly. If that result is the suspension
                        // marker, the resume at label 1 returns the delivered value unchanged.
                        return chain.c(request, this)
                    }
                    1 -> {
                        tb.b_2.k0(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            3 -> {
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                val loaded: Any?
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val controller = first as h8.c_2?
                        val adForm = second as io.bidmachine.rendering.internal.adform.a_2?
                        label = 1
                        // Loads a view for the ad form first. A null view ends the body with Unit
                        // and shows nothing.
                        loaded = h8.c_2.r(controller, adForm, this)
                        if (loaded === suspended) {
                            return suspended
                        }
                    }
                    1 -> {
                        tb.b_2.k0(result)
                        loaded = result
                    }
                    2 -> {
                        tb.b_2.k0(result)
                        return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                val view = loaded as View?
                if (view != null) {
                    val controller = first as h8.c_2
                    val model = third as io.bidmachine.rendering.model.g?
                    val adForm = second as io.bidmachine.rendering.internal.adform.a_2
                    val onShown = fourth as Runnable?
                    val onFailed = sixth as Runnable?
                    val flag = adForm.p
                    // Label 2 is set before the show call, so a resume after it returns Unit
                    // without reading the view again.
                    label = 2
                    // Passes the view, the model, the form's p flag and the two Runnables from
                    // fourth and sixth to controller.v.
                    if (controller.v(view, model, flag, onShown, onFailed, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }
            4 -> {
                val owner = second as io.bidmachine.rendering.internal.meanbackground.w_2
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val scope = first as d0_2
                        val mapper = owner.d
                        val bounds = third as Rect
                        val settings = mapper.b as io.bidmachine.rendering.internal.meanbackground.e
                        // An empty bounds rectangle yields no regions, so no child jobs start and
                        // the await below receives an empty list.
                        val regions: List<Rect> = if (bounds.isEmpty) {
                            emptyList()
                        } else {
                            // one square region per corner of the content bounds
                            j0.r0_2.g(4).map { corner ->
                                val sizer = settings.c
                                // Offset and size both come from the sizer, using the bounds width
                                // and height with settings.a and settings.b respectively. The
                                // offset moves each square inward from its corner.
                                val offset = sizer.a(bounds.width(), bounds.height(), settings.a)
                                val size = sizer.a(bounds.width(), bounds.height(), settings.b)
                                // Corner indices 0 to 3 map to top-left, top-right, bottom-left
                                // and bottom-right; any other index throws. Example: bounds
                                // (0,0,100,200) with offset 10 and size 30 give (10,10,40,40),
                                // (60,10,90,40), (10,160,40,190) and (60,160,90,190).
                                when (j0.r0_2.f(corner)) {
                                    0 -> {
                                        val left = bounds.left + offset
                                        val top = bounds.top + offset
                                        Rect(left, top, left + size, size + top)
                                    }
                                    1 -> {
                                        val right = bounds.right - offset
                                        val top = bounds.top + offset
                                        Rect(right - size, top, right, size + top)
                                    }
                                    2 -> {
                                        val left = bounds.left + offset
                                        val bottom = bounds.bottom - offset
                                        Rect(left, bottom - size, size + left, bottom)
                                    }
                                    3 -> {
                                        val right = bounds.right - offset
                                        val bottom = bounds.bottom - offset
                                        Rect(right - size, bottom - size, right, bottom)
                                    }
                                    else -> throw ef.n_2(0)
                                }
                            }
                        }
                        // Each region gets one child job, started in scope with this context plus
                        // the element from io.bidmachine.rendering.internal.g.e_2.a(). The job
                        // runs PublisherCoroutineLambda with the owner, the bitmap and that
                        // region.
                        val context = fourth as CoroutineContext
                        val bitmap = sixth as Bitmap?
                        val jobs = regions.map { rect ->
                            eg.g0_2.h(
                                scope,
                                context.plus(io.bidmachine.rendering.internal.g.e_2.a()),
                                PublisherCoroutineLambda(owner, bitmap, rect, null, 8),
                                2
                            )
                        }
                        label = 1
                        // Waits on all child jobs together. The value from eg.g0_2.i is returned
                        // as is, either directly or on resume at label 1.
                        return eg.g0_2.i(jobs, this)
                    }
                    1 -> {
                        tb.b_2.k0(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            5 -> {
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                val mutex: mg.a_2
                val blockResult: Any?
                when (label) {
                    // Labels 0 and 1 share the code that runs the block, because both reach it
                    // only after the lock call has returned.
                    0, 1 -> {
                        val scope: d0_2?
                        val block: io.bidmachine.util.cache.k_2?
                        if (label == 0) {
                            tb.b_2.k0(result)
                            scope = third as d0_2?
                            val lock = fourth as mg.a_2?
                            block = sixth as io.bidmachine.util.cache.k_2?
                            third = scope
                            first = lock
                            second = block
                            label = 1
                            val lockImpl = lock as mg.c_2
                            mutex = lockImpl
                            if (lockImpl.c(this) === suspended) {
                                return suspended
                            }
                        } else {
                            // On resume at label 1, the values kept before the lock call are read
                            // back from their fields.
                            block = second as io.bidmachine.util.cache.k_2?
                            mutex = first as mg.a_2
                            scope = third as d0_2?
                            tb.b_2.k0(result)
                        }
                        // the lock is released when the block fails
                        blockResult = try {
                            // Before the block runs, only the lock is kept, in third. first and
                            // second are cleared, and label 2 sends a resume to the unlock step.
                            third = mutex
                            first = null
                            second = null
                            label = 2
                            block!!.invoke(scope, this)
                        } catch (e: Throwable) {
                            (mutex as mg.c_2).e(null)
                            throw e
                        }
                        // If the block suspends, the lock stays held until the resume at label 2
                        // unlocks it.
                        if (blockResult === suspended) {
                            return suspended
                        }
                    }
                    2 -> {
                        // A resume at label 2 finds the lock in third, where it was stored before
                        // the block ran.
                        mutex = third as mg.a_2
                        blockResult = try {
                            tb.b_2.k0(result)
                            result
                        } catch (e: Throwable) {
                            (mutex as mg.c_2).e(null)
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                (mutex as mg.c_2).e(null)
                // On every path the lock is unlocked exactly once: either by a catch before it
                // rethrows, or by the e(null) call just above on normal completion.
                return blockResult
            }
            6 -> {
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                val downloaded: Any?
                when (label) {
                    0, 1 -> {
                        if (label == 0) {
                            tb.b_2.k0(result)
                            // Waits on manager.j before using the downloader. Label 1 makes a
                            // resume continue straight to the download.
                            val manager = first as io.bidmachine.util.download.n_2
                            label = 1
                            if (manager.j.s(this) === suspended) {
                                return suspended
                            }
                        } else {
                            tb.b_2.k0(result)
                        }
                        // The downloader is read from manager.g and called with url, file and
                        // listener. Label 2 routes a resume to unwrapping its result.
                        val downloader = (first as io.bidmachine.util.download.n_2).g.value
                            as io.bidmachine.util.download.k_2
                        val url = second as String?
                        val file = fourth as File?
                        val listener = third as cg.d_2?
                        label = 2
                        downloaded = downloader.a(url, file, listener, this)
                        if (downloaded === suspended) {
                            return suspended
                        }
                    }
                    2 -> {
                        tb.b_2.k0(result)
                        // On resume, the delivered value is unwrapped through its a field before
                        // the content check.
                        downloaded = (result as ef.r_2).a
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A downloaded value of type ef.q_2 counts as no content. Any other value is cast
                // to the content type.
                val content = (if (downloaded !is ef.q_2) downloaded else null) as io.bidmachine.util.download.b_2?
                val manager = first as io.bidmachine.util.download.n_2
                val lock = manager.h
                val request = sixth as io.bidmachine.util.download.e?
                synchronized(lock) {
                    manager.i.remove(request)
                }
                // With no content, an Exception carrying the url and the value from
                // ef.r_2.a(downloaded) is passed to tb.b_2.Q. Its result takes the content's place
                // in the returned ef.r_2.
                val value = content
                    ?: tb.b_2.Q(
                        Exception(
                            j0.r0_2.d(StringBuilder("Failed to download content from url ("), second as String?, ')'),
                            ef.r_2.a(downloaded)
                        )
                    )
                return ef.r_2(value)
            }
            // Kind 7 runs in its own method, whose cleanup must run on every non-suspending exit.
            7 -> return cleanupSession(result)
            else -> {
                val gestureState = second as x.g
                val suspended = kf.a_2.COROUTINE_SUSPENDED
                when (label) {
                    0 -> {
                        tb.b_2.k0(result)
                        val scope = first as d0_2?
                        gestureState.d.d()
                        gestureState.b = false
                        gestureState.c = false
                        val pointerScope = third as k1.r_2
                        // The handler receives fourth, the scope, the gesture state and sixth.
                        // Waiting on it through pointerScope may suspend, and the resume at label
                        // 1 simply ends with Unit.
                        val handler = w.c0_2(fourth as w.l_2?, scope, gestureState, sixth as w.m_2?, null, 1)
                        label = 1
                        if ((pointerScope as k1.w_2).d(handler, this) === suspended) {
                            return suspended
                        }
                    }
                    1 -> tb.b_2.k0(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }
        }
    }

    /**
     * Runs a session with the runner registered and its cleanup always performed. Step 0 registers
     * the job with the runner, opens a handle, adds runner.p to a shared ordered set, calls o() on
     * the runner's entries and runs a block. Whether the block completes, suspends and resumes, or
     * throws, the handle is closed, the runner's job slot is released and runner.p goes to
     * j0.w0_2.c before any failure is rethrown.
     */
    private fun cleanupSession(result: Any?): Any? {
        val suspended = kf.a_2.COROUTINE_SUSPENDED
        val job: eg.j1_2
        val snapshotHandle: s0.g
        val failure: Throwable?
        if (label == 0) {
            tb.b_2.k0(result)
            // The job comes from the context of the scope held in second, and j0.n1_2.r registers
            // it with the runner in third.
            job = eg.g0_2.u((second as d0_2).coroutineContext)
            j0.n1_2.r(third as j0.n1_2, job)
            snapshotHandle = s0.t_2.e(androidx.compose.ui.platform.a_2(third as j0.n1_2, 3))
            val info = (third as j0.n1_2).p
            // adds the info to the shared ordered set unless it is already there
            while (true) {
                // Reads the current value, builds an updated copy and retries when state.i refuses
                // the swap. When info is already present, updated is the same object as current,
                // so the loop exits without writing.
                val state = j0.n1_2.q
                val current = state.value as l0.e
                var updated = current as o0.b_2
                val end = p0.b_2.a
                val links = updated.d
                if (!links.containsKey(info)) {
                    // Each key maps to its previous and next keys. In an empty set, info becomes
                    // both first and last, with end on both sides.
                    if (updated.isEmpty()) {
                        val map = links.i(info, o0.a_2(end, end))
                        updated = o0.b_2(info, info, map)
                    } else {
                        // Otherwise, the old last entry's next link is pointed at info, and info
                        // is appended with last as previous and end as next. For example, adding B
                        // after A gives A→(end,B), B→(A,end), first A and last B.
                        val last = updated.c
                        val lastLink = links.get(last)!! as o0.a_2
                        val map = links.i(last, o0.a_2(lastLink.a, info)).i(info, o0.a_2(last, end))
                        updated = o0.b_2(updated.b, info, map)
                    }
                }
                if (current !== updated && !state.i(current, updated)) {
                    continue
                }
                break
            }
            failure = try {
                val runner = third as j0.n1_2
                // While holding runner.d, o() is called on each entry of runner.g, using a size
                // read once before the loop.
                synchronized(runner.d) {
                    val composers = runner.g
                    val size = composers.size
                    for (i in 0 until size) {
                        (composers.get(i) as j0.d0_2).o()
                    }
                }
                // Before suspending, the job and handle are stored in second and first so the
                // resume at label 1 can read them back. A thrown failure is kept rather than
                // thrown, so that cleanup still runs.
                val block = androidx.compose.ui.platform.j1_2(fourth as j0.m1_2?, sixth as j0.x0_2?, null, 25)
                second = job
                first = snapshotHandle
                label = 1
                if (eg.g0_2.m(block, this) === suspended) {
                    return suspended
                }
                null
            } catch (e: Throwable) {
                e
            }
        } else {
            // Only label 1 is a valid resume point here; any other value throws before cleanup.
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            snapshotHandle = first as s0.g
            job = second as eg.j1_2
            failure = try {
                tb.b_2.k0(result)
                null
            } catch (e: Throwable) {
                e
            }
        }
        // Cleanup runs on every path that does not return the suspension marker.
        snapshotHandle.a()
        val runner = third as j0.n1_2
        synchronized(runner.d) {
            // The runner's job slot is cleared only if it still holds this job, so a different job
            // stored there meanwhile is left in place. runner.u() then runs under the same lock.
            if (runner.e === job) {
                runner.e = null
            }
            runner.u()
        }
        j0.w0_2.c((third as j0.n1_2).p)
        // A failure caught from the block or from its resume is rethrown only after all cleanup
        // has run.
        if (failure != null) {
            throw failure
        }
        return Unit
    }
}
