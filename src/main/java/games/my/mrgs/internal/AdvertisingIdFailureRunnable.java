/*
 * Runnable that, when run, passes the exception captured at construction to the onFailure method
 * of the given task's callback.
 */
package games.my.mrgs.internal;

public final class AdvertisingIdFailureRunnable implements Runnable {

	public final GoogleAdvertisingIdTask task;
	public final Exception exception;

	public AdvertisingIdFailureRunnable(GoogleAdvertisingIdTask task, Exception exception) {
		this.task = task;
		this.exception = exception;
	}

	@Override
	public final void run() {
		task.callback.onFailure(exception);
	}
}
