/*
 * A tracker event made of a required endpoint and two kinds of payload. Typed slots (twenty
 * strings, ten integers, ten floats and a level) are stored exactly as set, and are filtered only
 * when getEventParams copies them through TrackerParams.putIfValid into a new map under keys such
 * as "customString_1". Free-form values live in extraParams, which is filled by the constructors,
 * putParam and putParams. toJson merges the typed map first and the extra map second into one
 * JSONObject, so an extra entry under a typed key replaces the typed value. Both full constructors
 * throw IllegalArgumentException when MRGSStringUtils.isEmpty reports the endpoint empty.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.utils.MRGSStringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default tracking event. Points where you want to send information about user activity.
 */
public class MRGSTrackerEvent {

    /**
     * integer param for mark level of event.
     */
    public static final String PARAM_LEVEL = "level";
    /**
     * param to mark string params.
     */
    public static final String PARAM_CUSTOM_STRING_1 = "customString_1";
    /**
     * The PARAM_ constants spell the same keys that getEventParams writes as literals, so passing
     * one to putParam targets the same JSON key as the matching setter; changing a constant
     * without also changing its literal breaks that match.
     */
    public static final String PARAM_CUSTOM_STRING_2 = "customString_2";
    public static final String PARAM_CUSTOM_STRING_3 = "customString_3";
    public static final String PARAM_CUSTOM_STRING_4 = "customString_4";
    public static final String PARAM_CUSTOM_STRING_5 = "customString_5";
    public static final String PARAM_CUSTOM_STRING_6 = "customString_6";
    public static final String PARAM_CUSTOM_STRING_7 = "customString_7";
    public static final String PARAM_CUSTOM_STRING_8 = "customString_8";
    public static final String PARAM_CUSTOM_STRING_9 = "customString_9";
    public static final String PARAM_CUSTOM_STRING_10 = "customString_10";
    public static final String PARAM_CUSTOM_STRING_11 = "customString_11";
    public static final String PARAM_CUSTOM_STRING_12 = "customString_12";
    public static final String PARAM_CUSTOM_STRING_13 = "customString_13";
    public static final String PARAM_CUSTOM_STRING_14 = "customString_14";
    public static final String PARAM_CUSTOM_STRING_15 = "customString_15";
    public static final String PARAM_CUSTOM_STRING_16 = "customString_16";
    public static final String PARAM_CUSTOM_STRING_17 = "customString_17";
    public static final String PARAM_CUSTOM_STRING_18 = "customString_18";
    public static final String PARAM_CUSTOM_STRING_19 = "customString_19";
    public static final String PARAM_CUSTOM_STRING_20 = "customString_20";
    /**
     * param to mark integer params.
     */
    public static final String PARAM_CUSTOM_INT_1 = "customInt_1";
    public static final String PARAM_CUSTOM_INT_2 = "customInt_2";
    public static final String PARAM_CUSTOM_INT_3 = "customInt_3";
    public static final String PARAM_CUSTOM_INT_4 = "customInt_4";
    public static final String PARAM_CUSTOM_INT_5 = "customInt_5";
    public static final String PARAM_CUSTOM_INT_6 = "customInt_6";
    public static final String PARAM_CUSTOM_INT_7 = "customInt_7";
    public static final String PARAM_CUSTOM_INT_8 = "customInt_8";
    public static final String PARAM_CUSTOM_INT_9 = "customInt_9";
    public static final String PARAM_CUSTOM_INT_10 = "customInt_10";
    /**
     * param to mark float params.
     */
    public static final String PARAM_CUSTOM_FLOAT_1 = "customFloat_1";
    public static final String PARAM_CUSTOM_FLOAT_2 = "customFloat_2";
    public static final String PARAM_CUSTOM_FLOAT_3 = "customFloat_3";
    public static final String PARAM_CUSTOM_FLOAT_4 = "customFloat_4";
    public static final String PARAM_CUSTOM_FLOAT_5 = "customFloat_5";
    public static final String PARAM_CUSTOM_FLOAT_6 = "customFloat_6";
    public static final String PARAM_CUSTOM_FLOAT_7 = "customFloat_7";
    public static final String PARAM_CUSTOM_FLOAT_8 = "customFloat_8";
    public static final String PARAM_CUSTOM_FLOAT_9 = "customFloat_9";
    public static final String PARAM_CUSTOM_FLOAT_10 = "customFloat_10";
    /**
     * other params.
     */
    private final Map<String, Object> extraParams = new HashMap<>();
    /**
     * Every typed slot stays null until its setter runs; setters store values unchecked, and
     * filtering happens only later in getEventParams.
     */
    private String customString1;
    private String customString2;
    private String customString3;
    private String customString4;
    private String customString5;
    private String customString6;
    private String customString7;
    private String customString8;
    private String customString9;
    private String customString10;
    private String customString11;
    private String customString12;
    private String customString13;
    private String customString14;
    private String customString15;
    private String customString16;
    private String customString17;
    private String customString18;
    private String customString19;
    private String customString20;
    private Integer customInt1;
    private Integer customInt2;
    private Integer customInt3;
    private Integer customInt4;
    private Integer customInt5;
    private Integer customInt6;
    private Integer customInt7;
    private Integer customInt8;
    private Integer customInt9;
    private Integer customInt10;
    private Float customFloat1;
    private Float customFloat2;
    private Float customFloat3;
    private Float customFloat4;
    private Float customFloat5;
    private Float customFloat6;
    private Float customFloat7;
    private Float customFloat8;
    private Float customFloat9;
    private Float customFloat10;
    /**
     * Emitted under the key "level", in the same key space as the custom slots.
     */
    private Integer level;
    /**
     * uri to track event.
     */
    public final String endpoint;

