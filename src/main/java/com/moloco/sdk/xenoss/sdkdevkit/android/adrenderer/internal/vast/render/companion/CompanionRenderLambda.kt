/*
 * Implements a single suspend function of one argument whose body is chosen by a fixed integer
 * label. The label selects one of many unrelated routines, such as companion renderer setup, event
 * emission, VAST video preparation and download, view bitmap capture and scaling, media cache
 * bookkeeping, and endless collection or frame loops. Each instance carries an optional owner and
 * a payload, and the chosen routine casts them to the types it expects. The input argument comes
 * from the caller at invocation; for some labels it is a producer scope, a flow collector or a
 * coroutine scope. The owner and payload types must match the label, or the cast fails when the
 * function is invoked, not when the instance is built.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion

import adform.AdFormViewController
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import capture.captureBitmap
import com.moloco.sdk.internal.publisher.SuspendPredicate
import com.moloco.sdk.internal.publisher.createCompanionRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.IndexedFlowCollector
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.StaticAdView
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.DecController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec.DecEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.linear.LinearEvent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.webview.StateReader
import io.bidmachine.core.Logger
import io.bidmachine.displays.mapper.BitmapCallback
import io.bidmachine.iab.CacheControl
import io.bidmachine.iab.vast.VastRequest
import io.bidmachine.nativead.tasks.VastVideoLoadTask
import io.bidmachine.rendering.internal.adform.AdForm
import io.bidmachine.rendering.internal.animation.ViewAnimation
import io.bidmachine.rendering.internal.animation.ViewSuspendBlock
import io.bidmachine.rendering.internal.meanbackground.CaptureCancelHandler
import io.bidmachine.rendering.internal.meanbackground.MeanBackgroundTask
import io.bidmachine.rendering.internal.meanbackground.ViewBitmapCapturer
import io.bidmachine.rendering.internal.repository.MediaFileRepository
import io.bidmachine.rendering.model.MediaData
import io.bidmachine.runMigrations
import io.bidmachine.util.cache.FileLogMessage
import io.bidmachine.util.cache.MediaFileCacheManager
import io.bidmachine.util.cache.MediaFileMetadataManager
import io.bidmachine.util.file.FileCleaner
import io.bidmachine.util.recycleSafely
import io.bidmachine.util.scaleDimension
import java.io.File
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.isActive
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import video.VideoDownloader

/**
 * Suspend block shared by several coroutines; [label] selects which one runs.
 */
