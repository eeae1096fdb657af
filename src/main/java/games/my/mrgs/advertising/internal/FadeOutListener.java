/*
 * Hides the fragment's video overlay when the animator it listens to ends, so the faded overlay
 * becomes GONE and no longer takes layout space.
 */
package games.my.mrgs.advertising.internal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

public final class FadeOutListener extends AnimatorListenerAdapter {
    public final BackgroundAdsFragment fragment;

    public FadeOutListener(@NonNull BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.videoOverlay.setVisibility(View.GONE);
    }
}
