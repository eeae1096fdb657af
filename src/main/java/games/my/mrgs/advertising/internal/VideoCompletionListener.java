/*
 * Finishes a video ad when its MediaPlayer completes: it marks the controller stopped, shows the
 * end card and fades out the video overlay when a bitmap is present, and always shows the close
 * button. It resets the playback state so a later prepare starts from position 0.
 */
package games.my.mrgs.advertising.internal;

import android.media.MediaPlayer;
import android.view.View;

import androidx.annotation.NonNull;

import games.my.mrgs.advertising.internal.controllers.VideoAdsController;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    public final BackgroundAdsFragment fragment;

    public VideoCompletionListener(BackgroundAdsFragment backgroundAdsFragment) {
        this.fragment = backgroundAdsFragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        @NonNull VideoAdsController controller = fragment.controller;
        // stopped keeps VideoPreparedListener from starting the video timer on a later prepare.
        controller.stopped = true;
        if(controller.bitmap.isPresent()){
            BackgroundAdsFragment fragment = controller.viewRef.get();
            if (fragment != null) {
                fragment.progressBar.setVisibility(View.INVISIBLE);
            }

            fragment = controller.viewRef.get();
            if (fragment != null && controller.bitmap.isPresent()) {
                fragment.endCard.setVisibility(View.VISIBLE);
            }
            fragment = controller.viewRef.get();
            if(fragment != null){
                // A 20 ms fade to alpha 0; FadeOutListener then sets the overlay to GONE.
                fragment.videoOverlay.animate()
                        .alpha(0f)
                        .setDuration(20L)
                        .setListener(new FadeOutListener(fragment));
            }
        }

        BackgroundAdsFragment fragment = controller.viewRef.get();
        if (fragment != null) {
            fragment.closeButton.setVisibility(View.VISIBLE);
        }

        controller.showCloseButton();

        // Dropping the player and zeroing lastPosition makes the next onPrepared seek to the
        // start.
        controller.mediaPlayer = null;
        controller.lastPosition = 0;
    }
}
