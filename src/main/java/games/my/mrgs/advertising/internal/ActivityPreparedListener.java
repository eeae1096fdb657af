/*
 * Once the activity's video is prepared, starts an ActivityDelayTimer lasting the campaign's
 * watchRatio share of the video's duration, but only when that ratio is positive.
 */
package games.my.mrgs.advertising.internal;

import android.media.MediaPlayer;

public final class ActivityPreparedListener implements MediaPlayer.OnPreparedListener {

    public final MRGSAdvertisingActivity activity;

    public ActivityPreparedListener(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPrepared(final MediaPlayer mp) {
        final MRGSAdvertisingActivity activity = this.activity;
        final int videoDuration = mp.getDuration();

        if (activity.campaign.watchRatio > 0) {
            long delayInMs = calculateVideoDelayInMs(activity.campaign, videoDuration);
            ActivityDelayTimer timer = new ActivityDelayTimer(activity, delayInMs, delayInMs);
            timer.start();
        }
    }

    /**
     * The duration in milliseconds is multiplied by the ratio and cast to int, so a 30000 ms video
     * at 0.5 gives 15000 ms.
     */
    private static long calculateVideoDelayInMs(MRGSAdvertisingCampaign campaign, int videoDuration) {
        return (int) (videoDuration * campaign.watchRatio);
    }
}
