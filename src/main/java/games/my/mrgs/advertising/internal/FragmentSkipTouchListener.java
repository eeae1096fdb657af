/*
 * Touch handler on the fragment's video. A press opens the store link once clickableTime has
 * passed and the controller is clickable, then clears clickable so further presses do nothing
 * until onResume sets it again.
 */
package games.my.mrgs.advertising.internal;

import android.view.MotionEvent;
import android.view.View;

import games.my.mrgs.advertising.internal.controllers.VideoAdsController;

public final class FragmentSkipTouchListener implements View.OnTouchListener {

    public final BackgroundAdsFragment fragment;

    public FragmentSkipTouchListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                VideoAdsController controller = fragment.controller;
                if (System.currentTimeMillis() >= controller.clickableTime && controller.clickable) {
                    controller.openStoreLink();
                    controller.clickable = false;
                }
                // Every press is consumed, even an ignored one; other actions return false.
                return true;
            default:
                return false;
        }
    }
}
