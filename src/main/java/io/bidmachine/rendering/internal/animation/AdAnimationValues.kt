/*
 * Holds a view's alpha and X/Y translation as a value with data-class equality.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View

internal data class AdAnimationValues(
    val alpha: Float,
    val translationX: Float,
    val translationY: Float
) {

    /**
     * Reads the view's current values once; later changes to the view are not reflected.
     */
    constructor(view: View) : this(
        view.alpha,
        view.translationX,
        view.translationY
    )
}
