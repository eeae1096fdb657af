package games.my.mrgs.utils;

import games.my.mrgs.internal.utils.ThreadUtils;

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
}
