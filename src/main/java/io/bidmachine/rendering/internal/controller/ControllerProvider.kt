/*
 * Acts as a zero-argument function whose kind selects what it returns for an AdController2. Kind 0
 * returns a new AdFormView built from the application context and rendering store. Kind 1 returns
 * the container view's id, or null when there is no view. Kind 2 returns a VolumeEventBridge on
 * the "system" event callback. Any other kind returns an AdRepository built from SdkInfoProvider,
 * the current state and the state controller's dispatcher provider.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.AdRenderingStore
import io.bidmachine.rendering.internal.adform.AdFormView
import io.bidmachine.rendering.internal.repository.AdRepository
import kotlin.jvm.internal.Lambda

class ControllerProvider(val controller: AdController2, val kind: Int) :
    Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        when (kind) {
            0 -> return AdFormView(
                controller.applicationContext,
                controller.renderingStore.value as AdRenderingStore?
            )
            1 -> return controller.container().view?.id
            2 -> return VolumeEventBridge(
                controller,
                controller.createEventCallback("system")
            )
            else -> return controller.stateController.currentState().let {
                AdRepository(SdkInfoProvider,
                    it, controller.stateController.dispatcherProvider
                )
            }
        }
    }
}
