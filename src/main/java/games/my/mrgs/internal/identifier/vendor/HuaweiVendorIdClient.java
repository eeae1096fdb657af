/*
 * Fetches the id from the HMS OpenDevice client and exposes it through IdClient, following the
 * pattern of the Google vendor client. getOdid returns an asynchronous HMS Task.
 * HuaweiOdidTaskCallable polls it on a private single-thread executor while fetchOdidBlocking
 * waits on its future for up to 15 seconds. getInfo caches the wrapped id after the first
 * successful fetch, isAvailable caches its first probe result, and getId and hasId read only the
 * cached info.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.support.api.opendevice.OdidResult;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class HuaweiVendorIdClient implements IdClient {

    /**
     * The OpenDevice class name that isAvailable looks up, letting the client report unavailable
     * when that HMS library is not on the classpath.
     */
    private static final String CLASS_NAME = "com.huawei.hms.opendevice.OpenDevice";

    @Nullable
    private static volatile IdClient instance = null;

    /**
     * One worker thread per client runs the polling callables, so direct concurrent calls to
     * fetchOdidBlocking queue behind each other instead of running in parallel.
     */
    @NonNull
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Nullable
    private volatile Info info = null;
    @Nullable
    private volatile Boolean isAvailable = null;

    @VisibleForTesting
    public HuaweiVendorIdClient() {
    }

    /**
     * Lazy singleton: the volatile read handles the common case without locking, and the locked
     * re-check ensures only one client, with one set of caches, is created.
     */
    @NonNull
    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (HuaweiVendorIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = new HuaweiVendorIdClient();
                    localInstance = instance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Requests the Odid, then waits on the calling thread. The outcome is the id, a
     * TimeoutException after 15 seconds, or an ExecutionException wrapping the task's error.
     */
    @VisibleForTesting
    @Nullable
    public String fetchOdidBlocking(@NonNull Context context) throws Exception {
        final Task<OdidResult> idResult = OpenDevice.getOpenDeviceClient(context).getOdid();

        // The FutureTask itself is the handle being waited on; submit only passes it to the worker
        // thread.
        final FutureTask<OdidResult> resultFuture = new FutureTask<>(new HuaweiOdidTaskCallable(idResult));
        executorService.submit(resultFuture);

        try {
            return resultFuture.get(15, TimeUnit.SECONDS).getId();
        } finally {
            resultFuture.cancel(true);
        }
    }

    @Nullable
    @Override
    public String getId() {
        final Info localInfo = info;
        return localInfo != null ? localInfo.getId() : null;
    }

    /**
     * The fetch holds this instance's lock, so only one thread runs it at a time. Success stores
     * the result for every later call. Failure rethrows and leaves info null, so a later call
     * retries.
     */
    @NonNull
    @Override
    public Info getInfo(@NonNull Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        Info localInfo = info;
        if (localInfo == null) {
            synchronized (this) {
                localInfo = info;
                if (localInfo == null) {
                    // Only the id string from the OdidResult is stored.
                    localInfo = new HuaweiVendorInfo(fetchOdidBlocking(context));
                    info = localInfo;
                }
            }
        }
        return localInfo;
    }

    @Override
    public boolean hasId() {
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        Boolean localIsAvailable = isAvailable;
        // The probe runs once per client under the lock; later calls return the stored answer
        // without touching HMS.
        if (localIsAvailable == null) {
            synchronized (this) {
                localIsAvailable = isAvailable;
                if (localIsAvailable == null) {
                    try {
                        // The HMS status call is made only if the OpenDevice class exists. Any
                        // result code other than 0 makes the client unavailable.
                        localIsAvailable = MRGSReflection.isClassExists(CLASS_NAME) && HuaweiApiAvailability
                                .getInstance().isHuaweiMobileServicesAvailable(context) == 0;
                        isAvailable = localIsAvailable;
                    } catch (Throwable throwable) {
                        MRGSLog.warning("OAID is not available, cause: " + throwable);
                        // Errors of any kind, including missing-class linkage errors, are logged
                        // and stored as false, so later calls do not probe again.
                        localIsAvailable = Boolean.FALSE;
                        isAvailable = localIsAvailable;
                    }
                }
            }
        }
        return localIsAvailable;
    }

    /**
     * Adapts an HMS Task to a Callable by sleeping in 500 ms steps until the task completes, then
     * returning its result or throwing its error.
     */
    public static final class HuaweiOdidTaskCallable implements Callable<OdidResult> {

        @NonNull
        public final Task<OdidResult> pendingTask;

        public HuaweiOdidTaskCallable(@NonNull Task<OdidResult> pendingTask) {
            this.pendingTask = pendingTask;
        }

        @Override
        public OdidResult call() throws Exception {
            // Polling has no bound here. After the 15-second get, fetchOdidBlocking cancels the
            // future, which interrupts this sleep.
            while (!pendingTask.isComplete()) {
                // Still not complete
                Thread.sleep(500L);
            }
            if (pendingTask.isSuccessful()) {
                return pendingTask.getResult();
            } else {
                // If the task failed without an exception object, IllegalStateException is thrown
                // so the future still ends in an error.
                final Exception error = pendingTask.getException();
                if (error != null) {
                    throw error;
                } else {
                    throw new IllegalStateException();
                }
            }
        }
    }

    /**
     * A vendor id carries no tracking-limit flag, so this info always reports false, and its id is
     * allowed to be null.
     */
    public static final class HuaweiVendorInfo implements Info {

        @Nullable
        public final String vendorId;

        public HuaweiVendorInfo(@Nullable String vendorId) {
            this.vendorId = vendorId;
        }

        @Nullable
        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return false;
        }

        @NonNull
        @Override
        public String toString() {
            return "HuaweiVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + false +
                    '}';
        }
    }
}
