/*
 * Relays full-screen ad lifecycle events to the ad's listener. run hands the callback to
 * TaskScheduler, which later calls perform, and onFailure logs any failure.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.internal.ElementCallback
import logging.ErrorLogger
import scheduling.TaskScheduler

class FullScreenCallback(
    val owner: FullScreenAd,
    val kind: Int,
) : ElementCallback {
    override fun onFailure(e: Throwable) {
        ErrorLogger.error(e)
    }

    override fun run() {
        TaskScheduler.submit(this)
    }

    override fun perform() {
        // Kind selects the event: 0 shown, 1 loaded, 2 clicked, 3 dismissed, 4 closed, 5
        // completed, and any other value means expired.
        when (kind) {
            0 -> owner.listener?.onShown(owner)
            1 -> owner.listener?.onLoaded(owner)
            2 -> owner.listener?.onClicked(owner)
            3 -> owner.listener?.onDismissed(owner)
            4 -> owner.listener?.onClosed(owner)
            5 -> owner.listener?.onCompleted(owner)
            else -> owner.listener?.onAdExpired(owner)
        }
    }
}
