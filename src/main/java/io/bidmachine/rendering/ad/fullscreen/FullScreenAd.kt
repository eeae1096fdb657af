/*
 * Holds a full-screen ad's state tracker, its AdView built on the application context, and the
 * optional listener that callback tasks notify.
 */
package io.bidmachine.rendering.ad.fullscreen

import android.content.Context
import callbacks.StateHolder
import io.bidmachine.rendering.ad.view.AdView
import io.bidmachine.rendering.internal.state.StateTracker
import io.bidmachine.rendering.model.AdConfig

class FullScreenAd(context: Context, adParams: AdConfig) {
    val state = StateTracker("FullScreenAd")
    val adView: AdView = AdView(context.applicationContext, adParams)

    var listener: StateHolder? = null
}
