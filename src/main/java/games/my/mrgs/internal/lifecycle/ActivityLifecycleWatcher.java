/*
 * Tracks whether the application is in the foreground from Android activity callbacks and forwards
 * them to a single OnLifecycleListener. A counter of started activities marks when the application
 * as a whole starts (count goes 0 to 1) and stops (count goes back to 0), while the last callback
 * kind and the current activity are remembered. When a listener is attached after callbacks have
 * already happened, setOnLifecycleListener replays the start and resume calls it missed, judged
 * from that remembered state. registerActivityLifecycle must be called with the Application before
 * any state is collected, and dump exposes that state for diagnostics.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.internal.diagnostics.SelfDiagnostics;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ActivityLifecycleWatcher extends LifecycleWatcher {

    private static final String TAG = "ActivityLifecycleWatcher";

    /**
     * Volatile so that dump and sendMissedEvents see the latest callback kind even when called
     * from a thread other than the one delivering callbacks.
     */
    @Nullable
    private volatile LifecycleEvent lastEvent = null;

    /**
     * Started but not yet stopped activities; switching from activity A to B typically goes 1, 2,
     * 1, so no application stop is reported in between.
     */
    private final AtomicInteger activitiesCount = new AtomicInteger(0);

    /**
     * Set to the first started activity when the count leaves zero and to every resumed activity;
     * never cleared on stop, so it may point to an activity that is no longer visible.
     */
    @Nullable
    private Activity currentActivity;

    @Nullable
    private OnLifecycleListener lifecycleListener;

    /**
     * Snapshot taken the first time a replay could not decide what to send, kept so that later
     * dumps still show the state that blocked it.
     */
    private Map<String, Object> blockingCondition = null;

    // Replays the lifecycle callbacks that happened before a listener was set.
    private void sendMissedEvents() {
        // Replay needs a listener, a known activity and at least one recorded callback; otherwise
        // diagnostics only note that nothing was missed.
        if (lifecycleListener != null && currentActivity != null && lastEvent != null) {
            // && binds tighter than ||. Example: a last ON_RESUME, or a last ON_STOP with
            // activities still started (A stopping after B resumed), means both the application
            // start and the resume were missed.
            if (lastEvent == LifecycleEvent.ON_RESUME || activitiesCount.get() > 0 && lastEvent == LifecycleEvent.ON_STOP) {
                SelfDiagnostics.core.missedTwoEvents();
                lifecycleListener.onApplicationStarted(currentActivity);
                lifecycleListener.onActivityResumed(currentActivity);
            } else if (lastEvent == LifecycleEvent.ON_START || activitiesCount.get() > 0 && lastEvent == LifecycleEvent.ON_PAUSE) {
                SelfDiagnostics.core.missedOneEvent();
                lifecycleListener.onApplicationStarted(currentActivity);
            } else {
                SelfDiagnostics.core.missedEventBlocked();
                if (blockingCondition == null) {
                    blockingCondition = dump();
                }
            }
        } else {
            SelfDiagnostics.core.noMissedEvent();
        }
    }

    @NonNull
    @Override
    public Map<String, Object> dump() {
        // Fields are read once into locals so each entry uses a single read; the activity is
        // reported by class name only.
        Activity activity = currentActivity;
        LifecycleEvent event = lastEvent;

        Map<String, Object> result = new HashMap<>();
        result.put("currentActivity", activity != null ? activity.getClass().getName() : null);
        result.put("activitiesCount", activitiesCount.get());
        result.put("lastEvent", event != null ? event.name() : null);
        if (blockingCondition != null) {
            result.put("blockingCondition", blockingCondition);
        }
        return result;
    }

    @Override
    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean isApplicationActive() {
        return activitiesCount.get() > 0;
    }

    public void registerActivityLifecycle(@NonNull Application application) {
        application.registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

                    }

                    @Override
                    public void onActivityStarted(@NonNull Activity activity) {
                        Log.d(TAG, "onActivityStarted with activity: " + activity);
                        lastEvent = LifecycleEvent.ON_START;
                        // getAndIncrement returns the previous value, so only the start that moves
                        // the count from zero counts as an application start.
                        boolean isAppStarted = activitiesCount.getAndIncrement() == 0;
                        if (isAppStarted) {
                            currentActivity = activity;
                            if (lifecycleListener != null) {
                                lifecycleListener.onApplicationStarted(activity);
                            }
                        }
                    }

                    @Override
                    public void onActivityResumed(@NonNull Activity activity) {
                        Log.d(TAG, "onActivityResumed with activity: " + activity);
                        lastEvent = LifecycleEvent.ON_RESUME;
                        // Every resume replaces the current activity, so it follows the most
                        // recently resumed one.
                        currentActivity = activity;
                        if (lifecycleListener != null) {
                            lifecycleListener.onActivityResumed(activity);
                        }
                    }

                    @Override
                    public void onActivityPaused(@NonNull Activity activity) {
                        Log.d(TAG, "onActivityPaused with activity: " + activity);
                        lastEvent = LifecycleEvent.ON_PAUSE;
                        if (lifecycleListener != null) {
                            lifecycleListener.onActivityPaused(activity);
                        }
                    }

                    @Override
                    public void onActivityStopped(@NonNull Activity activity) {
                        Log.d(TAG, "onActivityStopped with activity: " + activity);
                        lastEvent = LifecycleEvent.ON_STOP;
                        // decrementAndGet returns the new value, so only the stop that brings the
                        // count to zero reports an application stop; with no listener that stop is
                        // not reported.
                        boolean isAppStopped = activitiesCount.decrementAndGet() == 0;
                        if (isAppStopped && lifecycleListener != null) {
                            lifecycleListener.onApplicationStopped(activity);
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

                    }

                    @Override
                    public void onActivityDestroyed(@NonNull Activity activity) {

                    }
                }
        );
    }

    @Override
    public void setOnLifecycleListener(@Nullable OnLifecycleListener listener) {
        Log.d(TAG, "setOnLifecycleListener: " + listener);
        lifecycleListener = listener;
        // Replay runs on every call, so setting a second listener replays the same missed events
        // to it; a null listener takes the no-missed-event branch.
        sendMissedEvents();
    }
}
