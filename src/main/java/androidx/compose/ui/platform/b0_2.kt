/*
 * Implements a one-argument callback whose body is chosen by the case number fixed at
 * construction. It covers job-completion handlers, snapshot read and apply bookkeeping, focus and
 * semantics property setters, font and text-style mapping, file and cache helpers, and the scoring
 * of collected detector results. Each case casts the captured value to its own type, and a wrong
 * pairing fails only when the callback is invoked. Several cases are completion handlers: they
 * take a nullable Throwable and treat null as a normal finish.
 */
package androidx.compose.ui.platform

import animation.Segment
import cache.DownloadHolder
import channels.ChangeSink
import concurrent.PendingJob
import coroutines.CoroutineErrors
import datastore.FileError
import datastore.FileHolder
import drawing.PaintScope
import focus.FocusNode
import focus.FocusProperties
import font.FontResolver
import font.TypefaceResult
import graphics.TextStyleBuilder
import graphics.TextStyleSource
import handlers.JobCompletionHandler
import inputmode.FocusHolder
import inputmode.ModeValue
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import observer.ObserverHolder
import org.json.JSONObject
import owner.Recorder
import pointer.ContinuationHolder
import runtime.DisposableEffectSource
import runtime.EffectScope
import runtime.FrameClock
import runtime.RecomposerState
import runtime.RunContext
import runtime.StateHolder
import semantics.SemanticsHolder
import semantics.SemanticsNodeBuilder
import semantics.SemanticsUtils
import snapshots.ScopeRecord
import snapshots.SnapshotHandle
import snapshots.SnapshotIds
import snapshots.SnapshotObject
import support.SupportUtils
import transition.AnimationHolder
import transition.AnimationSpecBox
import transition.EnterExitState
import transition.EnterExitTransition
import unit.FontEvent
import vector.DrawHolder

/**
 * One-argument lambda shared by several call sites: [case] selects the body that runs and
 * [capturedTarget] holds the captured value.
 */
