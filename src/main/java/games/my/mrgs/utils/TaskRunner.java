package games.my.mrgs.utils;

import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.optional.Optional;

/**
 * Runs SDK tasks: execute queues them on ThreadUtils' serial executor, so they run one after
 * another in the order given; postToMainThread posts them to the main thread.
 */
public final class TaskRunner {
	private TaskRunner() {
	}

	public static void execute(Runnable task) {
		ThreadUtils.getSerialExecutor().execute(task);
	}

	public static void postToMainThread(Runnable task) {
		ThreadUtils.ThreadHolder.mainHandler.post(task);
	}

	/**
	 * Runs the callable where it is executed and hands its result (empty if it threw or gave
	 * null) to the callback on the main thread.
	 */
	public static final class Task<T> implements Runnable {
		private final java.util.concurrent.Callable<T> callable;
		private final ResultCallback<T> callback;

		public Task(java.util.concurrent.Callable<T> callable, ResultCallback<T> callback) {
			this.callable = callable;
			this.callback = callback;
		}

		@Override
		public void run() {
			Optional<T> result;
			try {
				result = Optional.ofNullable(callable.call());
			} catch (Exception e) {
				result = (Optional<T>) Optional.EMPTY;
			}
			final Optional<T> done = result;
			postToMainThread(() -> callback.onResult(done));
		}
	}
}
