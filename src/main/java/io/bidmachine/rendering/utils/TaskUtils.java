/*
 * Schedules runnables on the TaskManager handler. Every helper sets the task's controller flag
 * before handing it over, while cancel sets it the other way and removes pending posts of the
 * task; runOnMainThread runs the task at once when already on the handler's looper and posts it
 * otherwise.
 */
package io.bidmachine.rendering.utils;

import android.os.Looper;

import app.ui.util.UiHelpers;
import io.bidmachine.rendering.ad.fullscreen.FullscreenCallback;
import io.bidmachine.rendering.internal.ElementCallback;
import io.bidmachine.rendering.utils.taskmanager.TaskManager;
import io.bidmachine.util.Callback;
import io.bidmachine.util.MainThreadUtils;

import java.util.concurrent.TimeUnit;

public abstract class TaskUtils {
    public static final TaskManager taskManager = new TaskManager();

    public static void cancel(ElementCallback task) {
        UiHelpers.setControllerFlag(task, true);
        TaskManager.handler.removeCallbacks(task);
    }

    public static void postDelayed(ElementCallback task, long delay) {
        // delay is taken as milliseconds, so the conversion leaves it unchanged, e.g. 500 stays
        // 500.
        TimeUnit unit = TimeUnit.MILLISECONDS;
        UiHelpers.setControllerFlag(task, false);
        TaskManager.handler.postDelayed(task, unit.toMillis(delay));
    }


    public static void runOnMainThread(Runnable task) {
        UiHelpers.setControllerFlag(task, false);
        if (Looper.myLooper() == TaskManager.handler.getLooper()) {
            task.run();
        } else {
            TaskManager.handler.post(task);
        }
    }

    public static void postListenerNotification(Object adCallback, Callback listener) {
        // A null listener posts nothing; otherwise a FullscreenCallback with code 7 carries the
        // listener and ad callback.
        if (listener == null) return;
        MainThreadUtils.post(new FullscreenCallback(7, listener, adCallback));
    }
}
