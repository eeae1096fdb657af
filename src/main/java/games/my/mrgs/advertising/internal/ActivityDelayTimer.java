/*
 * One-shot countdown that ActivityPreparedListener starts once a video is prepared. Ticks are
 * ignored, and when the countdown runs out the activity is asked to send its campaign request with
 * false.
 */
package games.my.mrgs.advertising.internal;

import android.os.CountDownTimer;

public final class ActivityDelayTimer extends CountDownTimer {

    public final MRGSAdvertisingActivity activity;

    public ActivityDelayTimer(MRGSAdvertisingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.sendCampaignRequest(false);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // No action required
    }
}
