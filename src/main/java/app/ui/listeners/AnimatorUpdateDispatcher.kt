/*
 * Applies each animation frame's value to one of four targets picked by the constructor's kind,
 * casting target to the type that kind needs; kinds 0 and 2 write the animated Float into a view's
 * alpha or a time bar's F.
 */
package app.ui.listeners

import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import com.google.android.exoplayer2.ui.DefaultTimeBar

/**
 * Animator update listener that applies the animated value to [target], choosing the action by [kind].
 */
class AnimatorUpdateDispatcher(@JvmField val target: Any, @JvmField val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Any kind other than 0 to 2 scales the Float to the 0 to 255 Drawable alpha range, adding
        // 0.5 before truncation so it rounds: 0.5 gives 128 and 1.0 gives 255.
        when (kind) {
            0 -> {
                val anim = target as TimestampHolder
                anim.animatedView.alpha = animation.animatedValue as Float
            }
            1 -> DefaultTimeBar.a(target as DefaultTimeBar, animation)
            2 -> {
                val timeBar = target as io.bidmachine.media3.ui.d_2
                timeBar.F = animation.animatedValue as Float
                timeBar.invalidate(timeBar.a)
            }
            else -> (target as Drawable).alpha =
                (255f * (animation.animatedValue as Float) + 0.5f).toInt()
        }
    }
}
