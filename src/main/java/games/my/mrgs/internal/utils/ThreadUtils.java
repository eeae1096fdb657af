/*
 * Provides the library's thread plumbing: a single-thread serial executor, a background pool, a
 * separate pool in Exposed, and a handler on the main looper. CallableTask ties these together by
 * running a Callable on a pool thread and posting either the result or a cancel to the main
 * thread. The executors and handler sit in holder classes and are created when a holder is first
 * used.
 */
package games.my.mrgs.internal.utils;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSAction;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class ThreadUtils {

    /**
     * Its pool uses differently named threads from ThreadHolder's pool, so work sent through
     * Exposed does not share threads with invokeInBackground.
     */
    public static final class Exposed {

        /**
         * Because the LinkedBlockingQueue is unbounded, tasks wait in the queue once CORE_COUNT
         * threads are busy and no further threads are created, so the Integer.MAX_VALUE maximum is
         * never reached.
         */
        public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
            CORE_COUNT,
            Integer.MAX_VALUE,
            POOL_ALIVE_TIME_SEC,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new NamedThreadFactory("MRGS app thread")
        );

        public static <T> void invokeInBackground(Callable<T> callable, MRGSAction<T> action) {
            EXECUTOR.execute(new CallableTask<>(callable, action));
        }
    }

    private ThreadUtils() {
    }

    public static Executor getSerialExecutor() {
        return ThreadHolder.serialExecutor;
    }

    public static <T> void invokeInBackground(Callable<T> callable, MRGSAction<T> action) {
        invokeInBackground(new CallableTask<>(callable, action));
    }

    public static boolean isMainThread() {
        return MainThreadHolder.mainThread == Thread.currentThread();
    }

    /**
     * Runs inline when already on the main thread, so the task finishes before this returns;
     * otherwise it is queued to run later.
     */
    public static void runOnUiThread(Runnable task) {
        if (isMainThread()) {
            task.run();
        } else {
            ThreadHolder.mainHandler.post(task);
        }
    }

    public static void invokeInBackground(Runnable task) {
        ThreadHolder.backgroundExecutor.execute(task);
    }

    private static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();

    private static final int POOL_ALIVE_TIME_SEC = 5;

    public static final class CallableTask<T> implements Runnable {

        public final Callable<T> callable;
        public final MRGSAction<T> action;

        public CallableTask(Callable<T> callable, MRGSAction<T> action) {
            this.callable = callable;
            this.action = action;
        }

        /**
         * A failing callable is logged and turned into action.cancel. Both outcomes are posted to
         * the main handler, so action never runs on the pool thread.
         */
        @Override
        public final void run() {
            try {
                T result = callable.call();
                ThreadHolder.mainHandler.post(() -> action.invoke(result));
            } catch (Exception e) {
                MRGSLog.error("MRGSThreadUtil error", e);
                ThreadHolder.mainHandler.post(action::cancel);
            }
        }
    }

    public static final class ThreadHolder {

        public static final ExecutorService serialExecutor = Executors.newSingleThreadExecutor();

        public static final ThreadPoolExecutor backgroundExecutor = new ThreadPoolExecutor(
            CORE_COUNT,
            Integer.MAX_VALUE,
            POOL_ALIVE_TIME_SEC,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new NamedThreadFactory("MRGS internal thread")
        );

        public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    }

    public static final class MainThreadHolder {

        public static final Thread mainThread = Looper.getMainLooper().getThread();
    }

    /**
     * Every thread from one factory gets the same name. A new thread is a daemon only if the
     * thread that creates it is one.
     */
    public static final class NamedThreadFactory implements ThreadFactory {

        public final String threadName;

        public NamedThreadFactory(String threadName) {
            this.threadName = threadName;
        }

        @Override
        public final Thread newThread(final Runnable r) {
            return new Thread(r, threadName);
        }
    }
}
