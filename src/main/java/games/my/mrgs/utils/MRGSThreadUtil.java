package games.my.mrgs.utils;

import java.util.concurrent.Callable;

import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.optional.Consumer;

/**
 * Public thread helpers; the pools and the main-thread handler are those of ThreadUtils.
 */
public final class MRGSThreadUtil {
	private MRGSThreadUtil() {
	}

	public static void invokeInBackground(Runnable task) {
		ThreadUtils.invokeInBackground(task);
	}

	/** Runs callable on a pool thread and hands its result to consumer on the main thread. */
	public static <T> void invokeInBackground(Callable<T> callable, Consumer<T> consumer) {
		ThreadUtils.invokeInBackground(callable, consumer::accept);
	}

	/** Always posts task to the main thread, even when called on it. */
	public static void invokeInUiThread(Runnable task) {
		ThreadUtils.ThreadHolder.mainHandler.post(task);
	}

	/** Runs task at once when on the main thread, else posts it there. */
	public static void runOnUiThread(Runnable task) {
		ThreadUtils.runOnUiThread(task);
	}

	public static boolean isMainThread() {
		return ThreadUtils.isMainThread();
	}

	/** Sleeps; an interrupt ends the sleep early and is kept as the thread's interrupt flag. */
	public static void sleepSilently(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
