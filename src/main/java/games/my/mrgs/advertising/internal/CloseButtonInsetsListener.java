/*
 * Applies the fragment's cutout margins to the close button on each insets pass and returns the
 * insets it received; the tag check in applyCutoutInsets keeps repeat passes from adding margins
 * again.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

public final class CloseButtonInsetsListener implements View.OnApplyWindowInsetsListener {

    public final BackgroundAdsFragment fragment;

    public CloseButtonInsetsListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        BackgroundAdsFragment.applyCutoutInsets(fragment, v, insets);
        return insets;
    }
}
