/*
 * Obtains the Huawei open device id once and caches it in the volatile info field.
 * getAdvertisingInfo uses double-checked locking and calls fetchOdid. fetchOdid submits a
 * HuaweiOdidTask to the provider's single-thread executor, and that callable polls the HMS Task
 * while the caller blocks for at most 15 seconds on a FutureTask. isAvailable and getId only read
 * the cache, so they report false or null until a fetch has succeeded.
 */
package games.my.mrgs.internal.identifier.vendor;

import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.opendevice.OpenDevice;
import com.huawei.hms.opendevice.OpenDeviceClient;
import com.huawei.hms.support.api.opendevice.OdidResult;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.identifier.AdvertisingIdProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Vendor id provider backed by the Huawei open device id (ODID).
 */
public final class HuaweiVendorProvider implements AdvertisingIdProvider {
    /**
     * Single worker thread created per provider. It spends its time sleeping in HuaweiOdidTask's
     * poll loop.
     */
    public final ExecutorService executor;

    public static volatile HuaweiVendorProvider instance;
    public volatile HuaweiVendorInfo info = null;

    public HuaweiVendorProvider() {
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public boolean isAvailable() {
        // Also false when HMS returned a result whose id is null.
        return info != null && info.getId() != null;
    }

    @Override
    public String getId() {
        return info != null ? info.getId() : null;
    }

    @Override
    public AdvertisingInfo getAdvertisingInfo(Context context) throws Exception, NoClassDefFoundError {
        MRGSLog.function();
        HuaweiVendorInfo info = this.info;
        if (info == null) {
            synchronized (this) {
                info = this.info;
                if (info == null) {
                    // Any exception from fetchOdid leaves info null, so a later call starts a new
                    // request.
                    String id = fetchOdid(context);
                    this.info = info = new HuaweiVendorInfo(id);
                }
            }
        }

        return info;
    }

    public static final class HuaweiVendorInfo implements AdvertisingInfo {
        public final String vendorId;

        public HuaweiVendorInfo(String vendorId) {
            this.vendorId = vendorId;
        }

        @Override
        public String getId() {
            return vendorId;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("HuaweiVendor.Info{");
            sb.append("vendorId=")
                    .append('\'')
                    .append(vendorId)
                    .append('\'');
            // The ODID has no tracking flag, so false is printed as a fixed value.
            sb.append(", isLimitAdTrackingEnabled=")
                    .append(false);

            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Blocks the calling thread for up to 15 seconds. On timeout, get throws TimeoutException.
     * When the HMS Task fails, get throws ExecutionException carrying the Task's exception or an
     * IllegalStateException.
     */
    public String fetchOdid(Context context) throws Exception {
        String id;
        OpenDeviceClient openDeviceClient = OpenDevice.getOpenDeviceClient(context);
        Task<OdidResult> task = openDeviceClient.getOdid();
        // external blocking wait
        HuaweiOdidTask huaweiTask = new HuaweiOdidTask(task);
        FutureTask<OdidResult> futureTask = new FutureTask<>(huaweiTask);
        executor.submit(futureTask);
        // waits for the task to finish
        OdidResult result;
        try {
            result = futureTask.get(15, TimeUnit.SECONDS);
        } finally {
            // cancel(true) interrupts a worker that is still polling, so a timed-out request does
            // not keep the single executor thread busy. After completion it has no effect.
            futureTask.cancel(true);
        }
        // result is assigned here, because get either returned or threw.
        id = result.getId();
        return id;
    }

    public static final class HuaweiOdidTask implements Callable<OdidResult> {
        public final Task<OdidResult> task;

        public HuaweiOdidTask(Task<OdidResult> task) {
            this.task = task;
        }

        @Override
        public OdidResult call() throws Exception {
            // internal blocking wait
            while (!this.task.isComplete()) {
                // Sleeping 500 ms between checks gives about 30 polls inside the 15-second limit.
                // An interrupt from cancel ends the loop with InterruptedException.
                Thread.sleep(500L);
            }

            if (this.task.isSuccessful()) {
                return this.task.getResult();
            }
            else {
                // A failed Task without an exception is reported as IllegalStateException rather
                // than as a null result.
                Exception exception = task.getException();
                if (exception != null) {
                    throw exception;
                }
                throw new IllegalStateException();
            }
        }
    }
}
