/*
 * Queues analytics events in memory per endpoint and hands them to TransferManager in size-limited
 * batches. The public track methods validate input and pick an endpoint: the fixed name table, a
 * caller-supplied endpoint for the custom event, or the default custom path. On a background
 * thread they build the JSON body and pass it through MRGSDevice's OpenUDID callback into
 * recordEvent. recordEvent normalises the endpoint, appends the body to that endpoint's list, and
 * calls flushIfNeed. flush waits until MRGService is initialised, then sends every non-empty list
 * through sendSafety and empties it, all while holding the events lock.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for sending user events and custom information about how your app or game is being used.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class Tracker {

    /**
     * This event triggers at the moment when ads successfully loaded.
     */
    public static final String AD_LOADED_EVENT_NAME = "mrgs_ad_loaded_revenue_event";

    /**
     * This event triggers at the moment when ads unit dispatch event about impression.
     */
    public static final String AD_REVENUE_EVENT_NAME = "mrgs_ad_revenue_event";

    /**
     * Key in trackEvent params that carries the endpoint for CUSTOM_EVENT_NAME. getEndpoint reads
     * it but leaves it in the map, so it is also sent in the body.
     */
    private static final String PARAM_ENDPOINT_NAME = "mrgs_endpoint";
    /**
     * Body key for the event name, added only for events going to DEFAULT_EVENT_ENDPOINT.
     */
    private static final String PARAM_EVENT_NAME = "eventName";
    private static final String CUSTOM_EVENT_NAME = "mrgs_custom_endpoint";
    private static final String IRON_SOURCE_ERROR_EVENT_NAME = "mrgs_iron_source_error";
    private static final String REC_SYS_EVENT_NAME = "mrgs_recsys_event";
    private static final String AF_DMA_EVENT = "mrgs_dma_start";
    /**
     * Fallback endpoint for names that are neither in endpointsMap nor the custom-endpoint event.
     * recordEvent later queues it under /event/custom/.
     */
    private static final String DEFAULT_EVENT_ENDPOINT = "event/custom/";

    /**
     * One minute in seconds (60). flushIfNeed adds it to lastSentTime and compares the result with
     * MRGS.timeUnix().
     */
    private static final int MAX_TIME_TO_SENDING = (int) TimeUnit.MINUTES.toSeconds(1);
    /**
     * When one endpoint's queue reaches this many events, a flush is forced.
     */
    private static final int MAX_SIZE_TO_SENDING = 20;
    /**
     * 131070 bytes. canSendEvent drops any single body larger than this, and sendSafety uses it as
     * the per-batch budget.
     */
    private static final int MAX_EVENTS_BODY_BYTES_SIZE = 1024 * 128 - 2;

    /**
     * Pending bodies keyed by normalised endpoint, read and written only inside synchronized
     * (events). Lists are cleared after sending, but their keys stay in the map.
     */
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    /**
     * Fixed table from event name to endpoint, filled in the constructor. Several names share
     * event/stat/.
     */
    private final Map<String, String> endpointsMap = new HashMap<>();

    private static final String TAG = "MRGSTracker";

    /**
     * Defaults merged into bodies built by sendTrackEvent(String, String, Map).
     * setDefaultEventParameters replaces them all at once.
     */
    private final Map<String, Object> extraParams = new HashMap<>();
    /**
     * Set while flush runs, so a concurrent flush call returns at once instead of waiting or
     * sending the same queues twice.
     */
    private final AtomicBoolean isFlushRunning = new AtomicBoolean(false);
    /**
     * Time of the last flush attempt. Because it starts at 0, the first recorded event triggers a
     * flush once the service is initialised.
     */
    private long lastSentTime = 0;

    private static volatile Tracker instance;

    /**
     * Creates the shared instance lazily with double-checked locking. Because instance is
     * volatile, a thread that sees it non-null also sees the map entries the constructor added.
     */
    @NonNull
    public static Tracker getInstance() {
        if (instance == null) {
            synchronized (Tracker.class) {
                if (instance == null) {
                    instance = new Tracker();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so other instances get their own queues and table; only
     * getInstance returns the shared one.
     */
    public Tracker() {
        endpointsMap.put("mrgs_chat_message", "event/chat/add/");
        endpointsMap.put("mrgs_agreement_accepted", "event/agreementAcceptance/");
        endpointsMap.put(IRON_SOURCE_ERROR_EVENT_NAME, "event/ironsourceError/");
        endpointsMap.put(REC_SYS_EVENT_NAME, "event/recsys/ingame/");
        endpointsMap.put(AD_REVENUE_EVENT_NAME, "event/adRevenue/");
        endpointsMap.put(AD_LOADED_EVENT_NAME, "event/loadedAdRevenue/");
        endpointsMap.put("advertising_tracking_error", "event/stat/");
        endpointsMap.put("mrgs_sdk_self_diagnostic", "event/stat/");
        endpointsMap.put(AF_DMA_EVENT, "event/stat/");
        endpointsMap.put("notificationTrackingError", "event/stat/");
    }

    /**
     * Requires the event name to map to an endpoint and the network and currency strings to be
     * non-empty, logging and returning on the first failure. Known params keys become top-level
     * fields and any leftovers are nested as a JSON string. For example, {ad_unit=banner, foo=1}
     * gives adUnit "banner" and customParams "{"foo":"1"}".
     */
    public void trackAdEvent(@NonNull String eventName, @NonNull String monetizationNetwork,
                             @NonNull String mediationNetwork,
                             @NonNull String currencyCode, double revenue, @Nullable Map<String, String> params) {
        // With null params, a name that is not in the table resolves to DEFAULT_EVENT_ENDPOINT.
        String endpoint = getEndpoint(eventName, null);
        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause no endpoint. Skipping.");
            return;
        }
        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(currencyCode)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }
        try {
            final JSONObject body = new JSONObject();
            body.put("monetizationNetwork", monetizationNetwork);
            body.put("mediationNetwork", mediationNetwork);
            body.put("eventRevenueCurrency", currencyCode);
            body.put("eventRevenue", revenue);
            if (params != null && !params.isEmpty()) {
                // Works on a copy so the caller's map is untouched while known keys are removed.
                // When a key is absent, remove returns null and putOpt adds nothing.
                final Map<String, String> mutableCopyParams = new HashMap<>(params);
                body.putOpt("auctionId", mutableCopyParams.remove("auction_id"));
                body.putOpt("adUnit", mutableCopyParams.remove("ad_unit"));
                body.putOpt("adType", mutableCopyParams.remove("ad_type"));
                body.putOpt("adUnitName", mutableCopyParams.remove("ad_unit_name"));
                if (!mutableCopyParams.isEmpty()) {
                    JSONObject customParams = new JSONObject(mutableCopyParams);
                    body.put("customParams", customParams.toString());
                }
            }
            // Recording goes through OpenUdidEventCallback, whose lambda passes the JSON it
            // receives to sendAdEvent under this endpoint.
            MRGSDevice.getInstance().getOpenUDID(new OpenUdidEventCallback(body, json -> sendAdEvent(endpoint, json)));
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker trackAdRevenue failed failed, cause: " + e);
        }
    }

    /**
     * Checks the three strings on the caller's thread. Then, on a background thread, it reports
     * the revenue to MRGSAppsflyerMetricsDispatcher and queues an AD_REVENUE_EVENT_NAME event,
     * which trackAdEvent validates again.
     */
    public void trackAdRevenue(@NonNull String monetizationNetwork, @NonNull String mediationNetwork,
                               @NonNull String currencyCode, double revenue, @Nullable Map<String, String> params) {
        if (MRGSStringUtils.isEmpty(monetizationNetwork)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: monetizationNetwork cannot be null or empty.");
            return;

        }

        if (MRGSStringUtils.isEmpty(mediationNetwork)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: mediationNetwork cannot be null or empty.");
            return;
        }

        if (MRGSStringUtils.isEmpty(currencyCode)) {
            MRGSLog.d("MRGSTracker trackAdRevenue failed, cause: currencyCode cannot be null or empty.");
            return;
        }
        ThreadUtils.invokeInBackground(() -> {
            MRGSAppsflyerMetricsDispatcher.dispatchAdRevenue(monetizationNetwork, mediationNetwork, currencyCode, revenue, params);
            trackAdEvent(AD_REVENUE_EVENT_NAME, monetizationNetwork, mediationNetwork, currencyCode, revenue, params);
        });
    }

    private void sendAdEvent(String endpoint, JSONObject body) {
        recordEvent(endpoint, body);
    }

    /**
     * Replaces rather than merges: earlier defaults are cleared first, so passing an empty map
     * removes all defaults.
     */
    public void setDefaultEventParameters(@NonNull Map<String, Object> params) {
        MRGSLog.function();
        MRGSLog.d("Setup default event parameters: " + params);
        synchronized (extraParams) {
            extraParams.clear();
            extraParams.putAll(params);
        }
    }

    public void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> params) {
        MRGSLog.d("MRGSTracker trackEvent: " + eventName + ", with params: " + params);
        // The params are copied before the background hop, so later changes by the caller do not
        // reach the body.
        Map<String, Object> updatedParams = params != null ? new HashMap<>(params) : null;
        String endpoint = getEndpoint(eventName, updatedParams);

        if (MRGSStringUtils.isEmpty(endpoint)) {
            MRGSLog.d("Received custom endpoint event with no endpoint. Skipping.");
            return;
        }
        ThreadUtils.invokeInBackground(() -> sendTrackEvent(endpoint, eventName, updatedParams));
    }

    /**
     * Builds the body in override order: eventName (default endpoint only), then the default
     * parameters, then this call's params. A param with the same key as a default or as eventName
     * therefore wins.
     */
    private void sendTrackEvent(String endpoint, String eventName, Map<String, Object> params) {
        Map<String, Object> bodyParams = new HashMap<>();
        // Events going to the default endpoint carry their name in the body.
        if (endpoint.equals(DEFAULT_EVENT_ENDPOINT)) {
            bodyParams.put(PARAM_EVENT_NAME, eventName);
        }
        synchronized (extraParams) {
            if (!extraParams.isEmpty()) {
                bodyParams.putAll(extraParams);
            }
        }
        if (params != null && !params.isEmpty()) {
            bodyParams.putAll(params);
        }
        JSONObject body = new JSONObject(bodyParams);
        MRGSDevice.getInstance().getOpenUDID(new OpenUdidEventCallback(body, json -> sendRecordEvent(endpoint, json)));
    }

    /**
     * Path for MRGSTrackerEvent: the event serialises itself and the default parameters are not
     * added.
     */
    private void sendTrackEvent(MRGSTrackerEvent event) {
        try {
            String endpoint = event.endpoint;
            final JSONObject body = event.toJson();
            MRGSDevice.getInstance().getOpenUDID(new OpenUdidEventCallback(body, json -> sendRecordEventDirect(endpoint, json)));
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker trackEvent(MRGSTrackerEvent) failed, cause: " + e);
        }
    }

    /**
     * Rejects a null event or one without an endpoint before any work is moved to a background
     * thread.
     */
    public void trackEvent(@NonNull MRGSTrackerEvent event) {
        MRGSLog.vp("MRGSTracker trackEvent: " + event);
        if (event == null) {
            MRGSLog.d("MRGSTracker trackEvent, failed: event cannot be null");
            return;
        }
        if (MRGSStringUtils.isEmpty(event.endpoint)) {
            MRGSLog.d("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
            return;
        }
        ThreadUtils.invokeInBackground(() -> sendTrackEvent(event));
    }

    /**
     * Measures the length of the body's UTF-8 serialisation. Anything over 131070 bytes, or any
     * failure while serialising, means the event is dropped and only logged.
     */
    private boolean canSendEvent(@NonNull JSONObject body) {
        boolean canSend = true;
        try {
            Charset utf8 = Charset.forName("utf-8");
            int eventByte = body.toString().getBytes(utf8).length;
            if (eventByte > MAX_EVENTS_BODY_BYTES_SIZE) {
                MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, case event size over 128kb");
                canSend = false;
                MRGSLog.vp("MRGSTracker trackEvent, didn't send event: " + body);
            }
        } catch (Throwable t) {
            MRGSLog.vp("MRGSTracker trackEvent, couldn't send event, cause: " + t);
            canSend = false;
        }
        return canSend;
    }

    private void sendRecordEventDirect(String endpoint, JSONObject body) {
        recordEvent(endpoint, body);
    }

    /**
     * Adds a body to its endpoint's queue and may then flush. Endpoints are normalised to a
     * leading and trailing slash so that variants share one queue: event/stat and event/stat/ both
     * become /event/stat/.
     */
    private void recordEvent(@NonNull String endpoint, @NonNull JSONObject body) {
        if (canSendEvent(body)) {
            synchronized (events) {
                if (!MRGSStringUtils.isEmpty(endpoint)) {
                    String formatedEndpoint = endpoint;

                    if (!endpoint.startsWith("/")) {
                        formatedEndpoint = "/" + endpoint;
                    }
                    if (!endpoint.endsWith("/")) {
                        endpoint = formatedEndpoint + "/";
                    } else {
                        endpoint = formatedEndpoint;
                    }
                }
                List<JSONObject> list = events.get(endpoint);
                if (list == null) {
                    list = new ArrayList<>();
                    events.put(endpoint, list);
                }
                list.add(body);
                // Called while holding the events lock. flush takes the same lock again, which
                // works because Java monitors are re-entrant.
                flushIfNeed(list);
            }
        }
    }

    private void sendRecordEvent(String endpoint, JSONObject body) {
        recordEvent(endpoint, body);
    }

    private void sendTrackProfile(MRGSTrackerUserProfile profile) {
        try {
            recordEvent("event/custom/profile/", profile.toJson());
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker trackProfile(MRGSTrackerUserProfile) failed, cause: " + e);
        }
    }

    /**
     * Stamps the update time on the caller's thread before queueing the profile to
     * event/custom/profile/.
     */
    public void trackProfile(@NonNull MRGSTrackerUserProfile profile) {
        MRGSLog.d("MRGSTracker trackProfile: " + profile);
        Preconditions.checkNotNull(profile, "profile cannot be null");
        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> sendTrackProfile(profile));
    }

    /**
     * Requires a current user id from MRGSUsers. The profile is changed in place with that id and
     * the current time before it is queued on a background thread.
     */
    public void trackUserProfile(@NonNull MRGSTrackerUserProfile profile) {
        MRGSLog.d("MRGSTracker trackUserProfile: " + profile);
        if (profile == null) {
            MRGSLog.d("MRGSTracker trackUserProfile, failed: profile cannot be null");
            return;
        }
        String currentUserId = MRGSUsers.getInstance().getCurrentUserId();
        if (MRGSStringUtils.isEmpty(currentUserId)) {
            MRGSLog.d("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
            return;
        }
        profile.setUserId(currentUserId);
        profile.setUpdateTime(MRGS.timeUnix());
        ThreadUtils.invokeInBackground(() -> sendTrackUserProfile(profile));
    }

    private void sendTrackUserProfile(MRGSTrackerUserProfile profile) {
        try {
            recordEvent("event/custom/profile/", profile.toJson());
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker trackUserProfile(MRGSTrackerUserProfile) failed, cause: " + e);
        }
    }

    /**
     * Public form with no list, so only the time condition can cause a flush.
     */
    public void flushIfNeed() {
        synchronized (events) {
            flushIfNeed(null);
        }
    }

    /**
     * Flushes when the given list holds at least 20 events or when at least 60 has passed since
     * lastSentTime. For example, with lastSentTime 1000 and 5 queued events, there is no flush at
     * 1059 and a flush at 1060.
     */
    private synchronized void flushIfNeed(@Nullable List<JSONObject> list) {
        boolean needSend = list != null && list.size() >= MAX_SIZE_TO_SENDING;
        needSend |= (MRGS.timeUnix() >= (lastSentTime + MAX_TIME_TO_SENDING));
        if (needSend) {
            flush();
        }
    }

    /**
     * Does nothing until MRGService reports it is initialised. Events stay queued and lastSentTime
     * is unchanged, so each later recordEvent tries again.
     */
    public void flush() {
        MRGSLog.function();
        if (!MRGService.getInstance().isInitialized()) {
            return;
        }
        if (!isFlushRunning.compareAndSet(false, true)) {
            return;
        }
        synchronized (events) {
            // Updated before the empty check, so even an empty flush restarts the timer.
            lastSentTime = MRGS.timeUnix();
            // This is true only when no endpoint has ever been queued; emptied lists stay in the
            // map and are skipped by the loop.
            if (events.values().isEmpty()) {
                isFlushRunning.set(false);
                return;
            }
            Set<Map.Entry<String, List<JSONObject>>> entries = events.entrySet();
            for (Map.Entry<String, List<JSONObject>> entry : entries) {
                List<JSONObject> list = entry.getValue();
                if (list.isEmpty()) {
                    continue;
                }
                sendSafety(entry.getKey(), list);
                // sendSafety copies the bodies into its own batch lists, so clearing here does not
                // empty what was handed to TransferManager. The list stays mapped for later
                // events.
                list.clear();
            }
        }
        isFlushRunning.set(false);
    }

    // Splits events into batches that stay within the request body size limit.
    private void sendSafety(@NonNull String endpoint, List<JSONObject> list) {
        final List<List<JSONObject>> split = new ArrayList<>();
        List<JSONObject> thisList = new ArrayList<>();
        split.add(thisList);
        int currentSizeInBytes = 0;
        for (JSONObject event : list) {
            try {
                Charset utf8 = Charset.forName("utf-8");
                int eventByte = event.toString().getBytes(utf8).length;
                // The budget counts each body's UTF-8 bytes plus one per body already in the
                // batch. With 50000-byte bodies, the first two fit (0+0+50000, then
                // 1+50000+50000=100001). The third gives 2+100000+50000=150002 > 131070 and starts
                // a new batch.
                if (thisList.size() + currentSizeInBytes + eventByte > MAX_EVENTS_BODY_BYTES_SIZE) {
                    thisList = new ArrayList<>();
                    currentSizeInBytes = 0;
                    split.add(thisList);
                }
                thisList.add(event);
                currentSizeInBytes += eventByte;
            } catch (Throwable t) {
                MRGSLog.vp("MRGSTracker sendSafety, separate event by limit exception: " + t);
            }
        }
        for (List<JSONObject> safetyList : split) {
            // Makes one TransferManager call per batch, while flush still holds the events lock.
            TransferManager.serviceApi().events(endpoint, safetyList);
        }
    }

    /**
     * Resolution order is the fixed table first, then, for CUSTOM_EVENT_NAME, the String under
     * mrgs_endpoint in params. That lookup gives null if the value is absent or not a String, and
     * trackEvent then skips the event. Everything else gets DEFAULT_EVENT_ENDPOINT, including a
     * custom event with null params.
     */
    @Nullable
    private String getEndpoint(@NonNull String eventName, @Nullable Map<String, Object> params) {
        if (endpointsMap.containsKey(eventName)) {
            return endpointsMap.get(eventName);
        }

        if (eventName.equals(CUSTOM_EVENT_NAME) && params != null) {
            Object endpoint = params.get(PARAM_ENDPOINT_NAME);
            if (endpoint instanceof String) {
                return (String) endpoint;
            }
            return null;
        }
        return DEFAULT_EVENT_ENDPOINT;
    }
}
