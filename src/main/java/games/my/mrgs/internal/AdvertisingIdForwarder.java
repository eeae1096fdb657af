/*
 * Runs the task's callback as a success, passing it the googleAdvertisingId value held on the
 * task's device object.
 */
package games.my.mrgs.internal;

public final class AdvertisingIdForwarder implements Runnable {

    public final GoogleAdvertisingIdTask task;

    public AdvertisingIdForwarder(GoogleAdvertisingIdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.onSuccess(task.device.googleAdvertisingId);
    }
}
