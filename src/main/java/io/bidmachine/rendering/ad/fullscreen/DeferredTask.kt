/*
 * Runs one of several deferred UI or listener actions chosen by kind, with target and argument
 * cast to the types that kind expects. run queues the task with TaskScheduler and perform later
 * does the work. A mismatched cast throws, and such failures go to onFailure, which logs them.
 * Callers must pair each kind with the right target and argument, because nothing checks them
 * before perform.
 */
package io.bidmachine.rendering.ad.fullscreen

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import io.bidmachine.CallbackDispatcher
import io.bidmachine.iab.mraid.MraidAdView
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.internal.ElementCallback
import io.bidmachine.rendering.internal.adform.html.AdformHtmlView
import io.bidmachine.rendering.internal.adform.video.player.VideoPlayer
import io.bidmachine.rendering.internal.controller.AdController
import io.bidmachine.rendering.internal.controller.AdPhaseController
import io.bidmachine.rendering.internal.controller.ControllerEventCallback
import io.bidmachine.rendering.internal.view.PlaceholderView
import io.bidmachine.rendering.measurer.HtmlMeasurer
import io.bidmachine.rendering.measurer.VideoMeasurer
import io.bidmachine.rendering.model.AdParams
import io.bidmachine.rendering.model.BrokenCreativeEvent
import io.bidmachine.rendering.model.StateHolderRef
import io.bidmachine.rendering.view.BackgroundView
import io.bidmachine.util.Callback
import io.bidmachine.util.ViewUtils
import logging.ErrorLogger
import scheduling.TaskScheduler

class DeferredTask(
    val kind: Int,
    val target: Any?,
    val argument: Any?,
) : ElementCallback {
    override fun onFailure(e: Throwable) {
        ErrorLogger.error(e)
    }

    override fun run() {
        TaskScheduler.submit(this)
    }

    @Suppress("UNCHECKED_CAST")
    override fun perform() {
        // Kinds 0 and 1 forward a broken-creative event or a privacy-sheet request to the
        // full-screen ad's listener, and do nothing when no listener is set.
        when (kind) {
            0 -> {
                target as FullScreenAd
                argument as BrokenCreativeEvent
                target.listener?.onBrokenCreative(target, argument)
            }
            1 -> {
                target as FullScreenAd
                argument as StateHolderRef
                target.listener?.onPrivacySheet(target, argument)
            }
            // Kind 2 points the phase controller at the ad view's content container, then resets
            // the view's state tracker before refreshing, so the refresh starts from a reset
            // state.
            2 -> {
                target as AdPhaseController
                argument as AdView

                // update view
                target.setView(argument.contentContainer)

                // update state
                argument.stateTracker.reset()
                argument.refresh()
            }
            // Kind 3 starts tracking only when both the MRAID view and the HTML measurer exist,
            // measuring the web view against the given container.
            3 -> {
                target as AdformHtmlView
                argument as ViewGroup
                val mraidView = target.mraidView as MraidAdView?
                val measurer = target.measurer as HtmlMeasurer?
                if (measurer != null && mraidView != null) {
                    measurer.track(argument, mraidView.getWebView())
                }
            }
            // Kind 4 reads the same mraidView slot as a VideoPlayer and tracks its view with a
            // VideoMeasurer.
            4 -> {
                target as AdformHtmlView
                argument as ViewGroup
                val videoPlayer = target.mraidView as VideoPlayer?
                val measurer = target.measurer as VideoMeasurer?
                if (measurer != null && videoPlayer != null) {
                    measurer.track(argument, videoPlayer.getView())
                }
            }
            // Kind 5 invokes a ControllerEventCallback on the phase controller, then removes it
            // from the AdController.
            5 -> {
                target as AdController
                argument as AdPhaseController
                ErrorLogger.debug(target.tag, "removeAndDestroyAdPhaseController (%s)", false, argument)
                ViewUtils.safeInvoke(argument, ControllerEventCallback(target, 0))
                target.removeController(argument)
            }
            6 -> {
                target as AdController
                argument as AdParams
                // Kind 6 creates the placeholder at most once. It is stored on the controller
                // before its listener is set and loading begins.
                if (target.placeholderView == null) {
                    val placeholderView = PlaceholderView(target.context, argument, target.options)
                    target.placeholderView = placeholderView
                    placeholderView.setListener(CallbackDispatcher(target))
                    ErrorLogger.debug(placeholderView.tag, "load", false)
                    placeholderView.renderer.load()
                }
            }
            // Kind 7 passes the argument to a Callback, and any other kind sets it as the
            // BackgroundView's background, where null clears it.
            7 -> (target as Callback).execute(argument)
            else -> (target as BackgroundView).background = argument as Drawable?
        }
    }
}
