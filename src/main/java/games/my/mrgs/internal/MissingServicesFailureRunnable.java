/*
 * Runnable that reports a NoClassDefFoundError to the task's callback as a ClassNotFoundException
 * with the same message and cause, so onFailure receives an Exception.
 */
package games.my.mrgs.internal;

public final class MissingServicesFailureRunnable implements Runnable {

	public final AdvertisingIdTask task;
	public final NoClassDefFoundError error;

	public MissingServicesFailureRunnable(AdvertisingIdTask task, NoClassDefFoundError error) {
		this.task = task;
		this.error = error;
	}

	@Override
	public final void run() {
		task.callback.onFailure(new ClassNotFoundException(error.getMessage(), error.getCause()));
	}
}
