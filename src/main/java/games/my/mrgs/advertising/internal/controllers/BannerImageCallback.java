/*
 * Receives the decoded banner drawable and shows it in the playable ad fragment's image view,
 * making that view visible.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import games.my.mrgs.advertising.internal.PlayableAdsFragment;
import games.my.mrgs.utils.ResultCallback;
import games.my.mrgs.utils.optional.Optional;

public final class BannerImageCallback implements ResultCallback<BitmapDrawable> {

    public final PlayableAdsController controller;

    public BannerImageCallback(PlayableAdsController controller) {
        this.controller = controller;
    }

    @Override
    public void onResult(Optional<BitmapDrawable> result) {
        // An empty result or a fragment that is gone leaves the image view untouched, so it keeps
        // whatever visibility it already had.
        if (result.isPresent()) {
            final PlayableAdsFragment view = controller.fragmentRef.get();
            if (result.isPresent() && view != null) {
                final Drawable drawable = result.get();
                view.image.setImageDrawable(drawable);
                view.image.setVisibility(View.VISIBLE);
            }
        }
    }

}
