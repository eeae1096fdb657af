/*
 * Handles a companion ad's clicks and tracking. It builds CompanionTrackers from the ad's
 * click-tracking URLs and tracking events plus fresh button and VAST trackers, and forwards button
 * render and unrender events to the button tracker. On a click it records the click, opens the
 * click-through URL and emits ClickedState to clickEventFlow. All coroutines run in one
 * main-thread scope that destroy cancels, and destroy also resets the exposed state flow to null.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion

import android.content.Context

import com.moloco.sdk.internal.services.events.UserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdComponent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.createButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.utils.ButtonStateUtils
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.createVastTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.CompanionAd
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastRenderer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ButtonPosition
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceRequest
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import tracking.CompanionTrackers

import y0.b_2

/**
 * The renderer for a Companion Ad.
 */
internal class CompanionRenderer(
    private val companion: CompanionAd,
    progressInterval: Int,
    private val context: Context,
    private val customUserEventBuilderService: UserEventBuilderService,
    private val externalLinkHandler: ExternalLinkHandler,
    private val isEnabled: Boolean,
) : CompanionRendererContract, AdComponent {
    /**
     * Every coroutine this renderer launches runs on the main dispatcher in this single scope, so
     * one cancel in destroy stops them all together.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * The timer is handed the same scope, so anything it launches there ends when destroy cancels
     * the scope.
     */
    private val progressTimer = ProgressTimer(progressInterval, scope)

    private val trackers: CompanionTrackers = CompanionTrackers(
        companion.clickTrackingUrls,
        customUserEventBuilderService,
        companion.trackingEvents,
        createButtonTracker(),
        createVastTracker(),
    )
    private var renderer: VastRenderer? = null
    private var position: ButtonPosition = ButtonStateUtils.toPosition(b_2.c)
    /**
     * With no replay or buffer, emit suspends until current collectors take the value, and a click
     * emitted while nothing collects is lost.
     */
    private val clickEvents = MutableSharedFlow<CompanionState>()
    override val clickEventFlow = clickEvents

    /**
     * True exactly when there is a click-through URL, which is the same condition handleClick
     * needs before it does anything.
     */
    override val hasEndCard = companion.clickThroughUrl != null

    override val state = MutableStateFlow(renderer?.state)
    override val stateFlow = state


    init {
        // Publish the current renderer state
        scope.launch { state.value = renderer?.state }
    }

    /**
     * Exposes the progress of the [ProgressTimer].
     */
    override fun progressFlow(): StateFlow<*> = progressTimer.progress

    /**
     * Destroy the renderer and cancel its coroutines.
     */
    override fun destroy() {
        // The scope is cancelled first so no launched coroutine can write state or emit after
        // teardown. Later launchRendering calls then return already-cancelled jobs that emit
        // nothing.
        scope.cancel()
        renderer?.destroy()
        renderer = null
        state.value = null
    }

    /**
     * Handle clicks on the companion.
     */
    fun handleClick(position: ButtonPosition) {
        // Without a click-through URL the click is ignored entirely: nothing is tracked, opened or
        // emitted.
        val destinationUrl = companion.clickThroughUrl ?: return

        // The click is tracked and the link opened before ClickedState is emitted. The emission
        // runs in a launched coroutine, so this method returns without waiting for collectors.
        trackers.trackClick(position)
        externalLinkHandler.open(destinationUrl)
        launchRendering(ClickedState)
    }


    /**
     * Resets the [ProgressTimer].
     */
    override fun reset() {
        progressTimer.reset()
    }

    /**
     * Handle updates to button state in relation to the companion ad.
     */
    override fun onButtonRendered(button: ServiceRequest) {
        trackers.buttonTracker.onButtonRendered(button)
    }

    /**
     * Handle the removal of a button type in relation to the companion ad.
     */
    override fun onButtonUnRendered(buttonType: ServiceResponse) {
        trackers.buttonTracker.onButtonUnRendered(buttonType)
    }

    /**
     * Launches a new coroutine that emits the given [CompanionState] to [clickEventFlow].
     *
     * @param vastState The state of the companion ad to emit.
     */
    fun launchRendering(vastState: CompanionState): Job =
        scope.launch {
            clickEvents.emit(vastState)
        }
}
