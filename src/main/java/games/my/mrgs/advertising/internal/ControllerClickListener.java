/*
 * Opens the campaign's store link through the fragment's controller whenever the image view is
 * clicked, with no timing or clickable check.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;

public final class ControllerClickListener implements View.OnClickListener {

    public ControllerClickListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    public final BackgroundAdsFragment fragment;

    @Override
    public final void onClick(View v) {
        fragment.controller.openStoreLink();
    }
}
