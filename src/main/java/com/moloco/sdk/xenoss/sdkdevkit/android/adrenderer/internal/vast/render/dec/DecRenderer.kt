/*
 * Builds what a DEC ad needs from its DecData. That includes a SettingsData from its duration and
 * close, CTA and skip settings, a TokenRenderer fed from the optional TrackingData, and
 * DecTrackers built from the impression, click and close URLs plus fresh button and VAST trackers.
 * Button render and unrender events go to the button tracker, and progress comes from a
 * ProgressTimer sharing the renderer's main-thread scope. destroy cancels that scope before
 * destroying the token renderer.
 */
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.dec

import android.content.Context

import com.moloco.sdk.internal.services.bidtoken.TokenRenderer
import com.moloco.sdk.internal.services.events.UserEventBuilderService
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.AdComponent
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.DecData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ExternalLinkHandler
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.SettingsData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.createButtonTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.createVastTracker
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.TrackingData
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.companion.ProgressTimer
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceRequest
import com.moloco.sdk.xenoss.sdkdevkit.android.core.services.ServiceResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

import tracking.DecTrackers

/**
 * Renderer for DEC ad.
 */
internal class DecRenderer(
    decData: DecData,
    trackingData: TrackingData?,
    progressInterval: Int,
    context: Context,
    customUserEventBuilderService: UserEventBuilderService,
    externalLinkHandler: ExternalLinkHandler,
) : DecRendererContract, AdComponent {
    internal val decData: DecData
    private val externalLinkHandler: ExternalLinkHandler
    private val scope = CoroutineScope(Dispatchers.Main)
    private val progressTimer = ProgressTimer(progressInterval, scope)
    private val clickEvents = MutableSharedFlow<Unit>()
    override val clickEventFlow = clickEvents
    override val sessionId: String = decData.sessionId
    private val trackingConfig: DecTrackers
    val settings = SettingsData(
        decData.duration,
        decData.closeSettings,
        decData.ctaSettings,
        decData.skipSettings,
    )
    /**
     * Every TrackingData field is read through a safe call, so a null trackingData passes null for
     * all four values instead of failing.
     */
    val renderer = TokenRenderer(
        trackingData?.resource,
        trackingData?.width,
        trackingData?.height,
        trackingData?.url,
        scope,
        context,
        customUserEventBuilderService,
        externalLinkHandler,
        null,
        null,
    )

    /**
     * Property initializers and this block run in declaration order. So settings and renderer
     * above are built from the constructor parameter before the decData property is assigned here.
     * Code added above this block must not read the properties assigned in it.
     */
    init {
        this.decData = decData
        this.externalLinkHandler = externalLinkHandler

        trackingConfig = createTrackingConfig(customUserEventBuilderService, decData)
    }

    /**
     * Exposes the progress of the [ProgressTimer].
     */
    override fun progressFlow(): StateFlow<*> = progressTimer.progress

    /**
     * Destroy the [DecRenderer].
     */
    override fun destroy() {
        // Cancelling first stops any work launched in the shared scope, by this class, the timer
        // or the token renderer that was handed the scope, before the token renderer is torn down.
        scope.cancel()
        renderer.destroy()
    }

    /**
     * Resets the [ProgressTimer].
     */
    override fun reset() {
        progressTimer.reset()
    }

    /**
     * Handle updates to button state in relation to the DEC ad.
     */
    override fun onButtonRendered(button: ServiceRequest) {
        trackingConfig.buttonTracker.onButtonRendered(button)
    }

    /**
     * Handle the removal of a button type in relation to the DEC ad.
     */
    override fun onButtonUnRendered(buttonType: ServiceResponse) {
        trackingConfig.buttonTracker.onButtonUnRendered(buttonType)
    }

    /**
     * Each optional single URL becomes a one-element list, or an empty list when null. An
     * impressionTrackingUrl of u gives listOf(u) and a null one gives an empty list, so
     * DecTrackers always receives non-null lists.
     */
    private fun createTrackingConfig(
        customUserEventBuilderService: UserEventBuilderService,
        decData: DecData,
    ) = DecTrackers(
        customUserEventBuilderService,
        decData.impressionTrackingUrl?.let { listOf(it) }.orEmpty(),
        decData.clickTrackingUrl?.let { listOf(it) }.orEmpty(),
        decData.closeTrackingUrl?.let { listOf(it) }.orEmpty(),
        createButtonTracker(),
        createVastTracker(),
    )
}
