/*
 * Runs the close-button countdown for a playable ad. Each tick writes the remaining whole seconds
 * into the shared PlayableAdsController and updates the fragment's label and progress bar. On
 * finish it marks the controller finished and swaps the label for a close icon.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.os.CountDownTimer;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.advertising.internal.PlayableAdsFragment;

import java.util.concurrent.TimeUnit;

public final class BannerCountDownTimer extends CountDownTimer {

    public final PlayableAdsController controller;

    public BannerCountDownTimer(PlayableAdsController controller, long timeout) {
        // The tick interval is 1000 / 60 in integer math, i.e. 16 ms, so the label and bar refresh
        // many times per second.
        super(timeout, TimeUnit.MILLISECONDS.toMillis(1000 / 60));
        this.controller = controller;
    }

    @Override
    public void onFinish() {
        controller.finished = true;
        final PlayableAdsFragment view = controller.fragmentRef.get();
        if (view != null) {
            final VectorDrawableCompat drawable = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_banner_close, null);
            view.closeButton.setText("");
            view.closeButton.setBackground(drawable);
            view.closeProgress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTick(long remaining) {
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining);
        controller.secondsLeft = (int) seconds;
        // progress grows from 0 to 100 as the countdown runs out
        final int progress = 100 - (int) ((float) remaining / TimeUnit.SECONDS.toMillis(controller.duration) * 100.0F);
        controller.finished = false;
        // Adding one keeps the label from showing 0 while time remains: 2500 ms truncates to 2
        // seconds and displays "3".
        final String text = "" + (seconds + 1L);
        PlayableAdsFragment view = controller.fragmentRef.get();
        if (view != null) {
            view.closeButton.setText(text);
        }
        view = controller.fragmentRef.get();
        if (view != null) {
            view.closeProgress.setProgress(progress);
        }
    }

}
