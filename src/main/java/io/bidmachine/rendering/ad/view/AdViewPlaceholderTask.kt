/*
 * Shows or removes a placeholder over an AdView as a scheduled callback whose failures are logged.
 * The argument order of the public constructors picks the action.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.iab.utils.IabViewUtils
import io.bidmachine.rendering.internal.ElementCallback
import io.bidmachine.rendering.internal.view.PlaceholderView
import io.bidmachine.util.StorageUtils
import logging.ErrorLogger
import scheduling.TaskScheduler

class AdViewPlaceholderTask private constructor(
    val container: AdView,
    val placeholder: PlaceholderView,
    val kind: Int,
) : ElementCallback {

    /**
     * Container first means kind 0, remove.
     */
    constructor(container: AdView, placeholder: PlaceholderView) : this(container, placeholder, 0)

    /**
     * Placeholder first means kind 1, show.
     */
    constructor(placeholder: PlaceholderView, container: AdView) : this(container, placeholder, 1)

    override fun onFailure(e: Throwable) {
        ErrorLogger.error(e)
    }

    override fun run() {
        TaskScheduler.submit(this)
    }

    override fun perform() {
        when (kind) {
            0 -> container.removeView(placeholder)
            else -> {
                // Nothing happens when the placeholder is already in this container, so it is
                // never added or shown twice. Otherwise it is detached, added with default params
                // and raised above the content.
                if (placeholder.parent !== container) {
                    IabViewUtils.detach(placeholder)
                    container.addView(placeholder, StorageUtils.defaultLayoutParams())
                    placeholder.bringToFront()
                    placeholder.renderer.show()
                }
            }
        }
    }
}
