/*
 * Obtains the Google App Set id once and caches it, turning the asynchronous Play services Task
 * into a blocking call with a timeout. On the first getAdvertisingInfo call, under double-checked
 * locking, GoogleAppSetIdTask polls the Task on the provider's single-thread executor. Meanwhile
 * the caller waits up to 15 seconds on a FutureTask. The resulting id is wrapped in
 * GoogleVendorInfo and stored in the volatile info field, which isAvailable and getId read without
 * fetching.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.Task;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.AdvertisingIdProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Vendor id provider backed by the Google App Set API.
 */
public final class AndroidVendorProvider implements AdvertisingIdProvider {
    /**
     * One worker thread per provider, created in the constructor. It runs only the polling
     * callable, while the caller's thread does the waiting.
     */
    public final ExecutorService executor;

    public static volatile AndroidVendorProvider instance;
    public volatile GoogleVendorInfo info = null;

    public AndroidVendorProvider() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean isAvailable() {
        return info != null && info.getId() != null;
    }

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        GoogleVendorInfo info = this.info;
        if (info == null) {
            synchronized (this) {
                info = this.info;
                if (info == null) {
                    Task<AppSetIdInfo> task = AppSet.getClient(context).getAppSetIdInfo();
                    GoogleAppSetIdTask appSetIdTask = new GoogleAppSetIdTask(task);
                    // Wrapping the callable in a FutureTask gives the caller one handle it can
                    // both wait on and cancel.
                    FutureTask<AppSetIdInfo> futureTask = new FutureTask<AppSetIdInfo>(appSetIdTask);
                    executor.submit(futureTask);
                    // wait for the task to finish
                    AppSetIdInfo idInfo;
                    try {
                        // Throws TimeoutException after 15 seconds, or ExecutionException wrapping
                        // the Task's failure. Either way info stays null and the next call starts
                        // a new Task.
                        idInfo = futureTask.get(15, TimeUnit.SECONDS);
                    } finally {
                        // Runs on every path. After success cancel does nothing. After a timeout
                        // it interrupts the worker, whose Thread.sleep then throws and ends the
                        // polling loop.
                        futureTask.cancel(true);
                    }
                    // idInfo is assigned by this point, because get either returns a value or
                    // throws.
                    String id = idInfo.getId();
                    this.info = info = new GoogleVendorInfo(id);
                }
            }
        }

        return info;
    }

    public static final class GoogleVendorInfo implements AdvertisingInfo {
        public final String vendorId;

        public GoogleVendorInfo(String vendorId) {
            this.vendorId = vendorId;
        }

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("GoogleVendor.Info{");
            sb.append("vendorId=")
                    .append('\'')
                    .append(vendorId)
                    .append('\'');
            // App Set ids carry no tracking flag, so the report always prints false.
            sb.append(", isLimitAdTrackingEnabled=")
                    .append(false);

            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Polls the Task every 500 ms instead of attaching a listener, which gives about 30 polls
     * inside the 15-second wait.
     */
    public static final class GoogleAppSetIdTask implements Callable<AppSetIdInfo> {
        public final Task<AppSetIdInfo> task;

        public GoogleAppSetIdTask(Task<AppSetIdInfo> task) {
            this.task = task;
        }

        @Override
        public AppSetIdInfo call() throws Exception{
            while (!this.task.isComplete()) {
                Thread.sleep(500L);
            }

            if (this.task.isSuccessful()) {
                return this.task.getResult();
            }
            else {
                // A failed Task with no exception still ends in an IllegalStateException, so the
                // caller never receives a silent null from a failure.
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                }
                throw new IllegalStateException();
            }
        }
    }
}
