package games.my.mrgs.internal;

public final class AdvertisingIdForwarder implements Runnable {

    public final AdvertisingIdTask task;

    public AdvertisingIdForwarder(AdvertisingIdTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Passes the receiver's stored advertising id to the task's callback.
        task.callback.onSuccess(task.advertisingIdReceiver.advertisingId);
    }
}
