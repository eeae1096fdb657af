/*
 * Obtains the Google Play services app set ID and exposes it through IdClient, using the same
 * singleton, cached availability and cached info as the advertising clients. The app set API
 * returns an asynchronous Task. fetchAppSetIdBlocking hands a polling callable to a private
 * single-thread executor and waits on the resulting future for at most 15 seconds. getInfo wraps
 * that id once it arrives, while getId and hasId only read the cached wrapper.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.MRGSReflection;
import games.my.mrgs.internal.identifier.IdClient;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class GoogleVendorIdClient implements IdClient {

    /**
     * isAvailable checks for this class by name, so the client reports unavailable when the appset
     * library is absent.
     */
    private static final String CLASS_NAME = "com.google.android.gms.appset.AppSet";

    @Nullable
    private static volatile IdClient instance = null;

    /**
     * Runs the polling callables one at a time; each client instance has its own executor.
     */
    @NonNull
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Nullable
    private volatile Info info = null;
    @Nullable
    private volatile Boolean isAvailable = null;

    @VisibleForTesting
    public GoogleVendorIdClient() {
    }

    @NonNull
    public static IdClient getClient() {
        IdClient localInstance = instance;
        if (localInstance == null) {
            synchronized (GoogleVendorIdClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = new GoogleVendorIdClient();
                    localInstance = instance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Starts the app set request, then blocks the calling thread until the polling callable
     * delivers the result. A TimeoutException is thrown if 15 seconds pass first. A task failure
     * arrives wrapped in an ExecutionException.
     */
    @VisibleForTesting
    @Nullable
    public String fetchAppSetIdBlocking(@NonNull Context context) throws Exception, NoClassDefFoundError {
        final Task<AppSetIdInfo> infoTask = AppSet.getClient(context).getAppSetIdInfo();

        // Wrapping the callable in a FutureTask lets the caller wait on resultFuture itself, so
        // the Future returned by submit is not needed.
        final FutureTask<AppSetIdInfo> resultFuture = new FutureTask<>(new GoogleAppSetTaskCallable(infoTask));
        executorService.submit(resultFuture);

        try {
            return resultFuture.get(15, TimeUnit.SECONDS).getId();
        } finally {
            // Stops the polling callable if it is still running, so the worker thread is freed.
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
     * The blocking fetch runs while holding this instance's lock, so a second first caller waits,
     * up to the same timeout, and then reuses the result. On any exception info stays null and the
     * next call fetches again.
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
                    // GoogleVendorInfo keeps just the id string; nothing else from the app set
                    // result is stored.
                    localInfo = new GoogleVendorInfo(fetchAppSetIdBlocking(context));
                    info = localInfo;
                }
            }
        }
        return localInfo;
    }

    /**
     * True only once getInfo has stored a result with a non-null id.
     */
    @Override
    public boolean hasId() {
        final Info info = this.info;
        return info != null && info.getId() != null;
    }

    @Override
    public boolean isAvailable(@NonNull Context context) {
        // Check if the related helpers exists in the classpath, then check if the related service is available.
        Boolean localIsAvailable = isAvailable;
        // Availability is computed once under the lock and then served from the volatile field,
        // whether it is true or false.
        if (localIsAvailable == null) {
            synchronized (this) {
                localIsAvailable = isAvailable;
                if (localIsAvailable == null) {
                    try {
                        // Requires both the appset class and a Play services status of
                        // ConnectionResult.SUCCESS. The class test short-circuits, so the status
                        // call is skipped when the class is missing.
                        localIsAvailable = MRGSReflection.isClassExists(CLASS_NAME) && GoogleApiAvailability
                                .getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                        isAvailable = localIsAvailable;
                    } catch (Throwable throwable) {
                        // Catch all errors
                        MRGSLog.warning("ASID is not available, cause: " + throwable);
                        // Any throwable raised during the probe is logged and cached as false, so
                        // the probe is not retried.
                        localIsAvailable = Boolean.FALSE;
                        isAvailable = localIsAvailable;
                    }
                }
            }
        }
        return localIsAvailable;
    }

    /**
     * Turns a Task into a Callable by polling. Completion is checked every 500 ms, so a finished
     * task is noticed up to half a second late.
     */
    public static final class GoogleAppSetTaskCallable implements Callable<AppSetIdInfo> {

        @NonNull
        public final Task<AppSetIdInfo> pendingTask;

        public GoogleAppSetTaskCallable(@NonNull Task<AppSetIdInfo> pendingTask) {
            this.pendingTask = pendingTask;
        }

        @Override
        public AppSetIdInfo call() throws Exception {
            // The loop has no limit of its own; only the caller's 15-second wait bounds it. An
            // interrupt ends the sleep with InterruptedException.
            while (!pendingTask.isComplete()) {
                // Still not complete
                Thread.sleep(500L);
            }
            if (pendingTask.isSuccessful()) {
                return pendingTask.getResult();
            } else {
                // A task that did not succeed may carry no exception, as with a cancelled task.
                // IllegalStateException is thrown then, so the future still completes with an
                // error instead of a null result.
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
     * An app set ID has no limit-ad-tracking flag, so isLimitAdTrackingEnabled always reports
     * false and toString prints a literal false.
     */
    public static final class GoogleVendorInfo implements Info {

        @Nullable
        public final String vendorId;

        public GoogleVendorInfo(@Nullable String vendorId) {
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
            return "GoogleVendor.Info{" +
                    "vendorId='" + vendorId + '\'' +
                    ", isLimitAdTrackingEnabled=" + false +
                    '}';
        }
    }
}