    /**
     * Creates new event with given endpoint
     *
     * @param endpoint uri to track event.
     */
    public MRGSTrackerEvent(final String endpoint) {
        // The cast to Map selects the Map overload, because a bare null would be ambiguous between
        // the String and Map constructors; the null is then skipped, so extraParams starts empty.
        this(endpoint, (Map) null);
    }

    /**
     * Getters return the raw slot, which may be null or may hold a value that getEventParams would
     * leave out.
     */
    public Float getCustomFloat1() {
        return this.customFloat1;
    }

    public Float getCustomFloat10() {
        return this.customFloat10;
    }

    public Float getCustomFloat2() {
        return this.customFloat2;
    }

    public Float getCustomFloat3() {
        return this.customFloat3;
    }

    public Float getCustomFloat4() {
        return this.customFloat4;
    }

    public Float getCustomFloat5() {
        return this.customFloat5;
    }

    public Float getCustomFloat6() {
        return this.customFloat6;
    }

    public Float getCustomFloat7() {
        return this.customFloat7;
    }

    public Float getCustomFloat8() {
        return this.customFloat8;
    }

    public Float getCustomFloat9() {
        return this.customFloat9;
    }

    public Integer getCustomInt1() {
        return this.customInt1;
    }

    public Integer getCustomInt10() {
        return this.customInt10;
    }

    public Integer getCustomInt2() {
        return this.customInt2;
    }

    public Integer getCustomInt3() {
        return this.customInt3;
    }

    public Integer getCustomInt4() {
        return this.customInt4;
    }

    public Integer getCustomInt5() {
        return this.customInt5;
    }

    public Integer getCustomInt6() {
        return this.customInt6;
    }

    public Integer getCustomInt7() {
        return this.customInt7;
    }

    public Integer getCustomInt8() {
        return this.customInt8;
    }

    public Integer getCustomInt9() {
        return this.customInt9;
    }

    public String getCustomString1() {
        return this.customString1;
    }

    public String getCustomString10() {
        return this.customString10;
    }

    public String getCustomString11() {
        return this.customString11;
    }

    public String getCustomString12() {
        return this.customString12;
    }

    public String getCustomString13() {
        return this.customString13;
    }

    public String getCustomString14() {
        return this.customString14;
    }

    public String getCustomString15() {
        return this.customString15;
    }

    public String getCustomString16() {
        return this.customString16;
    }

    public String getCustomString17() {
        return this.customString17;
    }

    public String getCustomString18() {
        return this.customString18;
    }

    public String getCustomString19() {
        return this.customString19;
    }

    public String getCustomString2() {
        return this.customString2;
    }

    public String getCustomString20() {
        return this.customString20;
    }

    public String getCustomString3() {
        return this.customString3;
    }

    public String getCustomString4() {
        return this.customString4;
    }

    public String getCustomString5() {
        return this.customString5;
    }

    public String getCustomString6() {
        return this.customString6;
    }

    public String getCustomString7() {
        return this.customString7;
    }

    public String getCustomString8() {
        return this.customString8;
    }

    public String getCustomString9() {
        return this.customString9;
    }

