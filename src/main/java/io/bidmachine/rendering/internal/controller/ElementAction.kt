/*
 * Applies a release, pause or resume to an AdForm as an ElementCallback. run goes through
 * TaskScheduler.runSafely, and errors reported to onError are logged.
 */
package io.bidmachine.rendering.internal.controller

import io.bidmachine.rendering.internal.ElementCallback
import io.bidmachine.rendering.internal.adform.AdForm
import logging.ErrorLogger
import scheduling.TaskScheduler

class ElementAction(
    val element: AdForm,
    val mode: Int,
) : ElementCallback {

    override fun onError(error: Throwable) {
        ErrorLogger.logException(error)
    }

    override fun run() {
        TaskScheduler.runSafely(this)
    }

    override fun perform() {
        // Mode 0 releases, mode 1 pauses, and any other value resumes.
        when (mode) {
            0 -> element.release()
            1 -> element.pause()
            else -> element.resume()
        }
    }
}
