/*
 * Holds an ExpirationHandler listener only through a WeakReference, so the task does not keep the
 * listener reachable and get() returns null once it is collected.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import io.bidmachine.utils.task.BaseTask;

public final class WeakListenerTask extends BaseTask {

    @NonNull
    public final WeakReference<ExpirationHandler.Listener> listenerRef;

    public WeakListenerTask(@NonNull ExpirationHandler.Listener listener) {
        listenerRef = new WeakReference<>(listener);
    }

}