    /**
     * Builds a new map on each call, so callers may change the result without affecting the event;
     * only the slots that TrackerParams.putIfValid accepts are copied into it.
     */
    public Map<String, Object> getEventParams() {
        final Map<String, Object> params = new HashMap<>();

        // The keys here are literals equal to the PARAM_ constants; a new slot needs a line here,
        // and also in toString and its accessors, otherwise it never reaches the JSON.
        TrackerParams.putIfValid("customString_1", this.customString1, params);
        TrackerParams.putIfValid("customString_2", this.customString2, params);
        TrackerParams.putIfValid("customString_3", this.customString3, params);
        TrackerParams.putIfValid("customString_4", this.customString4, params);
        TrackerParams.putIfValid("customString_5", this.customString5, params);
        TrackerParams.putIfValid("customString_6", this.customString6, params);
        TrackerParams.putIfValid("customString_7", this.customString7, params);
        TrackerParams.putIfValid("customString_8", this.customString8, params);
        TrackerParams.putIfValid("customString_9", this.customString9, params);
        TrackerParams.putIfValid("customString_10", this.customString10, params);
        TrackerParams.putIfValid("customString_11", this.customString11, params);
        TrackerParams.putIfValid("customString_12", this.customString12, params);
        TrackerParams.putIfValid("customString_13", this.customString13, params);
        TrackerParams.putIfValid("customString_14", this.customString14, params);
        TrackerParams.putIfValid("customString_15", this.customString15, params);
        TrackerParams.putIfValid("customString_16", this.customString16, params);
        TrackerParams.putIfValid("customString_17", this.customString17, params);
        TrackerParams.putIfValid("customString_18", this.customString18, params);
        TrackerParams.putIfValid("customString_19", this.customString19, params);
        TrackerParams.putIfValid("customString_20", this.customString20, params);
        TrackerParams.putIfValid("customInt_1", this.customInt1, params);
        TrackerParams.putIfValid("customInt_2", this.customInt2, params);
        TrackerParams.putIfValid("customInt_3", this.customInt3, params);
        TrackerParams.putIfValid("customInt_4", this.customInt4, params);
        TrackerParams.putIfValid("customInt_5", this.customInt5, params);
        TrackerParams.putIfValid("customInt_6", this.customInt6, params);
        TrackerParams.putIfValid("customInt_7", this.customInt7, params);
        TrackerParams.putIfValid("customInt_8", this.customInt8, params);
        TrackerParams.putIfValid("customInt_9", this.customInt9, params);
        TrackerParams.putIfValid("customInt_10", this.customInt10, params);
        TrackerParams.putIfValid("customFloat_1", this.customFloat1, params);
        TrackerParams.putIfValid("customFloat_2", this.customFloat2, params);
        TrackerParams.putIfValid("customFloat_3", this.customFloat3, params);
        TrackerParams.putIfValid("customFloat_4", this.customFloat4, params);
        TrackerParams.putIfValid("customFloat_5", this.customFloat5, params);
        TrackerParams.putIfValid("customFloat_6", this.customFloat6, params);
        TrackerParams.putIfValid("customFloat_7", this.customFloat7, params);
        TrackerParams.putIfValid("customFloat_8", this.customFloat8, params);
        TrackerParams.putIfValid("customFloat_9", this.customFloat9, params);
        TrackerParams.putIfValid("customFloat_10", this.customFloat10, params);
        // Level goes into the same map last; a custom key spelled "level" in extraParams would
        // still override it in toJson.
        TrackerParams.putIfValid("level", this.level, params);

        return params;
    }

    /**
     * Returns the live map, not a copy: entries added through it skip putIfValid and still appear
     * in toJson.
     */
    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public Integer getLevel() {
        return this.level;
    }

    /**
     * Puts one custom param to this event. Parameters which are not used by other methods
     * are named "extra" and can be put using this method.
     *
     * @param key   name of extra parameter
     * @param value value of extra parameter
     */
    public void putParam(final String key, final Object value) {
        // A key that matches a typed slot is allowed here, and in toJson this extra entry wins;
        // for example, setCustomString1("a") followed by putParam("customString_1", "b")
        // serializes "b".
        TrackerParams.putIfValid(key, value, this.extraParams);
    }

