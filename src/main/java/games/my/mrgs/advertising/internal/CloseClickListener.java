/*
 * Closes the playable ad when its close button is tapped, but only once the controller marks it
 * finished; earlier taps do nothing.
 */
package games.my.mrgs.advertising.internal;

import android.view.View;

public final class CloseClickListener implements View.OnClickListener {
    public final PlayableAdsFragment fragment;

    public CloseClickListener(PlayableAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (this.fragment.controller.finished) {
            this.fragment.controller.closeAd(false);
        }
    }
}
