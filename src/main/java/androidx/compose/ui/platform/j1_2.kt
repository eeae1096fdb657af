/*
 * Turns one suspend lambda type into nearly thirty different coroutine bodies, with caseIndex
 * choosing which body runs on each invoke. The three constructor values firstArg, variant and
 * thirdArg mean something different in every case, and each body casts them to the types it
 * expects. Several bodies build further j1_2 instances, for example case 4 of forwardVisibility
 * feeding case 7 and case 23 handing a case 22 block to the download manager, so cases chain into
 * each other. A wrong value type or index shows up only as a ClassCastException when invoke runs.
 */
@file:Suppress("UNCHECKED_CAST")

package androidx.compose.ui.platform

import android.graphics.Rect
import android.net.Uri
import android.view.View
import androidx.work.CoroutineWorker
import coil.target.GenericViewTarget
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.publisher.createAdInfo
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastActivity
import com.unity3d.ads.core.data.datasource.VolumeSettingsChange
import io.ktor.utils.io.copyTo
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import org.json.JSONObject

/**
 * Suspend block shared by several call sites; [caseIndex] selects the body that runs.
 */
class j1_2(
    private val firstArg: Any?,
    private val variant: Any?,
    private val thirdArg: Any?,
    private val caseIndex: Int
) : suspend (Any?) -> Any? {

    /**
     * Builds case 15, collectWhile, with the flow stored in variant and the predicate stored in
     * thirdArg.
     */
    constructor(flow: Flow<Any?>, predicate: uf.d_2) : this(null, flow, predicate, 15)

    /**
     * firstArg stays null here and in the next constructor, so cases that read firstArg (3, 5, 9,
     * 14, 16, 19, 20 and 24) must be built with the four-argument constructor.
     */
    constructor(variant: Any?, thirdArg: Any?, caseIndex: Int) : this(null, variant, thirdArg, caseIndex)

    constructor(thirdArg: Any?, caseIndex: Int) : this(null, null, thirdArg, caseIndex)

    /**
     * Each branch casts argument to the receiver that its case expects; a case given the wrong
     * argument type fails at the cast, before any work is done.
     */
    override suspend fun invoke(argument: Any?): Any? = when (caseIndex) {
        0 -> sendSnapshotApplyNotifications()
        1 -> setForegroundInfo()
        2 -> runInTransaction(argument as CoroutineScope)
        3 -> awaitAdShownAndHidden()
        4 -> launchAndCollect(argument as CoroutineScope)
        5 -> showVastAd()
        6 -> forwardVisibility(argument as Boolean?)
        7 -> emitVisibility(argument as FlowCollector<Boolean>)
        8 -> completeMraidCommand()
        9 -> renderStaticAd()
        10 -> resolveAd()
        11 -> sendVolumeChange()
        12 -> executeImageRequest(argument as CoroutineScope)
        13 -> copyChannel(argument as io.ktor.utils.io.z0_2)
        14 -> cancelOnTimeout()
        15 -> collectWhile(argument as FlowCollector<Any?>)
        16 -> runAndRemoveInteraction()
        17 -> collectInteractions(argument as CoroutineScope)
        18 -> collectChannelFlow(argument as CoroutineScope)
        19 -> loadMediaUri()
        20 -> loadOnRepositoryContext()
        21 -> cacheMediaFile()
        22 -> updateCachedRecord(argument as io.bidmachine.util.download.b_2)
        23 -> loadMediaFile()
        24 -> downloadWhenReady()
        25 -> (variant as j0.m1_2).invoke(argument as CoroutineScope, thirdArg as j0.x0_2)
        // Cases 26 and 27 both wrap thirdArg and the caller's coroutine context in a j0.h1_2 and
        // discard the result; 26 requires variant to be another j1_2, while 27 accepts any suspend
        // function.
        26 -> {
            val scope = argument as CoroutineScope
            (variant as j1_2).invoke(j0.h1_2(thirdArg as j0.z0_2, scope.coroutineContext))
            Unit
        }
        27 -> {
            val scope = argument as CoroutineScope
            (variant as suspend (Any?) -> Any?).invoke(j0.h1_2(thirdArg as j0.z0_2, scope.coroutineContext))
            Unit
        }
        28 -> collectIntoState(argument as j0.h1_2)
        else -> {
            // Every index not matched above, including negative ones and anything above 28, lands
            // here and runs thirdArg with variant as its only argument.
            val owner = variant as k1.w_2
            (thirdArg as suspend (k1.w_2) -> Any?).invoke(owner)
            Unit
        }
    }

    // Sends apply notifications whenever a signal arrives and the global snapshot has pending changes.
    private suspend fun sendSnapshotApplyNotifications(): Any? {
        (thirdArg as ReceiveChannel<Unit>).consumeEach {
            // The pending-change check runs while holding the lock on s0.o_2.b, but s0.o_2.a() is
            // called after the lock is released, so that call never runs under it. A null or empty
            // g counts as no pending change.
            val hasPendingChanges = synchronized(s0.o_2.b) {
                val modified = (s0.o_2.h.get() as s0.b_2).g
                modified != null && !modified.isEmpty()
            }
            if (hasPendingChanges) {
                // One call per received signal at most; the loop ends only when the channel is
                // closed or the coroutine is cancelled.
                s0.o_2.a()
            }
        }
        return Unit
    }

    private suspend fun setForegroundInfo(): Any? {
        val future = variant as androidx.work.l_2
        // The suspend call finishes first, and only its result is handed to future.a.h, so a throw
        // here leaves the future untouched.
        val foregroundInfo = (thirdArg as CoroutineWorker).getForegroundInfo()
        future.a.h(foregroundInfo)
        return Unit
    }

    private suspend fun runInTransaction(scope: CoroutineScope): Any? {
        val database = variant as c4.n_2
        // A c4.t_2 element is required in the scope's context; if it is missing, the !! throws
        // before the counter is touched.
        val transaction = scope.coroutineContext[c4.t_2.c]!! as c4.t_2
        // The counter is raised before any database call and lowered in the outer finally, so
        // nesting keeps it balanced, for example 0→1→0, or 1→2→1 for an inner call.
        transaction.b.incrementAndGet()
        try {
            database.c()
            try {
                // database.n() runs only if the block returns normally, while database.j() runs in
                // every case, including when the block throws.
                val result = (thirdArg as suspend () -> Any?).invoke()
                database.n()
                return result
            } finally {
                database.j()
            }
        } finally {
            // If the counter drops below zero, this exception replaces whatever result or
            // exception was already leaving the method.
            if (transaction.b.decrementAndGet() < 0) {
                throw IllegalStateException("Transaction was never started or was already released.")
            }
        }
    }

    private suspend fun awaitAdShownAndHidden(): Any? {
        // Waits for two matching renderer states, always in this order. A null listener skips both
        // callbacks but still waits for both states.
        val adUnitId = (thirdArg as com.moloco.sdk.internal.publisher.a1_2).d
        val listener = variant as com.moloco.sdk.internal.publisher.h1_2?
        val renderer = firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.g
        (renderer.l() as Flow<Any?>).first(
            com.moloco.sdk.internal.publisher.k0_2(2, null, 1) as suspend (Any?) -> Boolean
        )
        listener?.onAdShowSuccess(createAdInfo(adUnitId))
        (renderer.l() as Flow<Any?>).first(
            com.moloco.sdk.internal.publisher.k0_2(2, null, 2) as suspend (Any?) -> Boolean
        )
        listener?.onAdHidden(createAdInfo(adUnitId))
        return Unit
    }

    private suspend fun launchAndCollect(scope: CoroutineScope): Any? {
        val renderer = variant as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.f_2
        // The u2_2 job is launched before collecting so that it runs alongside the collection. The
        // job list is passed to every handler, and collectLatest cancels a running handler
        // whenever a newer value arrives.
        val jobs = listOf(
            scope.launch(
                block = u2_2(renderer, thirdArg as z4.d_2, null, 13) as suspend CoroutineScope.() -> Unit
            )
        )
        (renderer.d.d as Flow<Any?>).collectLatest(
            com.moloco.sdk.acm.services.a_2(jobs, renderer, null, 7) as suspend (Any?) -> Unit
        )
        return Unit
    }

    private suspend fun showVastAd(): Any? {
        val listener = variant as com.moloco.sdk.internal.publisher.w0_2
        val ad = firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.k_2
        val isShowing = ad.f as MutableStateFlow<Boolean>
        // A c0_2 result reports its error and returns at once. This early return, like the
        // missing-file return below, happens before the try, so isShowing is not reset on these
        // paths.
        val vastAd = when (val loadResult = ad.e.f) {
            is com.moloco.sdk.internal.c0_2 -> {
                listener.a(loadResult.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.c_2)
                return Unit
            }
            is com.moloco.sdk.internal.d0_2 ->
                loadResult.a as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.a_2
            else -> throw NoWhenBranchMatchedException()
        }
        // The media file is checked on disk just before showing, so a file deleted after loading
        // is reported as an error instead of being passed to the player.
        if (!vastAd.a.b.exists()) {
            MolocoLogger.info("VastFullscreenAdImpl", "VAST ad media file does not exist")
            listener.a(
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.l_2
                    .VAST_AD_EXOPLAYER_SET_MEDIA_FILE_NOT_EXISTS_ERROR
            )
            return Unit
        }
        try {
            val context = ad.a
            val options = thirdArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.r_2
            // These static fields are assigned before the Main-thread block starts; because they
            // are static, each later show overwrites them.
            VastActivity.x = ad.b
            VastActivity.v = ad::onClose
            withContext(
                Dispatchers.Main,
                androidx.lifecycle.i0_2(vastAd, options, be.g(2, ad, listener), context, null, 7)
                    as suspend CoroutineScope.() -> Unit
            )
        } finally {
            // Runs whether the Main-thread block finishes, throws or is cancelled, so the showing
            // flag always returns to false once display was attempted.
            isShowing.value = false
        }
        return Unit
    }

    private suspend fun forwardVisibility(isVisible: Boolean?): Any? {
        val producer = variant as ProducerScope<Boolean>
        // A null argument is treated like true: it starts polling the view, and only an explicit
        // false sends false straight away.
        if (isVisible != false) {
            // Uses case 7 of this class as the flow body, so visibility is sampled every 500 ms
            // while collectLatest drops work for stale values.
            val visibility = flow(j1_2(thirdArg as View, 7) as suspend FlowCollector<Boolean>.() -> Unit)
            (z4.e.j(visibility) as Flow<Boolean>).collectLatest(
                com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.o_2(producer, null)
                    as suspend (Boolean) -> Unit
            )
        } else {
            producer.send(false)
        }
        return Unit
    }

    // Emits whether the view is visible on screen every 500 ms.
    private suspend fun emitVisibility(collector: FlowCollector<Boolean>): Nothing {
        val view = thirdArg as View
        // One Rect is reused for every sample, because only the Boolean result of
        // getGlobalVisibleRect is used.
        val visibleRect = Rect(0, 0, 0, 0)
        while (true) {
            // Emits false when the view or one of its ancestors is not shown, or when none of it
            // is visible on screen. The loop never returns and stops only through cancellation of
            // the collecting coroutine.
            collector.emit(view.isShown && view.getGlobalVisibleRect(visibleRect))
            delay(500L)
        }
    }

    private suspend fun completeMraidCommand(): Any? {
        val bridge = thirdArg as com.moloco.sdk.internal.publisher.c0_2
        val command = (variant as com.moloco.sdk.internal.d0_2).a
            as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.x_2
        (bridge.c as hg.a1_2).emit(command)
        // The command is emitted before the script call. JSONObject.quote escapes the value and
        // wraps it in double quotes, so a"b becomes "a\"b" inside the call.
        bridge.e("mraidbridge.nativeCallComplete(" + JSONObject.quote(command.a) + ")")
        return Unit
    }

    private suspend fun renderStaticAd(): Any? {
        val renderer = firstArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.e
        (renderer.b as com.moloco.sdk.internal.services.y_2).a(
            variant as String,
            thirdArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.staticrenderer.model.a_2,
            renderer.c,
            renderer.j
        )
        return Unit
    }

    private suspend fun resolveAd(): Any? {
        // A null ad returns null without touching owner. If the loader throws any Exception, the
        // original ad is returned unchanged.
        val ad = variant as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.j0_2? ?: return null
        val owner = thirdArg as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.t0_2
        return try {
            val loader = owner.c
            owner.c
            loader.f(ad, owner.b?.d?.b) as com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.j0_2
        } catch (e: Exception) {
            ad
        }
    }

    @OptIn(InternalCoroutinesApi::class)
    private suspend fun sendVolumeChange(): Any? {
        val channel = variant as SendChannel<VolumeSettingsChange>
        val change = thirdArg as VolumeSettingsChange
        // Any failure from send, for example on a closed channel, comes back as a closed
        // ChannelResult holding the exception instead of being thrown.
        val result = runCatching { channel.send(change) }
        return if (result.isSuccess) {
            ChannelResult.success(Unit)
        } else {
            ChannelResult.closed<Unit>(result.exceptionOrNull())
        }
    }

    private suspend fun executeImageRequest(scope: CoroutineScope): Any? {
        val request = variant as r5.g
        // Dispatchers.Main.immediate runs the request body without a dispatch when the caller is
        // already on the main thread.
        val deferred = scope.async(
            Dispatchers.Main.immediate,
            block = h5.f_2(thirdArg as h5.i_2, request, null, 1) as suspend CoroutineScope.() -> Any?
        )
        if (request.c is GenericViewTarget<*>) {
            v5.e.c(null)
            throw NullPointerException()
        }
        return deferred.await()
    }

    private suspend fun copyChannel(writer: io.ktor.utils.io.z0_2): Any? {
        // The copy limit of Long.MAX_VALUE means the copy runs until the source ends. On failure
        // the owner is cancelled first, then the same exception is rethrown.
        val owner = thirdArg as ce.h_2
        try {
            (variant as io.ktor.utils.io.t_2).copyTo(writer.a, Long.MAX_VALUE)
        } catch (e: CancellationException) {
            owner.cancel(e)
            throw e
        } catch (e: Throwable) {
            // Failures that are not cancellations are wrapped, so the owner always receives a
            // CancellationException, with the real error kept as its cause.
            owner.cancel(CancellationException("Receive failed", e))
            throw e
        }
        return Unit
    }

    private suspend fun cancelOnTimeout(): Any? {
        val request = variant as ke.c_2
        // The delay in milliseconds comes from firstArg; cancelling this coroutine during the
        // delay means the timeout never fires.
        delay(firstArg as Long)
        val url = request.a
        url.a()
        // The URL text is built once and used in the timeout cause. A missing attribute map or
        // timeout entry passes a null timeout value on.
        val builder = StringBuilder(256)
        io.bidmachine.c1_2.f(url, builder)
        val urlString = builder.toString()
        val timeout = (request.f.d(ee.h_2.a) as Map<*, *>?)?.get(he.b1_2.a) as he.c1_2?
        val cause: Throwable = he.s0_2(urlString, timeout?.a, null)
        val logger = he.e1_2.a
        if (logger.g()) {
            logger.l("Request timeout: " + request.a)
        }
        // Cancels the request job with the timeout cause, so code waiting on that job sees this
        // cause.
        val job = thirdArg as Job
        job.cancel(cause.message!!, cause)
        return Unit
    }

    // Collects until the predicate collector aborts the flow from inside.
    private suspend fun collectWhile(collector: FlowCollector<Any?>): Any? {
        // The d0_2 wrapper gives this collection its own identity, used below to tell its own
        // abort apart from others.
        val owner = hg.d0_2(thirdArg as uf.d_2, collector)
        try {
            (variant as Flow<Any?>).collect(owner)
        } catch (e: ig.a_2) {
            // An abort thrown for a different owner belongs to another collectWhile further out
            // and is passed on unchanged.
            if (e.a !== owner) {
                throw e
            }
            // After its own abort the method normally returns Unit, but if the coroutine was
            // cancelled meanwhile, this line rethrows the cancellation.
            coroutineContext.ensureActive()
        }
        return Unit
    }

    private suspend fun runAndRemoveInteraction(): Any? {
        val interaction = thirdArg as y.i_2
        val interactions = (variant as i0.b_2).f
        try {
            (firstArg as i0.j_2).a()
        } finally {
            // The interaction is removed even when the call above throws, so the set never keeps
            // entries whose work has ended.
            interactions.remove(interaction)
        }
        return Unit
    }

    /**
     * Returns whatever collect returns; the i0_2 collector gets the scope so it can launch work
     * per interaction.
     */
    private suspend fun collectInteractions(scope: CoroutineScope): Any? =
        (variant as y.g).a.collect(
            com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.i0_2(5, thirdArg as q1_2, scope)
                as FlowCollector<Any?>
        )

    private suspend fun collectChannelFlow(scope: CoroutineScope): Any? {
        val collector = variant as FlowCollector<Any?>
        val channelFlow = thirdArg as ig.e
        // A b of -3 is replaced by -2 before the channel is created; any other value is used as
        // given.
        val capacity = if (channelFlow.b == -3) -2 else channelFlow.b
        // ATOMIC start means the producer body starts running even if the scope is cancelled
        // before it gets going.
        val start = CoroutineStart.ATOMIC
        val block = com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.f_2(
            channelFlow, null, 17
        )
        // The channel is created from the adjusted capacity and channelFlow.c. The producer runs
        // in a context made from the scope and channelFlow.a, with the channel as its output.
        val channel = q6.i_2.a(capacity, 4, channelFlow.c)
        val producer = gg.q_2(eg.w_2.b(scope, channelFlow.a), channel)
        producer.h0(start, producer, block)
        // Suspends until the producer's channel is drained into the collector, so this case ends
        // only when the producer finishes or fails.
        collector.emitAll(producer)
        return Unit
    }

    private suspend fun loadMediaUri(): Any? {
        val repository = firstArg as io.bidmachine.rendering.internal.repository.k_2
        val result = repository.g(variant as io.bidmachine.rendering.model.f1_2)
        val file = result.getOrNull() as File?
        return if (file != null) {
            (repository.d.value as io.bidmachine.util.cache.o_2?)?.g(file, thirdArg)
            // The file is passed with thirdArg to the cache's g only when the cache value is
            // present; the file URI is returned either way.
            Result.success(Uri.fromFile(file))
        } else {
            // Keeps the repository's own error when there is one, and otherwise builds a fallback
            // error through k_2.a.
            Result.failure(
                result.exceptionOrNull() ?: io.bidmachine.rendering.internal.repository.k_2.a(repository)
            )
        }
    }

    private suspend fun loadOnRepositoryContext(): Any? {
        val repository = firstArg as io.bidmachine.rendering.internal.repository.k_2
        // The whole load runs on the dispatcher that repository.c.b() returns, and the caller
        // suspends until it finishes.
        withContext(
            repository.c.b(),
            com.moloco.sdk.internal.publisher.v_2(
                variant as io.bidmachine.rendering.model.f1_2,
                repository,
                thirdArg as io.bidmachine.r2_2,
                null,
                10
            ) as suspend CoroutineScope.() -> Unit
        )
        return Unit
    }

    private suspend fun cacheMediaFile(): Any? {
        val manager = variant as io.bidmachine.util.cache.o_2
        val store = manager.h
        // The same result is returned as it came from o_2.a; the branch below only adds side
        // effects when a file exists.
        val result = io.bidmachine.util.cache.o_2.a(manager, thirdArg as List<String>)
        val file = result.getOrNull() as File?
        if (file != null) {
            // The branch depends on pe.h_2.q(file): when false, the file goes to the store on the
            // current context; when true, the work moves to the context that cache.a.a() returns.
            if (!pe.h_2.q(file)) {
                (store.value as io.bidmachine.util.cache.q_2).b(file)
            } else {
                val cache = store.value as io.bidmachine.util.cache.q_2
                withContext(
                    cache.a.a(),
                    com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.f_2(
                        cache, file, null, 26
                    ) as suspend CoroutineScope.() -> Unit
                )
            }
        }
        return result
    }

    // Stores the downloaded file in the cache record, sniffing its header when no media type is known.
    private suspend fun updateCachedRecord(download: io.bidmachine.util.download.b_2): Any? {
        val manager = variant as io.bidmachine.util.cache.o_2
        val media = thirdArg as io.bidmachine.util.cache.e
        var mimeType: String? = media.c
        // With no record for the downloaded file, nothing is written. A media-type record.b wins;
        // otherwise media.c is kept if it is video or image, and only when neither is, the file is
        // sniffed. Example: record "text/plain" with media "image/png" keeps "image/png".
        val record = (manager.h.value as io.bidmachine.util.cache.q_2).c(download.b)
            as io.bidmachine.util.cache.p_2? ?: return Unit
        val detectedType = record.b
        if (primaryType(detectedType) == "video") {
            mimeType = detectedType
        } else if (primaryType(detectedType) == "image") {
            mimeType = detectedType
        } else if (primaryType(mimeType) != "video" && primaryType(mimeType) != "image") {
            mimeType = sniffMimeType(download.b)
        }
        (manager.h.value as io.bidmachine.util.cache.q_2)
            .f(io.bidmachine.util.cache.p_2.a(record, mimeType, 0L, media.b, download.a, null, 205))
        return Unit
    }

    private fun primaryType(mimeType: String?): String? {
        if (mimeType == null) {
            return null
        }
        // Returns the part before the first slash, so "video/mp4" gives "video"; a value without a
        // slash, or null, gives null and never matches.
        val slash = mimeType.indexOf('/')
        return if (slash != -1) mimeType.substring(0, slash) else null
    }

    // Guesses the media type from the file's magic bytes.
    private fun sniffMimeType(file: File): String {
        val header = ByteArray(16)
        // An open or read failure is turned into -1, and so is an empty file, so both fall to the
        // generic type.
        val read = try {
            FileInputStream(file).use { it.read(header) }
        } catch (e: Exception) {
            -1
        }
        // With fewer than 4 bytes read, no signature is checked.
        if (read < 4) {
            return "application/octet-stream"
        }
        // A short read trims the array so that the checks see only the bytes actually read, not
        // leftover zeros.
        val bytes = if (read < 16) header.copyOf(read) else header
        // Branches are tried top to bottom, and the first true one wins. The webp and avi branches
        // share the same o prefix and differ only in their n check.
        return when {
            io.bidmachine.util.k_2.o(bytes, 255, 216, 255) -> "image/jpeg"
            io.bidmachine.util.k_2.o(bytes, 137, 80, 78, 71) -> "image/png"
            io.bidmachine.util.k_2.o(bytes, 71, 73, 70) -> "image/gif"
            io.bidmachine.util.k_2.o(bytes, 82, 73, 70, 70)
                && io.bidmachine.util.k_2.n(bytes, 87, 69, 66, 80) -> "image/webp"
            io.bidmachine.util.k_2.o(bytes, 0, 0, 0, 24, 102, 116, 121, 112, 109, 112, 52)
                || io.bidmachine.util.k_2.o(bytes, 0, 0, 0, 32, 102, 116, 121, 112, 109, 112, 52) -> "video/mp4"
            io.bidmachine.util.k_2.o(bytes, 26, 69, 223, 163) -> "video/webm"
            io.bidmachine.util.k_2.o(bytes, 82, 73, 70, 70)
                && io.bidmachine.util.k_2.n(bytes, 65, 86, 73, 32) -> "video/avi"
            io.bidmachine.util.k_2.o(bytes, 73, 68, 51)
                || io.bidmachine.util.k_2.o(bytes, 255, 251)
                || io.bidmachine.util.k_2.o(bytes, 255, 243) -> "audio/mpeg"
            io.bidmachine.util.k_2.o(bytes, 37, 80, 68, 70) -> "application/pdf"
            io.bidmachine.util.k_2.o(bytes, 80, 75, 3, 4)
                || io.bidmachine.util.k_2.o(bytes, 80, 75, 5, 6)
                || io.bidmachine.util.k_2.o(bytes, 80, 75, 7, 8) -> "application/zip"
            else -> "application/octet-stream"
        }
    }

    // Returns a cached file if present, joins a running download, or starts a new one.
    private suspend fun loadMediaFile(): Any? {
        val urls = variant as List<String>
        val manager = thirdArg as io.bidmachine.util.cache.o_2
        // An empty list fails at once; otherwise the URLs are tried in the given order.
        if (urls.isEmpty()) {
            return Result.failure<File>(Exception("Url list is empty"))
        }
        val settings = manager.g
        // The first URL whose mapped file exists and is not empty wins, and no download starts.
        val cached = urls.asSequence()
            .map(b0_2(manager, 10) as (String) -> Pair<*, File>)
            .firstOrNull { it.second.exists() && it.second.length() > 0L }
        if (cached != null) {
            manager.e.b("MediaFileCacheManager", t_2(cached, 25))
            return Result.success(cached.second)
        }
        // Looks for a download already running for any URL and its file path. The map is read
        // under the downloader's lock, and the first match is joined.
        var task: io.bidmachine.util.download.c_2? = null
        for (url in urls) {
            val file = manager.f(url) ?: continue
            val downloader = manager.b
            task = synchronized(downloader.h) {
                downloader.i.get(io.bidmachine.util.download.e(url, file.path)) as io.bidmachine.util.download.c_2?
            }
            if (task != null) {
                break
            }
        }
        // A joined task is given null instead of a case 22 block, so the cache record is updated
        // only by the call that started the download.
        if (task != null) {
            return manager.c(task, null)
        }
        // Cleanup through manager.d runs before choosing media, and only when the flag in
        // cleanupSettings.a is set. The settings value read earlier is still the one used for
        // choosing and downloading.
        val cleanupSettings = manager.g
        if (cleanupSettings.a.b) {
            manager.e.b("MediaFileCacheManager", io.bidmachine.util.cache.h_2.n)
            manager.d(cleanupSettings)
        }
        // The choice of media runs on the context that manager.d.a() returns, and the result
        // decides which URL is downloaded.
        val media = withContext(
            manager.d.a(),
            com.moloco.sdk.acm.eventprocessing.c_2(manager, settings, urls, null) as suspend CoroutineScope.() -> Any?
        ) as io.bidmachine.util.cache.e
        val url = media.a
        val file = manager.f(url)
        // Parent directories are created before the null check, and only when a file was mapped.
        file?.parentFile?.mkdirs()
        if (file == null) {
            return Result.failure<File>(Exception("Can't create file for media file by url (" + url + ')'))
        }
        // The new download uses the URL of the chosen media, not necessarily the first URL in the
        // list.
        val downloadTask = manager.b.a(url, file, cg.d_2(settings.b.b))
        // Passes a case 22 block, so the cache record is updated with the media type once the
        // download completes.
        return manager.c(downloadTask, j1_2(manager, media, 22))
    }

    private suspend fun downloadWhenReady(): Any? {
        val downloader = firstArg as io.bidmachine.util.download.n_2
        // j.s() is called before the downloader in g.value receives the URL and settings; the
        // result is returned exactly as that downloader gives it.
        downloader.j.s()
        return (downloader.g.value as io.bidmachine.util.download.k_2).b(variant as String, thirdArg as cg.d_2)
    }

    private suspend fun collectIntoState(stateScope: j0.h1_2): Any? {
        val source = thirdArg as Flow<Any?>
        val context = variant as CoroutineContext
        // An empty context collects right here in the caller's context. Any other context moves
        // the collection into it through withContext.
        if (context == EmptyCoroutineContext) {
            source.collect(j0.y1_2(stateScope, 0))
        } else {
            withContext(context, j0.z1_2(source, stateScope, null, 0) as suspend CoroutineScope.() -> Unit)
        }
        return Unit
    }
}
