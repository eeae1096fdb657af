/*
 * Toggles sound on the advertising activity and uses the activity's paused field as the muted
 * state. A click while it is set hands over to restoreVolume; otherwise it sets the field, swaps
 * the button to the sound-off icon and silences the music stream.
 */
package games.my.mrgs.advertising.internal;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

public final class ActivityMuteClickListener implements View.OnClickListener {

    public ActivityMuteClickListener(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    public final MRGSAdvertisingActivity activity;

    @Override
    public final void onClick(View v) {
        if (activity.paused) {
            activity.restoreVolume();
        } else {
            activity.paused = true;
            if (activity.muteButton != null) {
                Drawable icon = VectorDrawableCompat
                        .create(activity.getResources(),
                                R.drawable.ic_banner_sound_off, null);
                activity.muteButton.setImageDrawable(icon);
            }
            if (activity.audioManager != null) {
                // The current music volume is saved before the stream is zeroed so it can be
                // restored later; flags 0 change the volume without showing the system volume
                // panel.
                activity.savedVolume = activity.audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                activity.audioManager
                        .setStreamVolume(AudioManager.STREAM_MUSIC,
                                0, 0);
            }
        }
    }
}
