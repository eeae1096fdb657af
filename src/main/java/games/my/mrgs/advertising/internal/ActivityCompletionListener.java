/*
 * Reacts to the end of playback on the advertising activity by marking the video as no longer
 * shown and revealing the close button. If there is an image, the video and mute button are
 * hidden, the image is shown and the close button is anchored to it; otherwise the close button is
 * anchored to the video.
 */
package games.my.mrgs.advertising.internal;

import android.media.MediaPlayer;
import android.view.View;

public final class ActivityCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MRGSAdvertisingActivity activity;

    public ActivityCompletionListener(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.videoShown = false;
        if (activity.imageView != null) {
            activity.videoView.setVisibility(View.GONE);
            activity.muteButton.setVisibility(View.GONE);
            activity.imageView.setVisibility(View.VISIBLE);
            activity.positionCloseButton(activity.imageView, activity.closeButton);
        } else {
            activity.positionCloseButton(activity.videoView, activity.closeButton);
        }
        activity.closeButton.setVisibility(View.VISIBLE);
    }
}
