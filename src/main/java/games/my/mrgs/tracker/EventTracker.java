/*
 * Buffers tracker events per endpoint and uploads them as JSON arrays. EventBatcher appends to
 * eventsByEndpoint under the map's lock and then calls flushIfNeeded, which flushes after 20
 * queued events on that endpoint or once a minute has passed since lastSendTime. flush drains
 * every endpoint list through sendBatches, which splits events into bodies under the 131070-byte
 * limit and queues one retryable POST per batch with TransferManager. On the EventBatcher path the
 * map lock is taken before the instance lock, and flush re-enters the map lock already held.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.api.ApiRequest;
import games.my.mrgs.internal.api.MRGServiceApi;
import games.my.mrgs.internal.api.MediaType;
import games.my.mrgs.internal.api.Method;
import games.my.mrgs.internal.api.RequestBody;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public final class EventTracker {

    /**
     * Volatile so the unlocked read in getInstance sees a fully built tracker once another thread
     * has published it.
     */
    public static volatile EventTracker instance;

    /**
     * Evaluates to 60 and is compared against unixTimestamp values in flushIfNeeded.
     */
    public static final int sendIntervalSeconds = (int) TimeUnit.MINUTES.toSeconds(1);

    /**
     * Keys are normalized endpoints; EventBatcher and flush synchronize on this map itself. Lists
     * are cleared after sending, not removed, so their keys stay.
     */
    public final HashMap<String, List<MRGSTrackerEvent>> eventsByEndpoint = new HashMap<>();

    /**
     * Starts at 0, so the first flushIfNeeded call sees the interval as elapsed; flush resets it
     * even when nothing is queued.
     */
    public long lastSendTime = 0;

    public static boolean isSizeAllowed(MRGSTrackerEvent event) {
        // Measures the UTF-8 byte length of the serialized event; a failure while serializing also
        // returns false, so EventBatcher drops the event without queuing it.
        try {
            final Charset utf8 = Charset.forName("utf-8");
            if (event.toJson().toString().getBytes(utf8).length > 131070) {
                MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, case event size over 128kb");
                MRGSLog.vp("MRGSTracker trackEvent, didn't send event: " + event.toJson());
                return false;
            }
        } catch (Throwable cause) {
            MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, cause: " + cause);
            return false;
        }
        return true;
    }

    public static EventTracker getInstance() {
        // The field is read once into a local so the fast path costs one volatile read; the second
        // check inside the lock keeps two threads from each creating a tracker.
        EventTracker localInstance = instance;
        if (localInstance == null) {
            synchronized (EventTracker.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventTracker();
                }
            }
        }
        return localInstance;
    }

    public static void sendBatches(String endpoint, ArrayList<MRGSTrackerEvent> events) {
        int byteLength = 0;
        ArrayList<List<MRGSTrackerEvent>> batches = new ArrayList<>();
        List<MRGSTrackerEvent> currentBatch = new ArrayList<>();
        batches.add(currentBatch);


        for (MRGSTrackerEvent event : events) {
            try {
                // calculate specific event size
                final Charset utf8 = Charset.forName("utf-8");
                final int eventLengthBytes = event.toJson().toString().getBytes(utf8).length;

                // check if this event length exceeds batch length
                final int currentBatchCount = currentBatch.size();
                byteLength += eventLengthBytes;
                // The batch's event count is added to the byte total. Example with 40000-byte
                // events: 0+40000, 1+80000 and 2+120000 fit; the fourth gives 3+160000 > 131070,
                // opens a new batch and restarts byteLength at 40000. If the first event alone
                // exceeds the limit, the initial batch stays empty and only produces the size-0
                // log.
                if (currentBatchCount + byteLength > 131070) {
                    // we need new batch
                    currentBatch = new ArrayList<>();
                    batches.add(currentBatch);
                    byteLength = eventLengthBytes;
                }
                currentBatch.add(event);
            } catch (Throwable ex) {
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + ex);
            }
        }

        for (List<MRGSTrackerEvent> batch : batches) {
            MRGServiceApi api = TransferManager.serviceApi;
            JSONArray array = new JSONArray();
            for (MRGSTrackerEvent event : batch) {
                try {
                    array.put(event.toJson());
                } catch (JSONException e) {
                    MRGSLog.error("MRGServiceApi#cusomLogs, exception: " + e);
                }
            }
            // Nothing is sent for the empty leading batch or a batch whose events all failed
            // toJson.
            if (array.length() > 0) {
                ApiRequest.Builder builder = new ApiRequest.Builder();
                String appId = api.appId;
                // Example: endpoint "/events/" joins to "api/{app_id}//events/", which collapses
                // to "api/{app_id}/events/"; the host prefix is outside the regex, so the "//"
                // after its scheme survives.
                String path = endpoint == null ? "" : endpoint;
                // duplicate slashes in the path are collapsed before the app id is inserted
                builder.url((MRGSHost.serverOr("https://tracker-api.example/")
                        + ("api/{app_id}/" + path).replaceAll("/+", "/")).replace("{app_id}", appId));
                RequestBody body = ApiRequest.BodyFactory.create(MediaType.APPLICATION_JSON, array.toString());
                builder.method(Method.POST, body);
                builder.retryable = true;
                TransferManager.send(builder.build());
                continue;
            }
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
        }
    }

    public final void flush() {
        // Before initialization nothing is sent and lastSendTime stays unchanged, so events keep
        // accumulating and every later flushIfNeeded call tries again.
        if (MRGService.getInstance().isInitialized()) {
            synchronized (eventsByEndpoint) {
                lastSendTime = EncryptionUtils.unixTimestamp();
                final Collection<List<MRGSTrackerEvent>> values = eventsByEndpoint.values();
                if (values.isEmpty()) return;
                for (Map.Entry<String, List<MRGSTrackerEvent>> entry : eventsByEndpoint.entrySet()) {
                    final List<MRGSTrackerEvent> value = entry.getValue();
                    if (!value.isEmpty()) {
                        // sendBatches gets its own copy, so clearing the live list right after
                        // leaves the events it batched intact.
                        sendBatches(entry.getKey(), new ArrayList<>(value));
                        value.clear();
                    }
                }
            }
        }
    }

    public final synchronized void flushIfNeeded(List<MRGSTrackerEvent> events) {
        // Only the list just appended is checked for 20 events, yet a flush sends every endpoint.
        // Example: with 19 queued on "/a/" and 1 on "/b/" within the minute, adding to "/a/"
        // flushes both.
        if ((events != null && events.size() >= 20) || EncryptionUtils.unixTimestamp() >= lastSendTime + sendIntervalSeconds) {
            flush();
        }
    }
}
