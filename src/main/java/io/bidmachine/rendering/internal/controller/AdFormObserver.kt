/*
 * Handles ad form callbacks for an AdController2 in one of two modes, and every override calls the
 * superclass method first. In mode 0, a failure reported through E or F goes to notifyError and
 * the form is removed from the container. In any other mode, a failure schedules a retry after the
 * controller's retryInterval. D sets the form up through setupAdElement, passing false in mode 0
 * and true otherwise. It calls listener.onLoaded once no forms are pending and the state
 * controller reports ready.
 */
package io.bidmachine.rendering.internal.controller

import androidx.compose.ui.platform.q1_2
import io.bidmachine.rendering.internal.adform.AdForm
import io.bidmachine.rendering.model.RenderError

class AdFormObserver(val controller: AdController2, val mode: Int) :
    q1_2(controller) {

    override fun D(adForm: AdForm) {
        when (mode) {
            0 -> {
                super.D(adForm)
                val isSetUp = controller.setupAdElement(adForm, false)
                // A failed setup is routed through this class's own F, so the mode decides whether
                // it means removal or retry.
                if (!isSetUp) {
                    // The ad element could not be set up; report the ad form as failed.
                    F(adForm, RenderError("Failed to setup ad element ($adForm)"))
                } else if (controller.pendingForms.isEmpty() && controller.stateController.isReady(true)) {
                    controller.listener.onLoaded(controller)
                }
                return
            }
            else -> {
                super.D(adForm)
                val isSetUp = controller.setupAdElement(adForm, true)
                if (!isSetUp) {
                    // The ad element could not be set up; report the ad form as failed.
                    F(adForm, RenderError("Failed to setup ad element ($adForm)"))
                }
                // Unlike mode 0, this check also runs after a failed setup, whose retry has just
                // been scheduled by F.
                if (controller.pendingForms.isEmpty() && controller.stateController.isReady(true)) {
                    controller.listener.onLoaded(controller)
                }
                return
            }
        }
    }

    override fun E(adForm: AdForm, error: RenderError) {
        when (mode) {
            0 -> {
                super.E(adForm, error)
                controller.notifyError(error)
                controller.container().remove(adForm)
                return
            }
            else -> {
                super.E(adForm, error)
                controller.scheduleRetry(adForm, controller.retryInterval)
                return
            }
        }
    }

    override fun F(adForm: AdForm, error: RenderError) {
        when (mode) {
            0 -> {
                super.F(adForm, error)
                controller.notifyError(error)
                controller.container().remove(adForm)
                return
            }
            else -> {
                super.F(adForm, error)
                controller.scheduleRetry(adForm, controller.retryInterval)
                return
            }
        }
    }

    override fun x(adForm: AdForm) {
        when (mode) {
            0 -> {
                // Only mode 0 removes the form from the container here; other modes do nothing
                // beyond the superclass call.
                super.x(adForm)
                controller.container().remove(adForm)
                return
            }
            else -> {
                super.x(adForm)
                return
            }
        }
    }
}
