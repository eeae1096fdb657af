/*
 * Bundles the animation host with an optional controller provider for animation code, plus a
 * shared trigger list.
 */
package io.bidmachine.rendering.internal.animation

import animation.AnimationHost
import io.bidmachine.rendering.internal.controller.ControllerProvider
import io.bidmachine.rendering.model.AnimationTrigger

internal class AnimationParams(
    val animationController: AnimationHost,
    val controller: ControllerProvider?
) {

    companion object {
        @JvmField
        val clickTriggers = listOf(AnimationTrigger.OnClick)
    }
}
