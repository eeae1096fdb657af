/*
 * Runs enqueued calls on background threads. The threads are created on demand, kept 60 seconds
 * when idle, and are daemon threads, so they never keep the process alive.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class Dispatcher {
    private final AtomicInteger threadCount = new AtomicInteger();
    private ExecutorService executorService;

    public Dispatcher() {
    }

    private synchronized ExecutorService executorService() {
        if (executorService == null) {
            executorService = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                    new SynchronousQueue<>(), runnable -> {
                        Thread thread = new Thread(runnable, "MRGSRestClient-" + threadCount.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    });
        }
        return executorService;
    }

    void enqueue(@NonNull Runnable call) {
        executorService().execute(call);
    }
}