@Suppress("UNCHECKED_CAST")
class CompanionRenderLambda(
    private val owner: Any?,
    private val payload: Any?,
    private val label: Int,
) : suspend (Any?) -> Any? {

    /**
     * Leaves owner null, so it suits only labels whose routine reads just payload and input;
     * routines that cast owner would fail on the null.
     */
    constructor(payload: Any?, label: Int) : this(null, payload, label)

    /**
     * Any label outside 0 to 28, including negative values, falls through to the frame loop; 12
     * and 13 share one routine that checks the label again.
     */
    override suspend fun invoke(input: Any?): Any? {
        return when (label) {
            0 -> runCompanion(input)
            1 -> runCollect(input)
            2 -> runDec(input)
            3 -> runStatic(input)
            4 -> runLinear(input)
            5 -> runWebView(input)
            6 -> runCheckReachable(input)
            7 -> runBatch(input)
            8 -> runCounter(input)
            9 -> runClient(input)
            10 -> runSubscribe(input)
            11 -> runTimer(input)
            12, 13 -> runCollectState(input)
            14 -> runEmptyCollect(input)
            15 -> runAnimate(input)
            16 -> runResolveImage(input)
            17 -> runSuspendCollect(input)
            18 -> runFlowCollect(input)
            19 -> runEmit(input)
            20 -> runVast(input)
            21 -> runViewAnimation(input)
            22 -> runMeanColor(input)
            23 -> runBitmapScale(input)
            24 -> runMediaCache(input)
            25 -> runCacheFile(input)
            26 -> runMetadata(input)
            27 -> runFileCleanup(input)
            28 -> runScopeCollect(input)
            else -> runFrameLoop(input)
        }
    }

    /**
     * Builds the companion renderer from the orchestrator's current render options and size, then
     * publishes it.
     */
    private suspend fun runCompanion(input: Any?): Any? {
        val orchestrator = payload as CompanionRenderOrchestrator
        val options = orchestrator.renderOptions
        val renderer = createCompanionRenderer(
            options.companionAd,
            orchestrator.context,
            orchestrator.eventService,
            orchestrator.renderEnvironment,
            options.width,
            options.height,
            androidx.activity.d_2(orchestrator, 17),
            be.h_2(orchestrator, 10),
            orchestrator.enabled,
        )
        // The renderer field is assigned before the state update, so code reacting to
        // rendererState already sees the new renderer.
        orchestrator.renderer = renderer
        // When no renderer was created, null is published as the view.
        orchestrator.rendererState.update(renderer?.view)
        return Unit
    }

    /**
     * Labels 1, 2 and 4 follow one pattern: owner supplies the event flow and payload is the
     * single event emitted into it.
     */
    private suspend fun runCollect(input: Any?): Any? {
        (owner as CompanionRenderOrchestrator).eventFlow.emit(payload as CompanionEvent)
        return Unit
    }

    private suspend fun runDec(input: Any?): Any? {
        (owner as DecController).eventFlow.emit(payload as DecEvent)
        return Unit
    }

    private suspend fun runStatic(input: Any?): Any? {
        // Suspends until the first matching error arrives; if the flow completes without one,
        // firstOrNull yields null and the callback is skipped.
        val error = (owner as StaticAdView).unrecoverableError.firstOrNull(SuspendPredicate(2, null, 10))
        if (error != null) {
            (payload as (Any?) -> Any?).invoke(error)
        }
        return Unit
    }

    private suspend fun runLinear(input: Any?): Any? {
        (owner as LinearController).eventFlow.emit(payload as LinearEvent)
        return Unit
    }

    private suspend fun runWebView(input: Any?): Any? {
        // snapshotFlow re-reads the state after each snapshot change and emits only distinct
        // values, so collection keeps going while the coroutine is active.
        snapshotFlow(StateReader(owner as j0.z0_2, 1))
            .collect(androidx.compose.ui.platform.y2_2(payload as hg.t0_2, 7))
        return Unit
    }

    /**
     * Sends one request to the payload URL with the owner as the client and returns a Boolean
     * rather than Unit.
     */
    private suspend fun runCheckReachable(input: Any?): Any? {
        val client = owner as be.f_2
        val url = payload as String
        val builder = ke.c_2()
        ke.e.b(builder, url)
        io.bidmachine.media3.common.audio.b_2.f(builder, 5000L)
        builder.c(oe.s_2.b)
        val response = z4.q_2(builder, client).r() as ce.h_2
        val status = response.d()
        // True only when the status lies in the half-open range from the first constant
        // (inclusive) to the second (exclusive).
        return status.a(oe.v_2.c) >= 0 && status.a(oe.v_2.k) < 0
    }

    private suspend fun runBatch(input: Any?): Any? {
        // The payload list is processed against the input in a single call.
        runMigrations(payload as List<Any?>, input as e3.v_2)
        return Unit
    }

    /**
     * Drains queued messages into a consumer, one per unit of the shared counter.
     */
    private suspend fun runCounter(input: Any?): Any? {
        val actor = payload as z4.g
        val remaining = actor.d as AtomicInteger
        // Entry requires a positive count; zero or less throws IllegalStateException before any
        // message is taken.
        check(remaining.get() > 0)
        do {
            (actor.a as pe.a_2).coroutineContext.ensureActive()
            val consumer = actor.b as suspend (Any?) -> Any?
            val messages = actor.c as gg.e
            consumer(messages.j())
        } while (remaining.decrementAndGet() != 0)
        return Unit
    }

    private suspend fun runClient(input: Any?): Any? {
        val client = owner as ee.d_2
        val job = (client as ee.f_2).coroutineContext[Job]
        // A client with no Job in its context, or with an inactive one, is treated as closed and
        // rejects the request.
        if (job?.isActive != true) {
            throw ee.a_2("Client already closed", 0)
        }
        return (client as fe.c_2).a(payload as ke.d_2)
    }

    private suspend fun runSubscribe(input: Any?): Any? {
        (owner as y.g).a.collect(androidx.compose.ui.platform.y2_2(payload as s0.s_2, 8))
        return Unit
    }

    private suspend fun runTimer(input: Any?): Any? {
        val scheduler = payload as z4.l_2
        val request = owner as f5.a_2
        val requestId = request.a
        // Waits the request's delay before acting; cancellation during the wait skips both the
        // handler and the map removal.
        delay(request.b)
        (scheduler.b as pe.a_2).coroutineContext.ensureActive()
        val handler = scheduler.c as f5.c_2
        handler.a.a(handler, 0, requestId) as Unit
        (scheduler.d as LinkedHashMap<Any?, Any?>).remove(requestId)
        return Unit
    }

    private suspend fun runCollectState(input: Any?): Any? {
        // input is the producer scope of a channel-backed flow; the label picks the payload type
        // and the marker (0 or 1) passed with the scope.
        val scope = input as ProducerScope<Any?>
        if (label == 12) {
            (payload as g5.p_2).g(g5.h_2(scope, 0))
        } else {
            (payload as g5.t0_2).g(g5.h_2(scope, 1))
        }
        return Unit
    }

    /**
     * Collecting a shared flow never completes normally, so this routine returns Nothing and ends
     * only by cancellation or exception.
     */
    private suspend fun runEmptyCollect(input: Any?): Nothing {
        val downstream = input as FlowCollector<Any?>
        // Holds a counter starting at 0, shared with the collector that forwards to the
        // downstream.
        val state = kotlin.jvm.internal.e0_2(0)
        (payload as MutableSharedFlow<Any?>).collect(IndexedFlowCollector(4, state, downstream))
    }

    private suspend fun runAnimate(input: Any?): Any? {
        val animatable = (owner as i0.s_2).c as Animatable<Float, *>
        // Suspends until the animation to 0 with the payload's spec finishes.
        animatable.animateTo(0f, payload as AnimationSpec<Float>)
        return Unit
    }

    /**
     * Rebuilds the painter's current image request and runs it through the painter's loader,
     * turning the outcome into a success or error state.
     */
    private suspend fun runResolveImage(input: Any?): Any? {
        val painter = payload as i5.j_2
        val imageLoader = painter.s.value as h5.i_2
        val request = painter.r.value as r5.g
        val builder = r5.g.a(request)
        builder.d = q4.p_2(painter, 2)
        builder.l = null
        builder.m = null
        builder.p = 0
        // The three checks below set a builder field only when the original request left the
        // matching value undefined, so explicit request values win.
        val defined = request.t
        if (defined.a == null) {
            builder.k = i5.i_2(painter)
            builder.l = null
            builder.m = null
            builder.p = 0
        }
        if (defined.b == 0) {
            val contentScale = painter.n
            // Two specific content scales map to 2; every other content scale maps to 1.
            builder.o = if (contentScale == m1.g.b || contentScale == m1.g.c) 2 else 1
        }
        if (defined.c != 1) {
            builder.n = 2
        }
        val updated = builder.a()
        // The request runs inside a child coroutine scope, so its work is finished or cancelled
        // before this routine returns.
        val result = coroutineScope(androidx.compose.ui.platform.j1_2(updated, imageLoader, null, 12)) as r5.h_2
        // Success wraps a painter for the loaded drawable; error wraps a painter only if an error
        // drawable exists; any other result type throws.
        return when (result) {
            is r5.n_2 -> i5.f_2(painter.g(result.a), result)
            is r5.c_2 -> {
                val drawable = result.a
                val errorPainter = if (drawable != null) painter.g(drawable) else null
                i5.d_2(errorPainter, result)
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    private suspend fun runSuspendCollect(input: Any?): Any? {
        (payload as ig.e).c(input as ProducerScope<Any?>)
        return Unit
    }

    private suspend fun runFlowCollect(input: Any?): Any? {
        (payload as ig.f_2).g(input as FlowCollector<Any?>)
        return Unit
    }

    private suspend fun runEmit(input: Any?): Any? {
        (payload as FlowCollector<Any?>).emit(input)
        return Unit
    }

    /**
     * Runs in two stages: parse the VAST XML to find the media URL, then download that media;
     * returns Result of a Uri paired with the loaded VastRequest.
     */
    private suspend fun runVast(input: Any?): Any? {
        val task = payload as VastVideoLoadTask
        // The context is held weakly; once cleared, the routine fails without parsing.
        val context = task.contextRef.get()
        val prepared: Result<Pair<String, VastRequest>> = if (context == null) {
            Result.failure(Exception("Context is detached"))
        } else {
            try {
                val request = VastRequest()
                request.cacheControl = CacheControl.Stream
                request.load(context, task.vastXml, null)
                val mediaUrl = request.vastAd?.mediaFile?.url
                // An empty URL string is treated the same as a missing media file.
                val videoUrl = if (mediaUrl == null || mediaUrl.length == 0) null else mediaUrl
                if (videoUrl != null) {
                    Result.success(Pair(videoUrl, request))
                } else {
                    Result.failure(Exception("Vast video url is empty"))
                }
            } catch (e: Exception) {
                // Parse errors are logged and turned into a failed Result instead of being
                // rethrown.
                Logger.log(e)
                Result.failure(e)
            }
        }
        val loaded = prepared.getOrNull()
            ?: return Result.failure<Pair<Uri, VastRequest>>(prepared.exceptionOrNull() ?: Exception("Unknown error"))
        val playlistParser = io.bidmachine.media3.exoplayer.hls.playlist.a_2()
        // The download uses the media URL found during parsing along with the task's contexts and
        // options, and gets a fresh playlist parser each time.
        val downloader = VideoDownloader(
            task.downloadContext,
            task.renderingOptions,
            playlistParser,
            loaded.first,
            task.requestOptions,
        )
        val downloaded = downloader.download()
        val uri = downloaded.getOrNull()
        return if (uri != null) {
            // The downloaded Uri is paired with the same VastRequest, so the caller gets both the
            // local media and the parsed ad.
            Result.success(Pair(uri, loaded.second))
        } else {
            Result.failure(downloaded.exceptionOrNull() ?: Exception("Unknown error"))
        }
    }

    private suspend fun runViewAnimation(input: Any?): Any? {
        val controller = owner as AdFormViewController
        // Creates the view for the ad form; when one is made, any animation stored under that
        // view's id is removed and cancelled.
        val view = controller.createView(payload as AdForm)
        if (view != null) {
            val animations = controller.animations as ConcurrentHashMap<Int, ViewAnimation>
            animations.remove(view.id)?.cancel()
        }
        return Unit
    }

    private suspend fun runMeanColor(input: Any?): Any? {
        val task = owner as MeanBackgroundTask
        // The view is held weakly; once it is collected the routine returns null instead of a
        // color.
        val view = task.viewRef.get() ?: return null
        return task.calculator.calculate(payload as CoroutineContext, view)
    }

    private suspend fun runBitmapScale(input: Any?): Any? {
        val view = payload as View
        val capturer = owner as ViewBitmapCapturer
        val config = capturer.config
        // Runs the view block on the main dispatcher before capture, and capture starts only after
        // it returns.
        withContext(capturer.dispatchers.main(), ViewSuspendBlock(view, null, 1))
        // Bridges the callback-based capture into a suspension, with a handler registered to run
        // if the coroutine is cancelled while waiting.
        val bitmap = suspendCancellableCoroutine<Bitmap?> { continuation ->
            captureBitmap(view, capturer.captureHandler, config.captureOptions, BitmapCallback(continuation, 28))
            continuation.invokeOnCancellation(CaptureCancelHandler.instance)
        } ?: return null
        val width = view.width
        val height = view.height
        val maxSize = config.maxSize.toFloat()
        // The target edge is derived from the min and max sizes and the ratio of max size to the
        // view's longer side.
        val size = scaleDimension(config.minSize, maxSize, maxSize / max(width, height))
        // Negative results clamp to 0 and the cast truncates, so 199.7 becomes 199.
        val targetSize = (if (size < 0f) 0f else size).toInt()
        // Downscale so that neither side exceeds the target size; keep the original on failure
        val scaled = runCatching {
            val bitmapWidth = bitmap.width
            val bitmapHeight = bitmap.height
            if (bitmapWidth <= targetSize && bitmapHeight <= targetSize) {
                bitmap
            } else {
                val target = targetSize.toFloat()
                val widthF = bitmapWidth.toFloat()
                val heightF = bitmapHeight.toFloat()
                // Uses the smaller ratio so both sides fit and aspect is kept: 1000×500 with
                // target 200 gives ratio 0.2 and a 200×100 result.
                val ratio = min(target / widthF, target / heightF)
                val result = Bitmap.createScaledBitmap(bitmap, (widthF * ratio).toInt(), (heightF * ratio).toInt(), true)
                // The source is recycled only when a new bitmap was returned, so the result is
                // never a recycled bitmap.
                if (result != bitmap) {
                    recycleSafely(bitmap)
                }
                result
            }
        }.getOrNull()
        // A target of 0 makes the scaled width 0, which createScaledBitmap rejects; runCatching
        // then falls back to the unscaled capture.
        return scaled ?: bitmap
    }

    private suspend fun runMediaCache(input: Any?): Any? {
        val manager = (owner as MediaFileRepository).mediaFileCacheManager.value
        // A missing manager yields a failed Result instead of throwing.
        return if (manager == null) {
            Result.failure(IllegalStateException("`MediaFileCacheManager` not found, check initialization"))
        } else {
            manager.cacheMediaFiles((payload as MediaData).mediaFiles)
        }
    }

    private suspend fun runCacheFile(input: Any?): Any? {
        // Reads the payload file's metadata through the cache manager's metadata manager and
        // returns it as is.
        return (owner as MediaFileCacheManager).metadataManager.readMetadata(payload as File)
    }

    private suspend fun runMetadata(input: Any?): Any? {
        val file = payload as File
        val manager = owner as MediaFileMetadataManager
        manager.logger.debug("MediaFileMetadataManager", FileLogMessage(file, 1))
        // A file without metadata returns null and nothing is saved.
        val metadata = manager.readMetadata(file) ?: return null
        // Saves a copy with the count raised by one and the access date set to now, so an access
        // count of 4 is stored as 5.
        manager.saveMetadata(metadata.copy(accessCount = metadata.accessCount + 1L, lastAccessDate = Date()))
        return Unit
    }

    private suspend fun runFileCleanup(input: Any?): Any? {
        val cleaner = payload as FileCleaner
        val scope = input as CoroutineScope
        // Cleanup runs once immediately, then after each interval, for as long as the scope stays
        // active.
        while (scope.isActive) {
            // A failed cleanup is swallowed, so one error does not end the loop.
            runCatching { cleaner.cleanUp() }
            delay(cleaner.interval)
        }
        return Unit
    }

    private suspend fun runScopeCollect(input: Any?): Any? {
        // Same collection pattern as the web view routine, with the owner read as the source state
        // and the payload as the target.
        snapshotFlow(u.a_2(owner as v.v0_2, 0))
            .collect(androidx.compose.ui.platform.y2_2(payload as j0.z0_2, 9))
        return Unit
    }

    /**
     * Never returns; it runs one step per frame until the scope is cancelled.
     */
    private suspend fun runFrameLoop(input: Any?): Nothing {
        val scope = input as CoroutineScope
        while (true) {
            // The duration scale is read from the scope's context on every frame, so a change
            // takes effect on the next frame.
            val durationScale = v.s_2.h(scope.coroutineContext)
            withFrameNanos(v.t0_2(payload as v.v0_2, durationScale))
        }
    }
}
