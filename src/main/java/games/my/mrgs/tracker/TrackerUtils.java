/*
 * Turns JSON strings into maps and reads typed values out of untyped maps for the tracker. The
 * private static methods parse JSON text and forward to MRGSTracker, logging and dropping the call
 * when parsing fails. The getters return null instead of throwing when a value is missing or has
 * another type.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class TrackerUtils {
    public TrackerUtils() {
    }

    /**
     * Skips the put when either key or value is null, so a null never overwrites an existing
     * entry.
     */
    public static void putIfNotNull(@NonNull Map<String, Object> map, String key, Object value) {
        if ((key != null) && (value != null)) {
            map.put(key, value);
        }
    }

    /**
     * Copies each top-level key of a JSON object string into map. Empty text leaves map untouched;
     * invalid JSON does too, but is logged. A key whose value cannot be read is skipped. A JSON
     * null arrives as JSONObject.NULL rather than Java null, so it is stored.
     */
    public static void parseJsonParams(@Nullable String json, @NonNull HashMap map) {
        if (MRGSStringUtils.isEmpty(json)) {
            return;
        }
        JSONObject paramsObject = null;
        try {
            paramsObject = new JSONObject(json);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker optParams, failed: " + e);
        }
        if (paramsObject == null) {
            return;
        }
        Iterator<String> keys = paramsObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object object;
            try {
                object = paramsObject.get(key);
                putIfNotNull(map, key, object);
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
            }
        }
    }

    /**
     * An empty params string calls the overload without params; otherwise the parsed map is passed
     * on. MRGSTracker takes revenue before currencyCode. Any Throwable, including one thrown
     * inside MRGSTracker, is only logged.
     */
    private static void trackAdRevenue(@NonNull String monetizationNetwork, @NonNull String mediationNetwork,
                                       @NonNull String currencyCode, double revenue, @Nullable String paramsString) {
        if (MRGSStringUtils.isEmpty(paramsString)) {
            MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currencyCode);
            return;
        }

        try {
            JSONObject paramsJson = new JSONObject(paramsString);
            Map<String, Object> params = MRGSJson.toHashMap(paramsJson);
            MRGSTracker.trackAdRevenue(monetizationNetwork, mediationNetwork, revenue, currencyCode, (Map) params);
        } catch (Throwable t) {
            MRGSLog.error("MRGSTracker#trackAdRevenue failed, cause: " + t);
        }
    }

    /**
     * If parsing fails, the error is logged and the current defaults are kept.
     */
    private static void setDefaultEventParameters(@NonNull String eventParameters) {
        try {
            JSONObject parametersJson = new JSONObject(eventParameters);
            Map<String, Object> params = MRGSJson.toHashMap(parametersJson);
            MRGSTracker.setDefaultEventParameters(params);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#setDefaultEventParameters failed, cause: " + e);
        }
    }

    /**
     * Empty params text forwards null params; invalid JSON drops the event after logging.
     */
    private static void trackEvent(@NonNull String eventName, @Nullable String paramsString) {
        if (MRGSStringUtils.isEmpty(paramsString)) {
            MRGSTracker.trackEvent(eventName, null);
            return;
        }

        try {
            JSONObject paramsJson = new JSONObject(paramsString);
            Map<String, Object> params = MRGSJson.toHashMap(paramsJson);
            MRGSTracker.trackEvent(eventName, params);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker#trackEvent failed, cause: " + e);
        }
    }

    /**
     * Returns null when the key is missing, maps to null, or holds something other than a String.
     */
    @Nullable
    public static String getStringValue(@NonNull String key, @NonNull Map map) {
        String value = null;
        try {
            value = (String) map.get(key);
        } catch (ClassCastException ignored) {
        }
        return value;
    }

    /**
     * Matches the exact type only: a Long or Double value gives null, not a converted number.
     */
    @Nullable
    public static Integer getIntegerValue(@NonNull String key, @NonNull Map map) {
        Integer value = null;
        try {
            value = (Integer) map.get(key);
        } catch (ClassCastException ignored) {
        }
        return value;
    }

    /**
     * Same exact-type rule: a Double or Integer value gives null.
     */
    @Nullable
    public static Float getFloatValue(@NonNull String key, @NonNull Map map) {
        Float value = null;
        try {
            value = (Float) map.get(key);
        } catch (ClassCastException ignored) {
        }
        return value;
    }
}
