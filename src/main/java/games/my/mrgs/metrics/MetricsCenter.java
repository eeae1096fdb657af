/*
 * Collects metric events and persists them as a JSON array in SharedPreferences, then batches them
 * to the service API. addEvent hands each event to a single background thread, which adds user,
 * device and app fields and appends it to storage. After every append, flushIfNeed checks whether
 * five events are stored or the time limit has passed since the last send. When either holds,
 * flush reads and clears the array and passes the events to MetricsFlushCallback once the OpenUDID
 * is available, which hands them to the service API's metrics request. Purchase events skip storage and go straight to the service API. The storage lock
 * guards every read-modify-write of the stored array.
 */
package games.my.mrgs.metrics;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MetricsCenter {
    private static final int MAX_SIZE_TO_SENDING = 5;
    /**
     * 300, compared against the sum of lastSentTime and this value, both taken from
     * MRGS.timeUnix().
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(5);

    private final EventStorage storage;
    private final Executor executor;

    /**
     * Starts at 0, so the first flushIfNeed call meets the time condition and flushes if the
     * service is initialized.
     */
    private volatile long lastSentTime = 0;

    private static volatile MetricsCenter instance;

    public MetricsCenter(@NonNull Context context) {
        executor = Executors.newSingleThreadExecutor();
        storage = new EventStorage(context);
    }

    @NonNull
    public static MetricsCenter getInstance() {
        // Double-checked locking: the volatile field plus a second read inside the lock ensure
        // only one instance is created, even with concurrent callers.
        MetricsCenter localInstance = instance;
        if (localInstance == null) {
            synchronized (MetricsCenter.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MetricsCenter(MRGService.getAppContext());
                }
            }
        }
        return localInstance;
    }

    /**
     * Appends under the storage lock so concurrent read-modify-write cycles cannot lose each
     * other's events.
     */
    private void saveToStorage(MetricEvent event) {
        synchronized (storage) {
            String stored = storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).getString("events", "[]");
            JSONArray array;
            try {
                array = new JSONArray(stored);
            } catch (JSONException e) {
                // Stored text that doesn't parse is replaced by an empty array, so its previous
                // entries are dropped on the next write.
                array = new JSONArray();
            }
            try {
                array.put(event.toJson());
                storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).edit()
                        .putString("events", array.toString()).putInt("count", array.length()).apply();
            } catch (JSONException e) {
                MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + e);
            }
        }
        // Runs outside the storage lock because flush takes that lock itself.
        flushIfNeed();
    }

    private void enrichAndSave(MetricEvent event) {
        // putOpt drops any lookup that returns null, so missing user or device data just leaves
        // the key out.
        saveToStorage(event.newBuilder()
                .putOpt("userId", MRGSUsers.getInstance().getCurrentUserId())
                .putOpt("mygamesUserId", MyGamesUtils.retrieveUserId())
                .putOpt("country", MRGSDevice.getInstance().getCountry())
                .putOpt("language", MRGSDevice.getInstance().getLanguage())
                .putOpt("appVersion", MRGSApplication.getInstance().getApplicationVersion())
                .putOpt("appBuild", MRGSApplication.getInstance().getApplicationBuild())
                .build());
    }

    public void addEvent(@NonNull MetricEvent event) {
        // One worker thread means events are enriched and saved in submission order, off the
        // caller's thread.
        executor.execute(() -> enrichAndSave(event));
    }

    /**
     * Throws before doing anything if the service API isn't available; userId falls back to an
     * empty string.
     */
    public void addHistoryPurchaseEvent(@NonNull InAppHistoryPurchase purchase) throws IllegalStateException {
        MRGServiceApi serviceApi = TransferManager.serviceApi();
        if (serviceApi == null) {
            throw new IllegalStateException("MRGService wasn't initialized");
        }

        // Get user id
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");

        // Get country
        String country = MRGSDevice.getInstance().getCountry();

        // Get advertising id
        String advertisingId = DeviceUtils.getAdvertisingId();

        // Get vendor id
        String vendorId = DeviceUtils.getVendorId();

        // Get apps flyer id
        String appsFlyerId = ((MRGServiceImpl)MRGService.getInstance()).getAppsFlyerId();

        // Get OpenUDID
        MRGSDevice.getInstance().getOpenUDID(openUdid -> {
            // Runs only when the OpenUDID arrives, using values captured earlier on the calling
            // thread.
            serviceApi.historyPurchaseEvent(purchase, userId, openUdid, country, advertisingId, vendorId, appsFlyerId);
        });

    }

    /**
     * Follows the same path as addHistoryPurchaseEvent but sends a custom purchase event from the
     * revenue.
     */
    public void addPurchaseEvent(@NonNull MRGSRevenue revenue) throws IllegalStateException {
        MRGServiceApi serviceApi = TransferManager.serviceApi();
        if (serviceApi == null) {
            throw new IllegalStateException("MRGService wasn't initialized");
        }

        // Get user id
        String userId = MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");

        // Get country
        String country = MRGSDevice.getInstance().getCountry();

        // Get advertising id
        String advertisingId = DeviceUtils.getAdvertisingId();

        // Get vendor id
        String vendorId = DeviceUtils.getVendorId();

        // Get apps flyer id
        String appsFlyerId = ((MRGServiceImpl)MRGService.getInstance()).getAppsFlyerId();

        // Get OpenUDID
        MRGSDevice.getInstance().getOpenUDID(openUdid -> {
            serviceApi.customPurchaseEvent(revenue, userId, openUdid, country, advertisingId, vendorId, appsFlyerId);
        });
    }

    /**
     * Does nothing until the service is initialized, so events keep accumulating in storage until
     * then.
     */
    public void flush() {
        if (MRGService.getInstance().isInitialized()) {
            // Set before reading, so the time window restarts even when nothing is stored.
            lastSentTime = MRGS.timeUnix();
            List<MetricEvent> events;
            // Read all stored events and clear the storage
            synchronized (storage) {
                events = new ArrayList<>();
                String stored = storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).getString("events", "[]");
                JSONArray array;
                try {
                    array = new JSONArray(stored);
                } catch (JSONException e) {
                    array = new JSONArray();
                }
                for (int i = 0; i < array.length(); i++) {
                    try {
                        events.add(MetricEvent.fromJson(array.getJSONObject(i)));
                    } catch (JSONException e) {
                        // Entries that fail to parse are logged and skipped; the others are still
                        // sent.
                        MRGSLog.d("MRGSMetrics readAndClear failed, cause: " + e);
                    }
                }
                // Storing null for the string removes the key, and later reads fall back to "[]".
                // The storage is emptied before the events are handed off, so the list becomes the
                // only copy.
                storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).edit().putString("events", null)
                        .putInt("count", 0).apply();
            }
            if (!events.isEmpty()) {
                final MRGServiceApi serviceApi = TransferManager.serviceApi();
                // Throws NullPointerException if the service API is gone while events are waiting.
                Objects.requireNonNull(serviceApi);
                final Consumer<List<MetricEvent>> onFlush = serviceApi::metrics;
                MRGSDevice.getInstance().getOpenUDID(new MetricsFlushCallback(events, onFlush));
            }
        }
    }

    /**
     * For example, after a flush at time 1000 with two events stored, the next append flushes only
     * once five are stored or the time reaches 1300.
     */
    public synchronized void flushIfNeed() {
        if (storage.count() >= MAX_SIZE_TO_SENDING || MRGS.timeUnix() >= lastSentTime + MAX_TIME_TO_SENDING) {
            flush();
        }
    }
}
