/*
 * Delivers a RenderError for a full-screen ad to its listener through the same
 * schedule-then-perform path, logging failures.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.internal.ElementCallback
import io.bidmachine.rendering.model.RenderError
import logging.ErrorLogger
import scheduling.TaskScheduler

class FullScreenErrorCallback(
    val owner: FullScreenAd,
    val error: RenderError,
    val kind: Int,
) : ElementCallback {
    override fun onFailure(e: Throwable) {
        ErrorLogger.error(e)
    }

    override fun run() {
        TaskScheduler.submit(this)
    }

    override fun perform() {
        // Kind 0 reports the error, and every other value reports it as dismissed.
        when (kind) {
            0 -> owner.listener?.onError(owner, error)
            else -> owner.listener?.onErrorDismissed(owner, error)
        }
    }
}
