/*
 * Runs one of eight different suspending two-argument blocks, chosen by caseIndex, all sharing
 * three untyped slots (first, second, third) and a resume label. A call to invoke builds a fresh
 * instance through create and runs invokeSuspend on it from label 0. Each case casts the slots to
 * the types it needs and sets label before every suspending call. If that call returns
 * COROUTINE_SUSPENDED, the case returns it at once; on resume, label selects where to continue,
 * and the slots hold whatever must survive the pause. A label outside a case's known range throws
 * IllegalStateException.
 */
package app.flow

import android.net.Uri
import android.view.InputEvent
import androidx.compose.ui.platform.l1_2
import animation.ViewHolderRef
import animation.ViewRunnable
import callbacks.DelayedAction
import closeables.CloseableUtils
import continuations.Continuation2
import coroutines.CoroutineBuildersKt
import coroutines.CoroutineScope
import dispatchers.DefaultDispatchers
import flows.FlowCollectorSource
import flows.SuspendUtils
import geometry.ComposeOffset
import gestures.SuspendAction
import interaction.ValueBox
import interaction.ValueProvider
import interaction.ValueWrapper
import intrinsics.CoroutineSuspendMarkers
import io.ktor.utils.io.p0_2
import io.ktor.utils.io.q_2
import io.ktor.utils.io.u0_2
import io.ktor.utils.io.x0_2
import io.ktor.utils.io.z0_2
import java.io.Closeable
import java.io.File
import java.io.RandomAccessFile
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref
import lambdas.SuspendLambda
import measurement.TouchSourceHolder
import receivers.ActionReceiver
import results.ResultUtils
import runtime.FlowBuilders
import runtime.FlowCollectAdapter
import runtime.FlowEmitter
import runtime.FlowMapper
import runtime.FlowRetryAdapter
import runtime.StateHolderRef
import sources.ChannelSource

/**
 * caseIndex fixes which body runs and is passed through create unchanged, so every copy of an
 * instance runs the same body. The arity 2 given to SuspendLambda matches the Function2 this class
 * also implements.
 */
