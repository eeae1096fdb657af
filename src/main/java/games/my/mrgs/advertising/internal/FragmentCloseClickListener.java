/*
 * Closes the advert through the controller with close(false) when the close button is clicked, but
 * only after the controller reports finished; earlier clicks do nothing.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;

public final class FragmentCloseClickListener implements View.OnClickListener {

    public final BackgroundAdsFragment fragment;

    public FragmentCloseClickListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.controller.finished) {
            fragment.controller.close(false);
        }
    }
}
