/*
 * Sends the close button's window insets to the fragment's shared cutout routine, which moves the
 * view clear of a display cutout. It then returns the insets object it received.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final PlayableAdsFragment fragment;

    public CutoutInsetsListener(PlayableAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        PlayableAdsFragment.applyDisplayCutoutInsets(fragment, view, windowInsets);
        return windowInsets;
    }
}