    /**
     * Puts set of custom properties to this event. Parameters which are not used by other methods
     * are named "extra" and can be put using this method.
     *
     * @param params map of extra parameters
     */
    public void putParams(final Map<String, Object> params) {
        // Local alias for the map that every accepted entry is written into.
        final Map<String, Object> target = this.extraParams;

        // A null or empty map does nothing; otherwise each entry goes through putIfValid on its
        // own, in the map's iteration order.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                TrackerParams.putIfValid(entry.getKey(), entry.getValue(), target);
            }
        }
    }

    /**
     * These fields set by user! "as is" without any changes.
     *
     * @param customFloat1 parameter for set custom float params.
     */
    public void setCustomFloat1(Float customFloat1) {
        this.customFloat1 = customFloat1;
    }

    /**
     * Like every setter here, this stores the value without checks, and passing null clears the
     * slot.
     */
    public void setCustomFloat10(Float customFloat10) {
        this.customFloat10 = customFloat10;
    }

    public void setCustomFloat2(Float customFloat2) {
        this.customFloat2 = customFloat2;
    }

    public void setCustomFloat3(Float customFloat3) {
        this.customFloat3 = customFloat3;
    }

    public void setCustomFloat4(Float customFloat4) {
        this.customFloat4 = customFloat4;
    }

    public void setCustomFloat5(Float customFloat5) {
        this.customFloat5 = customFloat5;
    }

    public void setCustomFloat6(Float customFloat6) {
        this.customFloat6 = customFloat6;
    }

    public void setCustomFloat7(Float customFloat7) {
        this.customFloat7 = customFloat7;
    }

    public void setCustomFloat8(Float customFloat8) {
        this.customFloat8 = customFloat8;
    }

    public void setCustomFloat9(Float customFloat9) {
        this.customFloat9 = customFloat9;
    }

    public void setCustomInt1(Integer customInt1) {
        this.customInt1 = customInt1;
    }

    public void setCustomInt10(Integer customInt10) {
        this.customInt10 = customInt10;
    }

    public void setCustomInt2(Integer customInt2) {
        this.customInt2 = customInt2;
    }

    public void setCustomInt3(Integer customInt3) {
        this.customInt3 = customInt3;
    }

    public void setCustomInt4(Integer customInt4) {
        this.customInt4 = customInt4;
    }

    public void setCustomInt5(Integer customInt5) {
        this.customInt5 = customInt5;
    }

    public void setCustomInt6(Integer customInt6) {
        this.customInt6 = customInt6;
    }

    public void setCustomInt7(Integer customInt7) {
        this.customInt7 = customInt7;
    }

    public void setCustomInt8(Integer customInt8) {
        this.customInt8 = customInt8;
    }

    public void setCustomInt9(Integer customInt9) {
        this.customInt9 = customInt9;
    }

    public void setCustomString1(String customString1) {
        this.customString1 = customString1;
    }

    public void setCustomString10(String customString10) {
        this.customString10 = customString10;
    }

    public void setCustomString11(String customString11) {
        this.customString11 = customString11;
    }

    public void setCustomString12(String customString12) {
        this.customString12 = customString12;
    }

    public void setCustomString13(String customString13) {
        this.customString13 = customString13;
    }

    public void setCustomString14(String customString14) {
        this.customString14 = customString14;
    }

    public void setCustomString15(String customString15) {
        this.customString15 = customString15;
    }

    public void setCustomString16(String customString16) {
        this.customString16 = customString16;
    }

    public void setCustomString17(String customString17) {
        this.customString17 = customString17;
    }

    public void setCustomString18(String customString18) {
        this.customString18 = customString18;
    }

    public void setCustomString19(String customString19) {
        this.customString19 = customString19;
    }

    public void setCustomString2(String customString2) {
        this.customString2 = customString2;
    }

    public void setCustomString20(String customString20) {
        this.customString20 = customString20;
    }

    public void setCustomString3(String customString3) {
        this.customString3 = customString3;
    }

    public void setCustomString4(String customString4) {
        this.customString4 = customString4;
    }

    public void setCustomString5(String customString5) {
        this.customString5 = customString5;
    }

    public void setCustomString6(String customString6) {
        this.customString6 = customString6;
    }

    public void setCustomString7(String customString7) {
        this.customString7 = customString7;
    }

    public void setCustomString8(String customString8) {
        this.customString8 = customString8;
    }

    public void setCustomString9(String customString9) {
        this.customString9 = customString9;
    }

    /**
     * These fields set by user! "as is" without any changes.
     *
     * @param level parameter for mark level of event.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Serializes the typed params and then the extra params; the endpoint is not part of the JSON.
     */
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        // putOpt skips an entry whose key or value is null, and otherwise replaces any existing
        // value under that key.
        for (Map.Entry<String, Object> param : this.getEventParams().entrySet()) {
            // A JSONException from putOpt, which org.json raises for NaN or infinite numbers,
            // leaves this method and reaches the caller.
            json.putOpt(param.getKey(), param.getValue());
        }

        // Extra entries come second, so for a shared key they overwrite the typed value written by
        // the loop above.
        for (Map.Entry<String, Object> param : this.getExtraParams().entrySet()) {
            json.putOpt(param.getKey(), param.getValue());
        }

        return json;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Prints the raw slots, the endpoint and extraParams, including values that getEventParams
        // would drop; MRGSTracker.trackEvent logs events through this by string concatenation.
        return "MRGSTrackerEvent{"
                + "customString1='" + this.customString1 + '\''
                + ", customString2='" + this.customString2 + '\''
                + ", customString3='" + this.customString3 + '\''
                + ", customString4='" + this.customString4 + '\''
                + ", customString5='" + this.customString5 + '\''
                + ", customString6='" + this.customString6 + '\''
                + ", customString7='" + this.customString7 + '\''
                + ", customString8='" + this.customString8 + '\''
                + ", customString9='" + this.customString9 + '\''
                + ", customString10='" + this.customString10 + '\''
                + ", customString11='" + this.customString11 + '\''
                + ", customString12='" + this.customString12 + '\''
                + ", customString13='" + this.customString13 + '\''
                + ", customString14='" + this.customString14 + '\''
                + ", customString15='" + this.customString15 + '\''
                + ", customString16='" + this.customString16 + '\''
                + ", customString17='" + this.customString17 + '\''
                + ", customString18='" + this.customString18 + '\''
                + ", customString19='" + this.customString19 + '\''
                + ", customString20='" + this.customString20 + '\''
                + ", customInt1=" + this.customInt1
                + ", customInt2=" + this.customInt2
                + ", customInt3=" + this.customInt3
                + ", customInt4=" + this.customInt4
                + ", customInt5=" + this.customInt5
                + ", customInt6=" + this.customInt6
                + ", customInt7=" + this.customInt7
                + ", customInt8=" + this.customInt8
                + ", customInt9=" + this.customInt9
                + ", customInt10=" + this.customInt10
                + ", customFloat1=" + this.customFloat1
                + ", customFloat2=" + this.customFloat2
                + ", customFloat3=" + this.customFloat3
                + ", customFloat4=" + this.customFloat4
                + ", customFloat5=" + this.customFloat5
                + ", customFloat6=" + this.customFloat6
                + ", customFloat7=" + this.customFloat7
                + ", customFloat8=" + this.customFloat8
                + ", customFloat9=" + this.customFloat9
                + ", customFloat10=" + this.customFloat10
                + ", level=" + this.level
                + ", endpoint='" + this.endpoint + '\''
                + ", extraParams=" + this.extraParams
                + '}';
    }

    /**
     * Creates new event with given endpoint and default params.
     *
     * @param endpoint uri to track event.
     * @param jsonData string json params
     */
    public MRGSTrackerEvent(final String endpoint, final String jsonData) {
        // The check runs before any field is assigned, so a bad endpoint fails construction
        // outright.
        if (MRGSStringUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        // Stored as given; any normalization of the endpoint happens later, where events are
        // grouped.
        this.endpoint = endpoint;
        // The cast holds because the field is initialized as a HashMap; how jsonData is parsed,
        // and what an empty or malformed string yields, is decided by TrackerParams.loadParams.
        TrackerParams.loadParams(jsonData, (HashMap<String, Object>) extraParams);
    }

    /**
     * Creates new event with given endpoint and default params.
     *
     * @param endpoint   uri to track event.
     * @param jsonParams map json params
     */
    public MRGSTrackerEvent(final String endpoint, final Map<String, Object> jsonParams) {
        // Same emptiness check and exception as the String constructor.
        if (MRGSStringUtils.isEmpty(endpoint)) {
            throw new IllegalArgumentException("endpoint can't be null or empty");
        }
        // Assigned only after validation, so a constructed event always carries an endpoint that
        // passed the check.
        this.endpoint = endpoint;

        // Unlike putParams, these entries are copied with putAll and do not pass through
        // putIfValid; keys added to jsonParams afterwards are not seen by this event.
        if (jsonParams != null && !jsonParams.isEmpty()) {
            extraParams.putAll(jsonParams);
        }
    }
}
