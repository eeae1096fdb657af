/*
 * Forwards every window-insets pass on a view to the activity's applyCutoutInsets and returns the
 * same insets object it received.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;
import android.view.WindowInsets;

public final class ActivityInsetsListener implements View.OnApplyWindowInsetsListener {

    public final MRGSAdvertisingActivity activity;

    public ActivityInsetsListener(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        activity.applyCutoutInsets(activity, v, insets);
        return insets;
    }
}
