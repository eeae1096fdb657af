package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.util.Log;

import games.my.mrgs.internal.LifecycleStartListener;

public final class ActivityEventDispatcher extends LifecycleHolder {

  public LifecycleHolder.Listener listener;
  private static final String TAG = "c";
  public Activity pendingActivity;
  public Activity resumedActivity;

  /**
   * Replays the held start, then the held resume, each at most once, then clears them so they are
   * not delivered twice. Stops that happened before attaching are not replayed.
   */
  public final void attachListener(final LifecycleStartListener listener) {
    this.listener = listener;
    if (pendingActivity != null) {
      Log.v(TAG, "sendMissedEvents() with activity: " + pendingActivity);
      ((LifecycleStartListener) this.listener).onActivityStarted(pendingActivity);
      pendingActivity = null;
    }
    if (resumedActivity != null) {
      new ActivityTracker(this).onActivityResumed(resumedActivity);
      resumedActivity = null;
    }
  }

}
