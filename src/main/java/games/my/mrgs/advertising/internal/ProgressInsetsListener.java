/*
 * Sends the close-progress indicator's window insets to the same cutout routine as the close
 * button, so both move by the same right and top safe insets. It then returns the insets object it
 * received.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

public final class ProgressInsetsListener implements View.OnApplyWindowInsetsListener {
    public final PlayableAdsFragment fragment;

    public ProgressInsetsListener(PlayableAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        PlayableAdsFragment.applyDisplayCutoutInsets(fragment, view, windowInsets);
        return windowInsets;
    }
}
