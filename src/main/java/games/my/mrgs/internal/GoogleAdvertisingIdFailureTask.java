/*
 * Runs on the UI thread to pass a missing-class failure from GoogleAdvertisingIdTask to that
 * task's callback, converted to a ClassNotFoundException that keeps the error's message and cause.
 */
package games.my.mrgs.internal;

public final class GoogleAdvertisingIdFailureTask implements Runnable {

    public final GoogleAdvertisingIdTask task;
    public final NoClassDefFoundError error;

    public GoogleAdvertisingIdFailureTask(GoogleAdvertisingIdTask task, NoClassDefFoundError error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public void run() {
        // If Google Play Services are not available, fetching the advertising info
        // raises a NoClassDefFoundError
        task.callback.onFailure(new ClassNotFoundException(error.getMessage(), error.getCause()));
    }

}
