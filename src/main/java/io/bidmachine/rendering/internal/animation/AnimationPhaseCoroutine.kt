/*
 * Runs the appear and dismiss phase animations for the view found through the display context.
 * Both suspend while findView runs in the coroutine context taken from the rendering store's
 * renderView. If no view is found, both do nothing. Appear builds an AdPhaseAnimator and passes it
 * to the host. Dismiss cancels the animator registered under the view's id, if one exists.
 */
package io.bidmachine.rendering.internal.animation

import animation.AnimationHost
import io.bidmachine.CallbackDispatcher
import io.bidmachine.displays.mapper.AdMapper
import io.bidmachine.rendering.internal.AdDisplayContext
import io.bidmachine.rendering.internal.AdRenderingStore
import io.bidmachine.rendering.model.AnimationType
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.withContext
import app.adapter.TaggedHolder

internal class AnimationPhaseCoroutine(
    private val animator: AnimationHost,
    private val context: AdDisplayContext
) {

    suspend fun appear() {
        // The store is cast to AdRenderingStore so that its renderView value can serve as the
        // context for the lookup.
        withContext((animator.renderingStore as AdRenderingStore).renderView.value) { context.findView() }
            ?.let {
                val params = context.params
                val logger = TaggedHolder("AdPhaseAnimator")
                val attributes = params.attributes
                val dispatcher = CallbackDispatcher(params)
                // Each call builds a fresh animator with its own logger, attribute mapper and
                // callback dispatcher, then requests the Appear type with true.
                animator.animate(
                    it,
                    AdPhaseAnimator(logger, AdMapper(attributes), dispatcher),
                    AnimationType.Appear,
                    true
                )
            }
    }

    suspend fun dismiss() {
        // The entry is removed before cancel. ConcurrentHashMap.remove is atomic, so only one
        // caller gets a given animator. A missing entry yields null and skips cancel.
        withContext((animator.renderingStore as AdRenderingStore).renderView.value) { context.findView() }
            ?.let { (animator.dismissCallbacks as ConcurrentHashMap<Int, AdPhaseAnimator>).remove(it.id) }
            ?.cancel()
    }
}
