/*
 * Forwards each window-insets pass to the activity's applyCutoutInsets and returns the same insets
 * object it was given.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

public final class WindowInsetsListener2 implements View.OnApplyWindowInsetsListener {
    public final MRGSAdvertisingActivity activity;

    public WindowInsetsListener2(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        activity.applyCutoutInsets(activity, v, insets);
        return insets;
    }
}
