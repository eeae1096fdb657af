/*
 * Represents one metric event as a flat map of string keys to values, built fluently and converted
 * to and from JSON. A builder starts from either a metric code or a metric id and fills in
 * defaults for value, level and objectId. Setters and putOpt then override or add entries, and
 * build stamps eventTime. fromJson and toJson round-trip the map, and newBuilder copies an
 * existing event's entries so more fields can be added before building again.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class MetricEvent {
    private static final String KEY_EVENT_TIME = "eventTime";
    private static final String KEY_METRIC_ID = "metricId";
    private static final String KEY_METRIC_CODE = "metricCode";
    private static final String KEY_VALUE = "value";
    private static final String KEY_LEVEL = "level";
    private static final String KEY_OBJECT_ID = "objectId";

    private static final int DEFAULT_VALUE = 1;
    private static final int DEFAULT_LEVEL = 0;
    private static final int DEFAULT_OBJECT_ID = 0;

    @NonNull
    public static Builder newEvent(@NonNull String metricCode) {
        return new Builder(metricCode);
    }

    @NonNull
    public static Builder newEvent(int metricId) {
        return new Builder(metricId);
    }

    @NonNull
    public static MetricEvent fromJson(@NonNull JSONObject json) throws JSONException {
        return new MetricEvent(json);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            json.putOpt(entry.getKey(), entry.getValue());
        }
        return json;
    }

    @NonNull
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Holds every field of the event, including defaults and eventTime; insertion paths skip null
     * keys and values.
     */
    final Map<String, Object> params;

    private MetricEvent(@NonNull JSONObject json) throws JSONException {
        params = new HashMap<>();
        // Copies every key whose opt value is non-null, so an object produced by toJson yields the
        // same entries back.
        for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
            String key = iterator.next();
            Object value = json.opt(key);
            if (key != null && value != null) {
                params.put(key, value);
            }
        }
    }

    /**
     * Uses the builder's own map as this event's params rather than making a new one.
     */
    private MetricEvent(@NonNull Builder builder) {
        params = builder.params;
    }

    // Builder

    public static class Builder {
        private final Map<String, Object> params = new HashMap<>();

        @NonNull
        public Builder setValue(int value) {
            params.put(KEY_VALUE, value);
            return this;
        }

        @NonNull
        public Builder setLevel(int level) {
            params.put(KEY_LEVEL, level);
            return this;
        }

        @NonNull
        public Builder setObjectId(int objectId) {
            params.put(KEY_OBJECT_ID, objectId);
            return this;
        }

        @NonNull
        public Builder putOpt(@Nullable String key, @Nullable Object value) {
            if (key != null && value != null) {
                params.put(key, value);
            }
            return this;
        }


        @NonNull
        public MetricEvent build() {
            // Each build overwrites eventTime, so an event rebuilt through newBuilder carries the
            // time of the rebuild. For example, newEvent("x").setLevel(3).build() gives value 1,
            // level 3, objectId 0, metricCode "x" and eventTime set to the current
            // MRGS.timeUnix().
            params.put(KEY_EVENT_TIME, MRGS.timeUnix());
            return new MetricEvent(this);
        }

        /**
         * Seeds value 1, level 0 and objectId 0, so an event that never calls the setters still
         * has all three.
         */
        private Builder() {
            params.put(KEY_VALUE, DEFAULT_VALUE);
            params.put(KEY_LEVEL, DEFAULT_LEVEL);
            params.put(KEY_OBJECT_ID, DEFAULT_OBJECT_ID);
        }

        private Builder(@NonNull String metricCode) {
            this();
            params.put(KEY_METRIC_CODE, metricCode);
        }

        private Builder(int metricId) {
            this();
            params.put(KEY_METRIC_ID, metricId);
        }

        /**
         * Copies the existing entries without reapplying the defaults, since a built event already
         * has them.
         */
        private Builder(@NonNull MetricEvent event) {
            params.putAll(event.params);
        }
    }
}
