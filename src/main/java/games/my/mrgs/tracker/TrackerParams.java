/*
 * Endpoint normalization lets EventBatcher group events under one key, typed lookups return null
 * on a type mismatch, and the JSON loader fills a params map key by key through the null-skipping
 * put.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers for reading and writing tracker params.
 */
public final class TrackerParams {

    public static String normalizeEndpoint(String endpoint) {
        // Empty input returns unchanged; otherwise "events" and "/events" both become "/events/",
        // and "/events/" stays as is.
        if (MRGSStringUtils.isEmpty(endpoint)) return endpoint;
        if (!endpoint.startsWith("/")) {
            endpoint = "/" + endpoint;
        }
        if (!endpoint.endsWith("/")) {
            endpoint += "/";
        }
        return endpoint;
    }

    public static Float getFloat(String key, Map params) {
        try {
            // No numeric conversion happens: org.json parses 3 as Integer and 3.5 as Double, so
            // either one loaded under a float key reads back as null here.
            return (Float) params.get(key);
        } catch (ClassCastException e) {
            // value of another type is reported as missing
        }
        return null;
    }

    public static Integer getInteger(String key, Map params) {
        try {
            return (Integer) params.get(key);
        } catch (ClassCastException e) {
            // value of another type is reported as missing
        }
        return null;
    }

    public static String getString(String key, Map params) {
        try {
            return (String) params.get(key);
        } catch (ClassCastException e) {
            // value of another type is reported as missing
        }
        return null;
    }

    public static void putIfValid(String key, Object value, Map params) {
        // A null value is ignored rather than removing the key, so it cannot clear an earlier
        // value.
        if (key == null || value == null) return;
        params.put(key, value);
    }

    public static void loadParams(String json, HashMap<String, Object> params) {
        if (MRGSStringUtils.isEmpty(json)) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker optParams, failed: " + e);
        }
        // Malformed JSON leaves params unchanged after logging.
        if (jsonObject == null) return;

        final Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            final String key = keys.next();
            try {
                // JSONObject.NULL is a non-null object, so a JSON null is stored as that sentinel;
                // existing entries with the same key are overwritten.
                putIfValid(key, jsonObject.get(key), params);
            } catch (JSONException e) {
                MRGSLog.error("MRGSTracker optParams, skip key: " + key + " cause: " + e);
            }
        }
    }
}
