/*
 * Holds the state of a video ad shown in a BackgroundAdsFragment, along with the actions its UI
 * triggers. The constructor parses the campaign from the fragment arguments and derives the watch
 * target, close delay, expiry and store URL. Timers then count down the watch target, reporting a
 * completed watch through the tracker, and the close delay, revealing the close button. close()
 * restores the saved music volume, resets the mute icon, dismisses the fragment, reports the
 * playback position as an uncompleted watch and broadcasts the result. The public fields are
 * written by the timer callbacks here and by VideoCountDownTimer.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.AdsCampaignTracker;
import games.my.mrgs.advertising.internal.BackgroundAdsFragment;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class VideoAdsController implements MediaPlayer.OnSeekCompleteListener {

    /**
     * Together with savedVolume, lets close() put the music stream back to its earlier level; a
     * savedVolume of 0 means nothing is restored.
     */
    public AudioManager audioManager;
    public int savedVolume = 0;
    /**
     * Fallback position used when asking the media player for its position throws.
     */
    public int lastPosition = 0;
    /**
     * While true, VideoCountDownTimer skips its label and progress updates.
     */
    public boolean stopped;

    public Optional<BitmapDrawable> bitmap = (Optional<BitmapDrawable>) Optional.EMPTY;
    public WeakReference<BackgroundAdsFragment> viewRef;

    public MRGSAdvertisingCampaign campaign;
    public AdsCampaignTracker tracker;

    public Optional<String> payload = (Optional<String>) Optional.EMPTY;

    public long expireTimeMillis;
    public String storeUrl;

    /**
     * Campaign duration in seconds; VideoCountDownTimer divides by it, converted to milliseconds,
     * to scale the progress bar.
     */
    public int duration;
    public int secondsLeft;

    public VideoCountDownTimer videoTimer;
    public CountDownTimer countdownTimer;

    /**
     * Seconds still to watch before the ad counts as completed; set from duration times
     * completionRatio and counted down by startCountdown's timer.
     */
    public int remainingSeconds;

    public boolean finished;
    public boolean paused;
    // Timers and positions kept by the fragment's version of this controller.
    public int closeDelay;
    public CountDownTimer closeTimer;
    public VideoCountDownTimer watchTimer;
    public int savedPosition;
    public int remainingWatchSeconds;
    public int watchSeconds;
    public boolean clickable;
    public long clickableTime;

    /**
     * The close button shows when the timer runs out.
     */
    public final void createCloseTimer(int seconds) {
        // Negative seconds are clamped to 0, and the timer is only created here, so the caller
        // must start it. Each one-second tick stores the whole seconds left in secondsLeft.
        closeTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(Math.max(seconds, 0)), TimeUnit.SECONDS.toMillis(1)) {
            @Override
            public void onTick(long remaining) {
                secondsLeft = (int) TimeUnit.MILLISECONDS.toSeconds(remaining);
            }

            @Override
            public void onFinish() {
                showCloseButton();
            }
        };
    }



    public VideoAdsController(BackgroundAdsFragment view, Bundle arguments) {
        final String campaignJson = arguments.getString("campaign");
        if (campaignJson == null) {
            MRGSLog.vp("VideoAdsController can not extract campaign from intent");
            // viewRef is set here so close() can dismiss the view.
            viewRef = new WeakReference<>(view);
            close(true);
            return;
        }

        payload = Optional.ofNullable(arguments.getString("payload"));

        viewRef = new WeakReference<>(view);

        campaign = MRGSAdvertisingCampaign.fromMap(MRGSJson.mapWithString(campaignJson));

        tracker = new AdsCampaignTracker(campaign, payload);

        if (campaign != null) {
            duration = campaign.duration;
            // The product is truncated to int: duration 30 with a completionRatio of 0.75 gives
            // 22.5, stored as 22 seconds.
            remainingSeconds = (int) ( duration * campaign.completionRatio );
            closeDelay = campaign.countdown;
            // Both watch counters start from the same target as remainingSeconds.
            watchSeconds = remainingWatchSeconds = remainingSeconds;
            final long currentTime = System.currentTimeMillis();
            this.expireTimeMillis = currentTime + TimeUnit.SECONDS.toMillis(campaign.expiration);
            this.storeUrl = campaign.url;
        } else {
            MRGSLog.vp("VideoAdsController can not extract campaign from json");
            close(true);
            return;
        }
    }

    public final void close(boolean uncompleted) {

        // Runs before the view check, so the volume is restored even when the fragment is already
        // gone.
        if(audioManager!=null && this.savedVolume>0)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,this.savedVolume,0);

        BackgroundAdsFragment view = viewRef.get();
        if(view!=null && view.muteButton!=null) {
            VectorDrawableCompat drawable = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_banner_sound_on, null);
            view.muteButton.setImageDrawable(drawable);
        }

        view = viewRef.get();

        if (view != null) {
            view.dismiss();
            int position;
            // Position falls back to lastPosition when the player throws, for example from an
            // illegal state, and is 0 when no player exists.
            if(mediaPlayer!=null) {
                try {
                    position = mediaPlayer.getCurrentPosition();
                } catch( Throwable e) {
                    position = lastPosition;
                }
            } else
                position = 0;
            if (tracker != null && campaign != null) {
                // Reported with completed false, whatever the caller's uncompleted flag is.
                tracker.sendWatchedEvent(view.getActivity(), position ,false);
            }

            final Intent result = new Intent("games.my.mrgs.advertising.callback");
            if (payload.isPresent()) {
                result.putExtra("games.my.mrgs.advertising.callback.payload", payload.get());
            }
            result.putExtra("games.my.mrgs.advertising.callback.skipped", false);
            result.putExtra("games.my.mrgs.advertising.callback.uncompleted", uncompleted);
            if (campaign != null) {
                result.putExtra("campaign_id", campaign.id);
            }
            LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(result);
        }
    }

    public MediaPlayer mediaPlayer;

    /**
     * Only the first call creates and starts the timer; later calls are ignored, even with a
     * different number of seconds.
     */
    public final void startCountdown(int seconds) {
        final long timeout = TimeUnit.SECONDS.toMillis(seconds);

        if(countdownTimer==null) {
            countdownTimer = new CountDownTimer(timeout, TimeUnit.SECONDS.toMillis(1)) {
                @Override
                public void onFinish() {
                    remainingSeconds = 0;
                    int position;
                    if (mediaPlayer != null) {
                        try {
                            position = mediaPlayer.getCurrentPosition();
                        } catch( Throwable e) {
                            position = lastPosition;
                        }
                    } else
                        position = 0;
                    // Uses the application context rather than the fragment, so this event does
                    // not depend on the fragment still existing when the timer ends.
                    tracker.sendWatchedEvent(MRGService.getAppContext(), position, true);
                }

                @Override
                public void onTick(long remaining) {
                    remainingSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(remaining);
                }
            }.start();
        }
    }


    public final void openStoreLink () {
        BackgroundAdsFragment view = viewRef.get();
        if (view != null) {
            try {
                MRGSLog.vp("MRGSAdvertising openStoreLink: " + storeUrl);
                // The click is recorded before the intent starts, so it is still sent when no
                // activity can open the URL.
                tracker.sendClickEvent(view.getActivity());

                Uri uri = Uri.parse(storeUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                view.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                MRGSLog.vp("MRGSAdvertising openStoreLink error: browser not found");
            }
        }
    }


    /**
     * Playback resumes once a seek finishes; a failing start is logged and swallowed, so the
     * listener never throws.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            mp.start();
        } catch (Exception e) {
           MRGSLog.vp("startVideo: "+e.getMessage());
        }
    }

    public final void showCloseButton() {
        // finished is set even when the fragment is gone.
        finished = true;
        BackgroundAdsFragment view = viewRef.get();

        if (view != null) {
            // The countdown label is cleared and replaced by the close icon, and the progress view
            // is hidden.
            VectorDrawableCompat drawable = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_banner_close, null);

            view.closeButton.setText("");
            view.closeButton.setBackground(drawable);
            view.closeProgress.setVisibility(View.INVISIBLE);
        }

    }

}
