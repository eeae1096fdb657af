/*
 * Gives an AdView's listener a RenderError: kind 0 reports it, and any other kind reports it as
 * dismissed.
 */
package io.bidmachine.rendering.ad.view

import io.bidmachine.rendering.model.RenderError

class AdViewErrorTask(
    val owner: AdView,
    val error: RenderError,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.adListener?.onError(owner, error)
            else -> owner.adListener?.onErrorDismissed(owner, error)
        }
    }
}