class b0_2(@JvmField val capturedTarget: Any?, @JvmField val case: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {

    /**
     * If a runner job exists, the state moves to ShuttingDown, the runner is cancelled with the
     * wrapped cause, the pending work continuation is dropped, and a handler is registered for the
     * runner's completion. Without a runner, the close cause is stored and the state moves
     * straight to ShutDown. Both paths run under stateLock, so the state change and the related
     * fields change together.
     */
    private fun onRecomposerJobCompleted(value: Any?): Any {
        val cause = value as Throwable?
        val exception = CoroutineErrors.cancellationException("Recomposer effect job completed", cause)
        val context = capturedTarget as RunContext
        synchronized(context.stateLock) {
            val runnerJob = context.runnerJob
            if (runnerJob != null) {
                context.state.updateState(null, RecomposerState.ShuttingDown)
                runnerJob.cancel(exception)
                context.workContinuation = null
                runnerJob.invokeOnCompletion(JobCompletionHandler(10, context, cause))
            } else {
                context.closeCause = exception
                context.state.updateState(null, RecomposerState.ShutDown)
            }
        }
        return Unit
    }

    private fun createSnapshotHandle(value: Any?): Any {
        val invalid = value as SnapshotObject
        // The id is read and then incremented under the shared lock, so two handles never get the
        // same id; with counter at 5 this handle gets 5 and counter becomes 6.
        val id = synchronized(SnapshotIds.lock) {
            SnapshotIds.counter++
        }
        @Suppress("UNCHECKED_CAST")
        return SnapshotHandle(id, invalid, capturedTarget as Function1<Any?, Any?>?)
    }

    private fun recordStateValue(state: Any?): Any {
        val holder = capturedTarget as ObserverHolder
        synchronized(holder.scopeRecords) {
            val record = holder.currentRecord as ScopeRecord
            val scopeMap = record.scopeMap
            // Requires a current scope: the !! throws a NullPointerException if a state is read
            // while currentScope is null.
            val scope = record.currentScope!!
            scopeMap.add(state, scope)
        }
        return Unit
    }

    override fun invoke(p1: Any?): Any? {
        return when (case) {
            0 -> {
                val layer = p1 as c2_2
                val owner = capturedTarget as c0_2
                // The observed call runs only when layer.b contains layer; otherwise nothing
                // happens.
                if (layer.b.contains(layer)) {
                    owner.g_2.snapshotObserver.a(layer, owner.B, t_2(layer, owner))
                }
                Unit
            }
            1 -> {
                // Returns a new i0_2 built from the captured value, and the effect scope is only
                // cast; case 6 does the same with a different second argument.
                p1 as EffectScope
                i0_2(capturedTarget as e1_2, 0)
            }
            2 -> {
                (capturedTarget as ChangeSink).offer(Unit)
                Unit
            }
            3 -> {
                val cause = p1 as Throwable?
                val holder = capturedTarget as androidx.work.l_2
                // A null cause means normal completion, and require throws
                // IllegalArgumentException if the future is not done by then. Cancellation cancels
                // the future, and any other failure is stored with its inner cause when it has
                // one.
                if (cause == null) {
                    require(holder.a.isDone)
                } else if (cause is CancellationException) {
                    holder.a.cancel(true)
                } else {
                    holder.a.setException(cause.cause ?: cause)
                }
                Unit
            }
            4 -> {
                p1 as Throwable?
                (capturedTarget as PendingJob).cancel(false)
                Unit
            }
            5 -> {
                val scope = p1 as PaintScope
                (capturedTarget as DrawHolder).content.draw(scope)
                Unit
            }
            6 -> {
                p1 as EffectScope
                i0_2(capturedTarget as DisposableEffectSource, 3)
            }
            // Runs on success and failure alike. A failure first publishes a FileError state, and
            // the file's absolute path is then always removed from the shared activeFiles set
            // under its lock.
            7 -> {
                val cause = p1 as Throwable?
                if (cause != null) {
                    (capturedTarget as FileHolder).state.updateState(null, FileError(cause))
                }
                val lock = FileHolder.activeFilesLock
                val holder = capturedTarget as FileHolder
                synchronized(lock) {
                    FileHolder.activeFiles.remove(holder.produceFile().absolutePath)
                }
                Unit
            }
            8 -> {
                (capturedTarget as Recorder).record(p1 as FontEvent)
                Unit
            }
            9 -> {
                val results = p1 as List<*>
                // Scores the results by weight. valid sums the weights of results whose a is true,
                // total sums every weight, and the creative counts as valid when valid / total
                // reaches config.f. With weights 2 (valid) and 1 (invalid), the ratio is 2/3,
                // about 0.67, which passes a threshold of 0.5. Nothing happens when detector.a()
                // is false.
                val detector = capturedTarget as io.bidmachine.rendering.internal.detector.brokencreative.d_2
                if (detector.a()) {
                    val iterator = results.iterator()
                    var total = 0.0
                    var valid = 0.0
                    while (iterator.hasNext()) {
                        val result = iterator.next() as io.bidmachine.rendering.model.q_2
                        val weight = result.b.c
                        if (result.a) {
                            valid += weight.toDouble()
                        }
                        total += weight.toDouble()
                    }
                    // An empty list or all-zero weights give a ratio of 0, so the creative counts
                    // as valid only if config.f is 0 or less.
                    val ratio = if (total == 0.0) 0.0 else valid / total
                    val config = detector.c
                    val isValid = ratio >= config.f
                    // An event is built when config.c is false, or when the result is valid.
                    if (!config.c || isValid) {
                        val event = io.bidmachine.rendering.model.t_2(
                            if (isValid) 1.0 else 0.0,
                            detector.a,
                            detector.b,
                            System.currentTimeMillis() - detector.k,
                            results
                        )
                        // Identical events are added again only when config.c.d is true; otherwise
                        // an event already in f is neither stored nor sent to the listener.
                        if (detector.c.d || !detector.f.contains(event)) {
                            detector.f.add(event)
                            if (detector.a()) {
                                SupportUtils.log("BrokenCreativeDetector", "Notify detector result: %s", false, event)
                                val mapper = detector.d
                                val controller = mapper.b as io.bidmachine.rendering.internal.controller.x_2
                                if (!controller.c.e.get()) {
                                    val listener = controller.i
                                    if (listener != null) {
                                        listener.g(event)
                                    }
                                }
                            }
                        }
                    }
                    // Stops the detector through c() when the mode matches the outcome
                    // (ValidCreative and valid, or BrokenCreative and invalid) or when the mode is
                    // Never; in every other case it only sets flag i.
                    val mode = detector.c.e
                    if (mode == io.bidmachine.rendering.model.e1_2.ValidCreative && isValid
                        || mode == io.bidmachine.rendering.model.e1_2.BrokenCreative && !isValid
                        || mode == io.bidmachine.rendering.model.e1_2.Never
                    ) {
                        detector.c()
                    } else {
                        detector.i.set(true)
                    }
                }
                Unit
            }
            10 -> {
                val mediaUrl = p1 as String
                val file = (capturedTarget as io.bidmachine.util.cache.o_2).f(mediaUrl)
                // Gives a url-to-file pair, or null when f finds no file for the url.
                if (file != null) Pair(mediaUrl, file) else null
            }
            // Filter predicate that also counts: it returns whether the path is a regular file and
            // increments the captured counter for each one, so scanning three files and a
            // directory leaves the counter raised by 3.
            11 -> {
                val file = p1 as File
                val isFile = file.isFile
                if (isFile) {
                    (capturedTarget as Ref.IntRef).element++
                }
                isFile
            }
            12 -> {
                p1 as Throwable?
                FrameClock.choreographer.removeFrameCallback(capturedTarget as r0_2?)
                Unit
            }
            13 -> onRecomposerJobCompleted(p1)
            14 -> {
                (capturedTarget as StateHolder).recordRead(p1)
                Unit
            }
            15 -> {
                @Suppress("UNCHECKED_CAST")
                (capturedTarget as LinkedHashSet<Any?>).add(p1)
                Unit
            }
            16 -> {
                val cause = p1 as Throwable?
                val holder = capturedTarget as ContinuationHolder
                val continuation = holder.continuation
                if (continuation != null) {
                    continuation.cancel(cause)
                }
                holder.continuation = null
                Unit
            }
            17 -> {
                p1 as IOException?
                (capturedTarget as DownloadHolder).hasIoError = true
                Unit
            }
            18 -> {
                val builder = p1 as SemanticsNodeBuilder
                SemanticsUtils.applyProperty(builder, (capturedTarget as SemanticsHolder).property)
                Unit
            }
            19 -> createSnapshotHandle(p1)
            20 -> recordStateValue(p1)
            21 -> {
                val segment = p1 as Segment
                val holder = capturedTarget as AnimationHolder
                var spec: Any? = null
                // PreEnter to Visible uses the enter spec and Visible to PostExit uses the exit
                // spec; any other segment, or a holder whose spec value is null, gives
                // EnterExitTransition.None.
                if (segment.isTransitioningTo(EnterExitState.PreEnter, EnterExitState.Visible)) {
                    val value = holder.enterSpec.value as AnimationSpecBox?
                    if (value != null) {
                        spec = value.spec
                    }
                } else if (segment.isTransitioningTo(EnterExitState.Visible, EnterExitState.PostExit)) {
                    val value = holder.exitSpec.value as AnimationSpecBox?
                    if (value != null) {
                        spec = value.spec
                    }
                } else {
                    spec = EnterExitTransition.None
                }
                spec ?: EnterExitTransition.None
            }
            22 -> {
                // Builds one query-string pair, URL-encoded as UTF-8; key "a b" with value 1 gives
                // "a+b=1". A missing key or an encoding exception gives null.
                val key = p1 as String?
                val value = (capturedTarget as JSONObject).opt(key)
                var pair: String? = null
                if (value != null) {
                    try {
                        pair = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value.toString(), "UTF-8")
                    } catch (e: Exception) {
                        // ignored
                    }
                }
                pair
            }
            23 -> {
                val properties = p1 as FocusProperties
                // Focus is allowed unless the input-mode value equals 1.
                properties.canFocus = !(((capturedTarget as FocusHolder).inputModeState.value as ModeValue).value == 1)
                Unit
            }
            24 -> {
                val destination = p1 as FocusNode
                // Returns false when the search landed on the captured node itself. Landing on a
                // node with no parent throws; any other node is granted focus and the call returns
                // true.
                if (destination == (capturedTarget as FocusNode?)) {
                    false
                } else {
                    if (destination.parent == null) {
                        throw IllegalStateException("Move focus landed at the root.")
                    }
                    SupportUtils.grantFocus(destination)
                    true
                }
            }
            25 -> {
                val request = p1 as TypefaceResult
                val resolver = capturedTarget as FontResolver
                // Resolves a copy of the request whose first field is null and whose weight,
                // style, synthesis and cache key are kept, then returns the resolved value.
                resolver.resolve(
                    TypefaceResult(null, request.fontWeight, request.fontStyle, request.fontSynthesis, request.cacheKey)
                ).value
            }
            else -> {
                // Copies the source's style fields into the builder, but lineHeight is always set
                // to 0 rather than taken from the source.
                val builder = p1 as TextStyleBuilder
                val source = capturedTarget as TextStyleSource
                builder.fontSize = source.fontSize
                builder.fontWeight = source.fontWeight
                builder.fontStyle = source.fontStyle
                builder.lineHeight = 0.0f
                builder.letterSpacing = source.letterSpacing
                builder.textDecoration = source.textDecoration
                builder.fontFamily = source.fontFamily
                builder.textAlign = source.textAlign
                builder.baselineShift = source.baselineShift
                builder.textDirection = source.textDirection
                Unit
            }
        }
    }
}
