/*
 * Reports one AdView event to its adListener by kind: 0 loaded, 1 shown, 2 clicked, 3 closed, 4
 * rendered, 5 ready, and anything else expired.
 */
package io.bidmachine.rendering.ad.view

class AdViewTask(
    val owner: AdView,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> owner.adListener?.onLoaded(owner)
            1 -> owner.adListener?.onShown(owner)
            2 -> owner.adListener?.onClicked(owner)
            3 -> owner.adListener?.onClosed(owner)
            4 -> owner.adListener?.onRendered(owner)
            5 -> owner.adListener?.onReady(owner)
            else -> owner.adListener?.onAdExpired(owner)
        }
    }
}
