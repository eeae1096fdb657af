/*
 * Toggles the music stream between silent and its saved level from the fragment's mute button. The
 * muted state is read from the live stream volume being 0, not from a stored flag, so a volume set
 * to 0 outside the advert also counts as muted. The button icon is updated through the
 * controller's viewRef, and that update is skipped when viewRef yields null.
 */
package games.my.mrgs.advertising.internal;

import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.view.View;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

public final class FragmentMuteClickListener implements View.OnClickListener {

    public final BackgroundAdsFragment fragment;

    public FragmentMuteClickListener(BackgroundAdsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        boolean muted = fragment.controller.audioManager != null
                && fragment.controller.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        if (muted) {
            if (fragment.controller.audioManager != null
                    && fragment.controller.savedVolume > 0) {
                fragment.controller.audioManager
                        .setStreamVolume(AudioManager.STREAM_MUSIC,
                                fragment.controller.savedVolume, 0);
            }
            BackgroundAdsFragment localFragment =
                    fragment.controller.viewRef.get();
            if (localFragment != null) {
                Drawable icon = VectorDrawableCompat
                        .create(localFragment.getResources(),
                                R.drawable.ic_banner_sound_on, null);
                localFragment.muteButton.setImageDrawable(icon);
            }
        } else {
            if (fragment.controller.audioManager != null) {
                // The level is saved before the stream is zeroed so the next click can restore it;
                // flags 0 keep the system volume panel hidden.
                fragment.controller.savedVolume = fragment.controller.audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                fragment.controller.audioManager
                        .setStreamVolume(AudioManager.STREAM_MUSIC,
                                0, 0);
            }
            BackgroundAdsFragment localFragment =
                    fragment.controller.viewRef.get();
            if (localFragment != null) {
                Drawable icon = VectorDrawableCompat
                        .create(localFragment.getResources(),
                                R.drawable.ic_banner_sound_off, null);
                localFragment.muteButton.setImageDrawable(icon);
            }
        }
    }
}
