/*
 * Builds coroutine work for native and VAST ad loading, with most pieces returned as suspend
 * CoroutineScope lambdas that the caller launches. The asset helpers start one async per asset and
 * wait for all of them, so the pairs come back in input order. The VAST block uses a cached
 * success if there is one. Otherwise it loads the ad and its render options side by side, stores
 * the outcome in the loader and then tells the listener. The other blocks chain a preload to a
 * scheduled notification, and run a delayed task that is unregistered whether or not it runs.
 */
package com.moloco.sdk.internal.publisher.nativead.parser

import com.moloco.sdk.internal.Failure
import com.moloco.sdk.internal.MolocoLogger
import com.moloco.sdk.internal.Success
import com.moloco.sdk.internal.publisher.loadAsset
import com.moloco.sdk.internal.publisher.nativead.model.NativeAsset
import com.moloco.sdk.internal.publisher.prepareAsset
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdLoadListener
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdLoadController
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.AdPreloader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.VastAdLoader
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.InternalAdLoadError
import ef.j_2
import ef.u_2
import io.bidmachine.util.taskmanager.c_2
import io.bidmachine.util.taskmanager.coroutine.a_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import mapping.toRenderOptions

// Loads all assets concurrently, pairing each asset with its load result.
internal suspend fun loadAssets(assets: List<NativeAsset>, source: j_2, timeout: Long) = coroutineScope {
    // A throw from any single load cancels the sibling asyncs and escapes coroutineScope, so no
    // partial list is returned.
    assets.map { asset ->
        async { asset to loadAsset(asset, source, timeout) }
    }.awaitAll()
}

// Prepares all assets concurrently, pairing each asset with its result.
internal suspend fun prepareAssets(assets: List<NativeAsset>, source: u_2, timeout: Long) = coroutineScope {
    assets.map { asset ->
        async { asset to prepareAsset(asset, source, timeout) }
    }.awaitAll()
}

// Loads the main VAST ad and its render options in parallel, then reports the outcome to the listener.
internal fun vastAdLoadBlock(
    loader: VastAdLoader,
    listener: AdLoadListener,
    timeout: Long,
): suspend CoroutineScope.() -> Unit = block@{
    // A stored Success ends the block at once, so running it again reports success without
    // reloading.
    if (loader.loadResult is Success) {
        listener.onAdLoadSuccess()
        return@block
    }
    val mainAdLoad = async { loader.loadVastAd(timeout) }
    val renderOptions = loader.bid.ext.rendererConfig?.options?.let { toRenderOptions(it) }
    // This starts alongside the main load. The renderOptions value is null when the bid has no
    // renderer config options.
    val renderOptionsLoad = async { loader.prepareRenderOptions(timeout, renderOptions) }
    val result = try {
        mainAdLoad.await()
    } catch (e: TimeoutCancellationException) {
        MolocoLogger.debug("VastAdLoad", "main VAST ad didn't load due to timeout")
        renderOptionsLoad.cancel()
        val error = InternalAdLoadError.VAST_AD_LOAD_INTERNAL_TIMEOUT_ERROR
        loader.loadResult = Failure(error)
        listener.onAdLoadFailed(error)
        return@block
    }
    when (result) {
        is Success -> {
            // The render options are awaited only once the main ad has succeeded.
            val ad = result.value.withRenderOptions(renderOptionsLoad.await())
            loader.loadResult = Success(ad)
            loader.isLoaded.value = true
            listener.onAdLoadSuccess()
        }
        is Failure -> loader.onLoadFailed(renderOptionsLoad, listener, result.value)
    }
}

// Waits for the preload to finish, then schedules the follow-up for the listener.
internal fun preloadBlock(
    preloader: AdPreloader,
    controller: AdLoadController,
    timeout: Long,
    listener: AdLoadListener,
): suspend CoroutineScope.() -> Unit = {
    preloader.preload()
    controller.scheduler?.schedule(timeout) { controller.notifyLoaded(listener) }
}

// Runs the task after the given delay and always unregisters it from the task manager afterwards.
internal fun delayedTaskBlock(
    delayMillis: Long,
    runnable: Runnable,
    taskManager: a_2,
): suspend CoroutineScope.() -> Unit = {
    try {
        // A zero or negative delay runs the task at once without suspending.
        if (delayMillis > 0L) {
            delay(delayMillis)
        }
        // Exceptions from the task are swallowed. If cancellation hits during delay, the task
        // never runs but finally still unregisters it.
        runCatching {
            // A c_2 task is run through c with this coroutine context, and is skipped when a reads
            // true. Any other task simply runs.
            if (runnable is c_2) {
                if (!runnable.a.get()) {
                    runnable.c(coroutineContext)
                }
            } else {
                runnable.run()
            }
        }
    } finally {
        // Failures while unregistering are swallowed as well, so they cannot mask a cancellation
        // thrown by delay.
        runCatching { taskManager.c(runnable) }
    }
}
