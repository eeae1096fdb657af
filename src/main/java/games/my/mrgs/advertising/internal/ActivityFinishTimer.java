/*
 * Countdown that, once it runs out, anchors the activity's close button to the video view and
 * makes it visible. Intermediate ticks do nothing.
 */
package games.my.mrgs.advertising.internal;

import android.os.CountDownTimer;
import android.view.View;

public final class ActivityFinishTimer extends CountDownTimer {

    public final MRGSAdvertisingActivity activity;

    public ActivityFinishTimer(MRGSAdvertisingActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        activity.positionCloseButton(activity.videoView, activity.closeButton);
        activity.closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }
}
