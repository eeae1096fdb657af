/*
 * Touch handler for the activity's video that ignores presses until endTimeMillis. On the first
 * press after that, it marks the video as not shown and finishes the activity through
 * finishWithCallback(true, false).
 */
package games.my.mrgs.advertising.internal;

import android.view.MotionEvent;
import android.view.View;

public final class ActivitySkipTouchListener implements View.OnTouchListener {

    public ActivitySkipTouchListener(MRGSAdvertisingActivity activity) {
        this.activity = activity;
    }

    public final MRGSAdvertisingActivity activity;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Before the end time the press is still consumed, so nothing else reacts to it;
                // other actions return false and are left to the view.
                if (System.currentTimeMillis() < activity.endTimeMillis) {
                    // Skip touches
                    return true;
                }
                activity.videoShown = false;
                activity.finishWithCallback(true, false);
                return true;
            default:
                return false;
        }
    }

}
