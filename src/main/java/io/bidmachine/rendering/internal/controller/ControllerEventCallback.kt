/*
 * Runs one controller operation chosen by an integer code, with the data argument cast to what
 * that branch needs. The codes chain. Code 2 applies code 4 to each phase waiting to be shown.
 * Code 4 applies code 1 to every visible phase, then animates its own phase in. Code 1 marks a
 * phase as disappearing and animates it out. Code 0 drops a phase, code 3 reports a failed
 * preparation, and other codes release a cache entry.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.ad.fullscreen.FullscreenCallback
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.ad.view.AdViewTask
import io.bidmachine.rendering.model.AnimationType
import io.bidmachine.rendering.model.RenderError
import io.bidmachine.util.Callback
import io.bidmachine.util.CollectionUtils
import io.bidmachine.util.MainThreadUtils
import io.bidmachine.util.cache.ImageCache
import java.lang.ref.WeakReference
import logging.Logger

/**
 * Callback that runs one of several controller actions, selected by [action].
 */
internal class ControllerEventCallback(private val controller: AdController, private val action: Int) :
    Callback {

    /**
     * The phase argument is ignored; this constructor always selects the failure-reporting code 3.
     */
    constructor(controller: AdController, phase: PhaseController) : this(controller, 3)

    override fun execute(data: Any) {
        // Passing data of a type other than the branch expects throws ClassCastException.
        when (action) {
            0 -> {
                val phase = data as PhaseController
                controller.phases.remove(phase)
            }
            1 -> {
                // Hides the phase and plays its disappear animation
                val phase = data as PhaseController
                val callback = FullscreenCallback(5, controller, phase)
                phase.markDisappearing(true)
                controller.animator.animate(phase.view(), AnimationType.Disappear, callback)
            }
            2 -> {
                // Nothing happens unless the controller is active, and the ad view is notified
                // only if it is still reachable through the weak reference and itself active.
                if (controller.state.isActive()) {
                    CollectionUtils.forEach(controller.phasesToShow, ControllerEventCallback(controller, 4))
                    val adMapper = controller.adMapper
                    val adView = (adMapper.viewRef as WeakReference<*>).get() as AdView?
                    if (adView != null && adView.state.isActive()) {
                        Logger.log(adView.tag, "notifyAdShown", false)
                        MainThreadUtils.runOnUiThread(AdViewTask(adView, 2))
                    }
                }
            }
            3 -> {
                val error = data as RenderError
                val adMapper = controller.adMapper
                val adView = (adMapper.viewRef as WeakReference<*>).get() as AdView?
                if (adView != null) {
                    Logger.log(adView.tag, "onPreparingForShowFail - %s", true, error)
                    // The received error is only logged; the view receives a new error with a
                    // fixed message.
                    adView.notifyError(RenderError("No phase loaded"))
                }
            }
            4 -> {
                // Hides the visible phases and plays the appear animation of this one
                val phase = data as PhaseController
                CollectionUtils.forEach(controller.visiblePhases, ControllerEventCallback(controller, 1))
                val callback = PhaseAnimationCallback(phase, 1)
                controller.animator.animate(phase.view(), AnimationType.Appear, callback)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val function = data as () -> Any?
                (function.invoke() as ImageCache).release(controller.key)
            }
        }
    }
}