class FlowSuspendLambda(
    var first: Any?,
    var second: Any?,
    val third: Any?,
    completion: Continuation2<Any?>?,
    val caseIndex: Int
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    // Resume point of the state machine
    var label: Int = 0

    /**
     * Returns a new instance, so each run gets its own label and slots and the values captured
     * here stay untouched. Cases 1, 5, 6 and 7 ignore value. Cases 0, 2, 3 and 4 store value in
     * first, where their body reads it at label 0.
     */
    override fun create(value: Any?, completion: Continuation2<Any?>): Continuation2<Any?> {
        when (caseIndex) {
            0 -> {
                // The ScopeRef and block are copied into the new instance, and value then becomes
                // its first slot.
                val continuation = FlowSuspendLambda(
                    this.second as ScopeRef,
                    this.third as Function2<Any?, Any?, Any?>,
                    completion
                )
                continuation.first = value
                return continuation
            }
            1 -> return FlowSuspendLambda(this.first, this.second, this.third, completion, 1)
            2 -> {
                val continuation = FlowSuspendLambda(
                    this.second,
                    this.third,
                    completion,
                    2
                )
                continuation.first = value
                return continuation
            }
            3 -> {
                val continuation = FlowSuspendLambda(
                    this.third,
                    completion,
                    3
                )
                continuation.first = value
                return continuation
            }
            4 -> {
                val continuation = FlowSuspendLambda(
                    this.third,
                    completion,
                    4
                )
                continuation.first = value
                return continuation
            }
            5 -> return FlowSuspendLambda(this.second, this.third, completion, 5)
            6 -> return FlowSuspendLambda(this.first, this.second, this.third, completion, 6)
            else -> return FlowSuspendLambda(this.first, this.second, this.third, completion, 7)
        }
    }


    /**
     * Every call starts a fresh instance at label 0, so invoking the same lambda again never
     * shares resume state with an earlier run.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (caseIndex) {
            // The case 4 body loops forever and leaves only by suspending or throwing, so its
            // direct result is dropped and COROUTINE_SUSPENDED is reported instead.
            4 -> {
                val create = create(p1, p2 as Continuation2<Any?>) as FlowSuspendLambda
                create.invokeSuspend(Unit)
                CoroutineSuspendMarkers.COROUTINE_SUSPENDED
            }
            else -> {
                return (create(p1, p2 as Continuation2<Any?>) as FlowSuspendLambda).invokeSuspend(Unit)
            }
        }
        return CoroutineSuspendMarkers.COROUTINE_SUSPENDED
    }


    /**
     * o is the value the awaited call resumed with, and Unit on the first run. Each branch passes
     * it to ResultUtils.throwOnFailure before any other use, so a failed awaited call surfaces at
     * the resume point.
     */
    override fun invokeSuspend(o: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val scopeRef = this.second as ScopeRef
                val coroutineSuspendMarkers = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                // At label 0 the block runs with the ScopeRef and this as the continuation. Label
                // 1 means the block suspended and has now finished, so only its failure is checked
                // before returning Unit.
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultUtils.throwOnFailure(o)
                } else {
                    ResultUtils.throwOnFailure(o)
                    // The scope is only checked here, it is not stored
                    this.first as CoroutineScope
                    val boxFunction2 = this.third as Function2<Any?, Any?, Any?>
                    // label is set before the call so that a later resume lands in the label 1
                    // branch rather than running the block twice.
                    label = 1
                    if (boxFunction2.invoke(scopeRef, this) === coroutineSuspendMarkers) {
                        return coroutineSuspendMarkers
                    }
                }
                return Unit
            }
            // Collects flowCollectorSource into flowEmitter. With EmptyCoroutineContext it
            // collects directly through a FlowCollectAdapter. Any other context runs a
            // FlowRetryAdapter inside withContext on that context.
            1 -> {
                val flowEmitter = this.third as FlowEmitter
                val flowCollectorSource = this.second as FlowCollectorSource
                val coroutineContext = this.first as CoroutineContext
                val coroutineSuspendMarkers2 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                if (label != 0) {
                    // Labels 1 and 2 both end the body, since nothing follows either collect path.
                    if (label != 1 && label != 2) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultUtils.throwOnFailure(o)
                } else {
                    ResultUtils.throwOnFailure(o)
                    if (coroutineContext == EmptyCoroutineContext) {
                        val flowCollectAdapter = FlowCollectAdapter(flowEmitter, 2)
                        label = 1
                        if (flowCollectorSource.collect(
                                flowCollectAdapter,
                                this
                            ) === coroutineSuspendMarkers2
                        ) {
                            return coroutineSuspendMarkers2
                        }
                    } else {
                        val flowRetryAdapter = FlowRetryAdapter(flowCollectorSource, flowEmitter, null, 1)
                        label = 2
                        if (CoroutineBuildersKt.withContext(
                                coroutineContext,
                                flowRetryAdapter,
                                this
                            ) === coroutineSuspendMarkers2
                        ) {
                            return coroutineSuspendMarkers2
                        }
                    }
                }
                return Unit
            }
            // Two steps run in order. First, q_2(...).d(true, this) runs with the writer, the
            // source, the session's channel and 8193L. Then channelSession.a.f(this) runs. A
            // resume at label 1 continues with the second step, and a resume at label 2 returns.
            2 -> {
                val coroutineSuspendMarkers3 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                val channelSession: z0_2
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        ResultUtils.throwOnFailure(o)
                        return Unit
                    }
                    channelSession = this.first as z0_2
                    ResultUtils.throwOnFailure(o)
                } else {
                    ResultUtils.throwOnFailure(o)
                    channelSession = this.first as z0_2
                    val channelSource = this.second as ChannelSource
                    val channelWriter = this.third as u0_2
                    val channel = channelSession.a
                    // The session must survive the first suspension, because the label 1 branch
                    // reads it back from first to reach the second step.
                    this.first = channelSession
                    label = 1
                    val dispatcher = DefaultDispatchers.defaultSource
                    if (q_2(channelWriter, channelSource, channel, 8193L).d(true, this) ===
                        coroutineSuspendMarkers3
                    ) {
                        return coroutineSuspendMarkers3
                    }
                }
                val channel3 = channelSession.a
                // Nothing after the last step reads the session, so the slot is dropped before
                // suspending.
                this.first = null
                label = 2
                if (channel3.f(this) === coroutineSuspendMarkers3) {
                    return coroutineSuspendMarkers3
                }
                return Unit
            }
            // Opens the File in third in "rw" mode. It then awaits p0_2.e with readyPayload.a, the
            // file's channel and Long.MAX_VALUE. Finally it sets the file length to the Number
            // that call yields and closes the file on every path.
            3 -> {
                val coroutineSuspendMarkers4 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                val randomAccessFile: RandomAccessFile
                val closeable: Closeable
                // Null when resuming after the copy
                val readyPayload: x0_2?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    // Before suspending, both slots were set to the same RandomAccessFile; one is
                    // read back as the file and the other as the Closeable.
                    randomAccessFile = this.second as RandomAccessFile
                    closeable = this.first as Closeable
                    readyPayload = null
                } else {
                    ResultUtils.throwOnFailure(o)
                    readyPayload = this.first as x0_2
                    val file = this.third as File
                    randomAccessFile = RandomAccessFile(file, "rw")
                    closeable = randomAccessFile
                }
                var result: Any? = o
                try {
                    if (readyPayload == null) {
                        // On the resume path, a failure from the awaited call is rethrown here,
                        // inside the try, so the catch below still closes the file.
                        ResultUtils.throwOnFailure(o)
                    } else {
                        val channel2 = readyPayload.a
                        val channel4 = randomAccessFile.channel
                        this.first = closeable
                        this.second = closeable
                        label = 1
                        result = p0_2.e(
                            channel2,
                            channel4,
                            Long.MAX_VALUE,
                            this
                        )
                        if (result === coroutineSuspendMarkers4) {
                            return coroutineSuspendMarkers4
                        }
                    }
                    // Example: if the awaited call yields 4096, the file is cut or grown to
                    // exactly 4096 bytes, so any older data past that point is gone.
                    randomAccessFile.setLength((result as Number).toLong())
                } catch (e: Throwable) {
                    // Every failure, including one from setLength, closes the file through
                    // CloseableUtils.closeFinally with the cause before it is rethrown.
                    CloseableUtils.closeFinally(closeable, e)
                    throw e
                }
                CloseableUtils.closeFinally(closeable, null)
                return Unit
            }
            // Starts with floatRef at 1.0 and waits one frame at a time, running a DelayedAction
            // over the ViewHolderRef, floatRef and scope. Whenever floatRef is 0.0 after a frame,
            // it also awaits SuspendUtils.first over a snapshotFlow of FlowMapper with a
            // ViewRunnable, then goes on with the next frame.
            4 -> {
                val coroutineSuspendMarkers5 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                val floatRef: Ref.FloatRef
                val coroutineScope: CoroutineScope
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        // Label 2: the wait that followed a zero value has finished, so control
                        // falls through into the next frame of the loop.
                        floatRef = this.second as Ref.FloatRef
                        coroutineScope = this.first as CoroutineScope
                        ResultUtils.throwOnFailure(o)
                    } else {
                        // Label 1: a frame has finished. The same zero check as inside the loop
                        // runs here, before the loop is entered again.
                        floatRef = this.second as Ref.FloatRef
                        coroutineScope = this.first as CoroutineScope
                        ResultUtils.throwOnFailure(o)
                        if (floatRef.element == 0.0f) {
                            val collectOnceAction3 =
                                FlowBuilders.snapshotFlow(FlowMapper(coroutineScope, 12))
                            val processStep = ViewRunnable(2, null)
                            this.first = coroutineScope
                            this.second = floatRef
                            label = 2
                            if (SuspendUtils.first(
                                    collectOnceAction3,
                                    processStep,
                                    this
                                ) === coroutineSuspendMarkers5
                            ) {
                                return coroutineSuspendMarkers5
                            }
                        }
                    }
                } else {
                    ResultUtils.throwOnFailure(o)
                    coroutineScope = this.first as CoroutineScope
                    // floatRef is made fresh for each run and is handed to every DelayedAction, so
                    // a value written through it is seen by the zero checks.
                    floatRef = Ref.FloatRef()
                    floatRef.element = 1.0f
                }
                while (true) {
                    val delayStep = DelayedAction(
                        this.third as ViewHolderRef,
                        floatRef,
                        coroutineScope,
                        6
                    )
                    // Both slots are rewritten before each suspension because the resume branches
                    // read the scope and floatRef back from first and second.
                    this.first = coroutineScope
                    this.second = floatRef
                    label = 1
                    // A context element under the key l1_2.a makes this throw ClassCastException
                    // before any frame is awaited.
                    if (context.get(l1_2.a) != null) {
                        throw ClassCastException()
                    }

                    val controller = FlowBuilders.frameClock(context)
                    // Waits on the frame clock taken from the current context, handing it the
                    // DelayedAction for the frame.
                    val controllerDelay = controller.withFrameNanos(delayStep, this)
                    if (controllerDelay === coroutineSuspendMarkers5) {
                        return coroutineSuspendMarkers5
                    }
                    // Example: floatRef starts at 1.0, so frames simply repeat. Once a frame
                    // leaves it at 0.0, the snapshotFlow wait runs before the next frame is
                    // requested.
                    if (floatRef.element == 0.0f) {
                        val collectOnceAction4 =
                            FlowBuilders.snapshotFlow(FlowMapper(coroutineScope, 12))
                        val processStep2 = ViewRunnable(2, null)
                        this.first = coroutineScope
                        this.second = floatRef
                        label = 2
                        if (SuspendUtils.first(
                                collectOnceAction4,
                                processStep2,
                                this
                            ) === coroutineSuspendMarkers5
                        ) {
                            return coroutineSuspendMarkers5
                        }
                    }
                }
            }
            // Replaces the ValueBox held in the StateHolderRef. An existing box is wrapped in a
            // ValueWrapper and emitted, and then the ref is cleared. After that, a new ValueBox is
            // emitted and stored. With a null ValueProvider both emits are skipped, but the ref is
            // still cleared and given the new box.
            5 -> {
                val boxFunction = this.third as ValueProvider?
                val attachStateRef = this.second as StateHolderRef
                val coroutineSuspendMarkers6 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        val valueBox = this.first as ValueBox
                        ResultUtils.throwOnFailure(o)
                        // Label 2: the new box has been emitted, and only now is it stored in the
                        // ref.
                        attachStateRef.value = valueBox
                        return Unit
                    }
                    // Label 1: the wrapper around the old box has been emitted, so the ref is
                    // cleared before moving on to the new box.
                    val attachStateRef2 = this.first as StateHolderRef
                    ResultUtils.throwOnFailure(o)
                    attachStateRef2.value = null
                } else {
                    ResultUtils.throwOnFailure(o)
                    // A null here means there is no earlier box, so only the new box is emitted.
                    val valueBox2 = attachStateRef.value as ValueBox?
                    if (valueBox2 != null) {
                        val valueScope = ValueWrapper(valueBox2)
                        if (boxFunction != null) {
                            this.first = attachStateRef
                            label = 1
                            if (boxFunction.emit(
                                    valueScope,
                                    this
                                ) === coroutineSuspendMarkers6
                            ) {
                                return coroutineSuspendMarkers6
                            }
                        }
                        attachStateRef.value = null
                    }
                }
                val boxNew = ValueBox()
                if (boxFunction != null) {
                    // first keeps the new box across the suspension, because the ref is not set
                    // until the emit returns.
                    this.first = boxNew
                    label = 2
                    if (boxFunction.emit(boxNew, this) === coroutineSuspendMarkers6) {
                        return coroutineSuspendMarkers6
                    }
                }
                attachStateRef.value = boxNew
                return Unit
            }
            // Calls the SuspendAction with the ActionReceiver and a ComposeOffset built from the
            // TimestampHolder's position. It finishes when that call finishes.
            6 -> {
                val coroutineSuspendMarkers7 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultUtils.throwOnFailure(o)
                } else {
                    ResultUtils.throwOnFailure(o)
                    val holder = this.first as SuspendAction
                    val state6 = this.second as ActionReceiver
                    val state7 = (this.third as TimestampHolder).position
                    val block = ComposeOffset(
                        state7
                    )
                    label = 1
                    if (holder.invoke(
                            state6,
                            block,
                            this
                        ) === coroutineSuspendMarkers7
                    ) {
                        return coroutineSuspendMarkers7
                    }
                }
                return Unit
            }
            else -> {
                // Reached by case 7 and by any other caseIndex. It registers the Uri and the
                // InputEvent through the manager of the TouchSourceHolder in first, and finishes
                // when that call returns.
                val coroutineSuspendMarkers3 = CoroutineSuspendMarkers.COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    ResultUtils.throwOnFailure(o)
                } else {
                    ResultUtils.throwOnFailure(o)
                    val changeGroup = (this.first as TouchSourceHolder).manager
                    val activity = this.second as Uri
                    val filename = this.third as InputEvent
                    label = 1
                    if (changeGroup.registerSource(activity, filename, this) ===
                        coroutineSuspendMarkers3
                    ) {
                        return coroutineSuspendMarkers3
                    }
                }
                return Unit
            }
        }
    }


    /**
     * Leaves first null. Cases 2 and 5 use it; case 2 then fills first from the invoke argument,
     * and case 5 uses first only while suspended.
     */
    constructor(
        second: Any?,
        third: Any?,
        completion: Continuation2<Any?>?,
        caseIndex: Int
    ) : this(
        null,
        second, third, completion,
        caseIndex
    )

    /**
     * Captures only third. Cases 3 and 4 take first from the invoke argument and use second as a
     * slot held across suspensions.
     */
    constructor(
        third: Any?,
        completion: Continuation2<Any?>?,
        caseIndex: Int
    ) : this(
        null,
        null, third, completion,
        caseIndex
    )

    /**
     * Entry point for case 0, with the ScopeRef in second and the block in third.
     */
    constructor(
        scope: ScopeRef,
        block: Function2<Any?, Any?, Any?>,
        completion: Continuation2<Any?>?
    ) : this(
        null,
        scope, block, completion,
        0
    )
}
