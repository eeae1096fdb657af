/*
 * Animates the video ad's close-button countdown every 16 ms (1000 / 60 in integer math). Unless
 * the controller is stopped, each tick shows the remaining whole seconds plus one and sets the
 * progress bar. On finish, the controller shows the close button.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.os.CountDownTimer;

import games.my.mrgs.advertising.internal.BackgroundAdsFragment;

import java.util.concurrent.TimeUnit;

public final class VideoCountDownTimer extends CountDownTimer {

    public final VideoAdsController controller;

    public VideoCountDownTimer(VideoAdsController controller, long timeout) {
        super(timeout, TimeUnit.MILLISECONDS.toMillis(1000 / 60));
        this.controller = controller;
    }

    @Override
    public void onFinish() {
        controller.showCloseButton();
    }

    @Override
    public void onTick(long remaining) {
        if (!controller.stopped) {
            final long seconds = TimeUnit.MILLISECONDS.toSeconds(remaining);
            // Unlike the banner timer, this value falls as time runs out: a duration of 10 with
            // 2500 ms left gives 25.
            final int progress = (int) ((float) remaining / TimeUnit.SECONDS.toMillis(controller.duration) * 100.0F);
            controller.finished = false;
            final String text = "" + (seconds + 1L);
            BackgroundAdsFragment view = controller.viewRef.get();
            if (view != null) {
                view.closeButton.setText(text);
            }
            view = controller.viewRef.get();
            if (view != null) {
                view.closeProgress.setProgress(progress);
            }
        }
    }

}
