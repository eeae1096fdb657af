/*
 * Sets up playback when a video ad's MediaPlayer is prepared. It stores the player on the
 * controller, seeks to the saved position, fixes the duration in whole seconds once, and starts
 * the video timer from the remaining or full time unless playback is finished or stopped. It then
 * starts the countdown timer if one exists.
 */
package games.my.mrgs.advertising.internal;

import android.media.MediaPlayer;
import android.view.View;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.internal.controllers.VideoAdsController;
import games.my.mrgs.advertising.internal.controllers.VideoCountDownTimer;

import java.util.concurrent.TimeUnit;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final BackgroundAdsFragment fragment;

    public VideoPreparedListener(BackgroundAdsFragment backgroundAdsFragment) {
        this.fragment = backgroundAdsFragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        @NonNull VideoAdsController controller = fragment.controller;
        controller.mediaPlayer = mp;
        // The controller is told when the seek below completes.
        controller.mediaPlayer.setOnSeekCompleteListener(controller);

        try {
            if (controller.mediaPlayer != null) {
                // A failed seek is only logged, and setup carries on from wherever the player is.
                controller.mediaPlayer.seekTo(controller.lastPosition);
            }
        } catch (Exception e) {
            MRGSLog.vp("seekTo: " + e.getMessage());
        }

        BackgroundAdsFragment fragment = controller.viewRef.get();
        if (fragment != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
        }

        if (controller.duration == 0) {
            // Rounded up to whole seconds and set only while still 0. Example: 10200 ms gives
            // 10.2, which becomes 11.
            controller.duration = (int) Math.ceil(mp.getDuration() / 1000f);
        }

        if(!controller.finished && !controller.stopped) {
            int time = controller.duration;
            if (time > 0) {
                // A saved secondsLeft wins over the full duration. Example: duration 11 and
                // secondsLeft 4 give a 4000 ms timer.
                if (controller.secondsLeft > 0) {
                    time = controller.secondsLeft;
                }
                // The timer is created only once, so on later prepares the existing timer is
                // restarted and the time worked out here is not used.
                if (controller.videoTimer == null) {
                    controller.videoTimer = new VideoCountDownTimer(controller, TimeUnit.SECONDS.toMillis(time));
                }

                fragment = controller.viewRef.get();
                if (fragment != null) {
                    fragment.closeButton.setVisibility(View.VISIBLE);
                }
                controller.videoTimer.start();
            }
        }

        if (controller.countdownTimer != null) {
            controller.countdownTimer.start();
        }
    }
}
