/*
 * Batches stored metric events and posts them to the metrics server. Events accumulate in the
 * "events" array and "count" int of the mrgs_metric_event_storage preferences. sendIfNeeded checks
 * the count and the time since the last send, then calls sendPendingEvents. That method reads and
 * clears the storage under the EventStorage lock and posts the events as one JSON array after
 * releasing it. A single lazily created instance is built from the application context.
 */
package games.my.mrgs.metrics;

import android.content.Context;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.MRGServiceApi;
import games.my.mrgs.internal.api.ApiRequest;
import games.my.mrgs.internal.api.ApiSettings;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.Method;
import games.my.mrgs.internal.api.RequestBody;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MetricsManager {

    public static final int SEND_INTERVAL_SECONDS = (int) TimeUnit.MINUTES.toSeconds(5);
    private final int EVENTS_COUNT_TO_SEND = 5;
    /**
     * Timestamp from EncryptionUtils.unixTimestamp of the last send that passed the initialization
     * check. It starts at 0, so the time condition holds once the timestamp reaches
     * SEND_INTERVAL_SECONDS.
     */
    public volatile long lastSendTime = 0;
    public final EventStorage storage;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static volatile MetricsManager instance;

    /**
     * Double-checked locking on the volatile field: the first caller creates the manager, and
     * every later caller gets that same object.
     */
    public static MetricsManager getInstance() {
        if (instance == null) {
            synchronized (MetricsManager.class) {
                if (instance == null) {
                    instance = new MetricsManager(MRGService.getAppContext());
                }
            }
        }
        return instance;
    }

    public MetricsManager(Context context) {
        this.storage = new EventStorage(context);
    }

    public final synchronized void sendIfNeeded() {
        int currentEventsCount;
        synchronized (storage) {
            currentEventsCount = storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).getInt("count", 0);
        }
        // Example: with 3 stored events and lastSendTime 1000, a send happens only when the
        // timestamp reaches 1300; with 5 or more stored events it happens at once.
        if (currentEventsCount >= EVENTS_COUNT_TO_SEND || EncryptionUtils.unixTimestamp() >= lastSendTime + SEND_INTERVAL_SECONDS) {
            sendPendingEvents();
        }
    }

    public final void sendPendingEvents() {
        // Returns before touching lastSendTime or storage, so events stay queued and the next
        // sendIfNeeded tries again.
        if (!MRGService.getInstance().isInitialized()) {
            return;
        }
        // Stamped before the read, so the interval restarts even when storage turns out empty and
        // nothing is posted.
        lastSendTime = EncryptionUtils.unixTimestamp();
        ArrayList<MetricEvent> events;
        // Read all stored events and clear the storage
        synchronized (storage) {
            events = new ArrayList<>();
            String data = storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).getString("events", "[]");
            JSONArray stored;
            try {
                stored = new JSONArray(data);
            } catch (JSONException e) {
                stored = new JSONArray();
            }
            // An element that cannot be read as an event is logged and skipped, and the rest are
            // still sent.
            for (int i = 0; i < stored.length(); i++) {
                try {
                    JSONObject jsonObject = stored.getJSONObject(i);
                    events.add(new MetricEvent(jsonObject));
                } catch (JSONException e) {
                    MRGSLog.vp("MRGSMetrics readAndClear failed, cause: " + e);
                }
            }
            // The clear happens inside the same lock as the read, so an event from AddEventTask
            // lands either in this batch or in the emptied storage. Putting a null string removes
            // the key, so later reads fall back to "[]".
            storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).edit()
                    .putString("events", null)
                    .putInt("count", 0)
                    .apply();
        }
        // The request is built outside the lock. The {app_id} placeholder in the path is replaced
        // by the configured settings.appId, and the events go out as one POST with a JSON body.
        if (events.size() > 0) {
            ApiSettings settings = MRGServiceApi.settings;
            JSONArray array = new JSONArray();
            for (MetricEvent event : events) {
                try {
                    array.put(event.toJson());
                } catch (JSONException e) {
                    MRGSLog.error("MRGServiceApi#metrics, exception: " + e);
                }
            }
            if (array.length() > 0) {
                ApiRequest.Builder builder = new ApiRequest.Builder();
                builder.url((MRGSHost.serverOr("https://metrics-api.example/") + "api/{app_id}/event/metrics/add/").replace("{app_id}", settings.appId));
                RequestBody body = ApiRequest.BodyFactory.create(MediaType.APPLICATION_JSON, array.toString());
                builder.method(Method.POST, body);
                builder.silent = true;
                MRGServiceApi.send(builder.build());
            } else {
                MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
            }
        }
    }
}
