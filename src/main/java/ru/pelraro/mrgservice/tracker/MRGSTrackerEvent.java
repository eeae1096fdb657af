/*
 * Holds one tracker event: a required endpoint, a fixed set of optional typed fields (twenty
 * strings, ten integers, ten floats and a level) and an open map of extra parameters. Typed fields
 * are set through setters and gathered by getEventParams under the PARAM_* keys. Extras come from
 * the constructors or from putParam and putParams. toJson merges both into one JSONObject, typed
 * fields first and extras second, so an extra with the same key wins. Instances are mutable and
 * nothing in the class is synchronised.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.appcompat.b_2;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Событие, посылаемое трекером
 */
public class MRGSTrackerEvent {

    /**
     * JSON key under which getEventParams, and so toJson, emits level.
     */
    public static final String PARAM_LEVEL = "level";

    // JSON-параметры данного события
    public static final String PARAM_CUSTOM_STRING_1 = "customString_1";
    /**
     * String keys run 1 to 20, one per customString field; an extra parameter that reuses one of
     * these keys replaces the typed value in toJson.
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
     * Integer keys match customInt1 to customInt10 one to one in getEventParams.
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
     * Float values go into JSON as numbers; a NaN or infinite value makes toJson throw
     * JSONException, because JSONObject rejects such numbers.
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
     * Fixed at construction; each constructor throws IllegalArgumentException when b_2.d0 returns
     * true for it. MRGSTracker's profile path keys storage by it through TrackerUtils.endpointKey.
     */
    public final String endpoint;

    /**
     * getExtraParams hands out this very map, so changes made through it alter the event; as a
     * HashMap it keeps no insertion order.
     */
    private final Map<String, Object> extraParams = new HashMap<String, Object>();

    /**
     * Each typed field starts null and is passed to TrackerUtils.putOptional under its PARAM_* key
     * by getEventParams.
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

    /**
     * Boxed Integer, so an unset slot is distinct from 0.
     */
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

    /**
     * Boxed Float, so an unset slot stays null rather than 0.0f.
     */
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
     * Kept apart from the custom slots but emitted the same way, under PARAM_LEVEL.
     */
    private Integer level;

    /**
     * Casting null to Map selects the Map overload, because an untyped null would match both the
     * String and Map constructors and not compile; the result has no extra parameters.
     */
    public MRGSTrackerEvent(String endpoint) {
        this(endpoint, (Map<String, Object>) null);
    }

    /**
     * The params string is handed to TrackerUtils.putJsonParams to fill extraParams; the cast to
     * HashMap holds because the field is always initialised as a HashMap.
     */
    public MRGSTrackerEvent(String endpoint, String params) {
        if (b_2.d0(endpoint))
            throw new IllegalArgumentException("endpoint can't be null or empty");

        this.endpoint = endpoint;
        TrackerUtils.putJsonParams(params, (HashMap) extraParams);
    }

    /**
     * Entries are copied as they are by putAll, unlike putParams, which routes each one through
     * TrackerUtils.putOptional; a null or empty map leaves extras empty, and later changes to the
     * caller's map do not reach the event.
     */
    public MRGSTrackerEvent(String endpoint, Map<String, Object> params) {
        if (b_2.d0(endpoint))
            throw new IllegalArgumentException("endpoint can't be null or empty");

        this.endpoint = endpoint;
        if (params != null && !params.isEmpty()) {
            extraParams.putAll(params);
        }
    }

    /**
     * Getters are listed in name order (1, 10, 2 and so on) and return null until the matching
     * setter stores a value.
     */
    public Float getCustomFloat1() {
        return customFloat1;
    }

    public Float getCustomFloat10() {
        return customFloat10;
    }

    public Float getCustomFloat2() {
        return customFloat2;
    }

    public Float getCustomFloat3() {
        return customFloat3;
    }

    public Float getCustomFloat4() {
        return customFloat4;
    }

    public Float getCustomFloat5() {
        return customFloat5;
    }

    public Float getCustomFloat6() {
        return customFloat6;
    }

    public Float getCustomFloat7() {
        return customFloat7;
    }

    public Float getCustomFloat8() {
        return customFloat8;
    }

    public Float getCustomFloat9() {
        return customFloat9;
    }

    /**
     * Integer getters return the boxed value, so callers that unbox into int must handle null.
     */
    public Integer getCustomInt1() {
        return customInt1;
    }

    public Integer getCustomInt10() {
        return customInt10;
    }

    public Integer getCustomInt2() {
        return customInt2;
    }

    public Integer getCustomInt3() {
        return customInt3;
    }

    public Integer getCustomInt4() {
        return customInt4;
    }

    public Integer getCustomInt5() {
        return customInt5;
    }

    public Integer getCustomInt6() {
        return customInt6;
    }

    public Integer getCustomInt7() {
        return customInt7;
    }

    public Integer getCustomInt8() {
        return customInt8;
    }

    public Integer getCustomInt9() {
        return customInt9;
    }

    /**
     * String getters return the stored reference; null means the slot was never set or was set to
     * null.
     */
    public String getCustomString1() {
        return customString1;
    }

    public String getCustomString10() {
        return customString10;
    }

    public String getCustomString11() {
        return customString11;
    }

    public String getCustomString12() {
        return customString12;
    }

    public String getCustomString13() {
        return customString13;
    }

    public String getCustomString14() {
        return customString14;
    }

    public String getCustomString15() {
        return customString15;
    }

    public String getCustomString16() {
        return customString16;
    }

    public String getCustomString17() {
        return customString17;
    }

    public String getCustomString18() {
        return customString18;
    }

    public String getCustomString19() {
        return customString19;
    }

    public String getCustomString2() {
        return customString2;
    }

    public String getCustomString20() {
        return customString20;
    }

    public String getCustomString3() {
        return customString3;
    }

    public String getCustomString4() {
        return customString4;
    }

    public String getCustomString5() {
        return customString5;
    }

    public String getCustomString6() {
        return customString6;
    }

    public String getCustomString7() {
        return customString7;
    }

    public String getCustomString8() {
        return customString8;
    }

    public String getCustomString9() {
        return customString9;
    }

    /**
     * Возвращает все параметры данного события, заданные через сеттеры
     * @return {@link Map}
     */
    public Map<String, Object> getEventParams() {
        // Builds a new map on each call, so the result is a snapshot that later setter calls do
        // not change and that the caller may edit freely; each field goes through
        // TrackerUtils.putOptional rather than a plain put.
        Map<String, Object> params = new HashMap<String, Object>();
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_1, customString1, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_2, customString2, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_3, customString3, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_4, customString4, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_5, customString5, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_6, customString6, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_7, customString7, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_8, customString8, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_9, customString9, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_10, customString10, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_11, customString11, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_12, customString12, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_13, customString13, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_14, customString14, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_15, customString15, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_16, customString16, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_17, customString17, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_18, customString18, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_19, customString19, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_STRING_20, customString20, params);

        TrackerUtils.putOptional(PARAM_CUSTOM_INT_1, customInt1, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_2, customInt2, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_3, customInt3, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_4, customInt4, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_5, customInt5, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_6, customInt6, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_7, customInt7, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_8, customInt8, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_9, customInt9, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_INT_10, customInt10, params);

        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_1, customFloat1, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_2, customFloat2, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_3, customFloat3, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_4, customFloat4, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_5, customFloat5, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_6, customFloat6, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_7, customFloat7, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_8, customFloat8, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_9, customFloat9, params);
        TrackerUtils.putOptional(PARAM_CUSTOM_FLOAT_10, customFloat10, params);

        // Added after the custom fields; all keys differ, so this order does not affect the
        // result.
        TrackerUtils.putOptional(PARAM_LEVEL, level, params);
        return params;
    }

    /**
     * Возвращает дополнительные параметры данного события, переданные в конструктор
     * или добавленные методами {@link #putParam(String, Object)} и {@link #putParams(Map)}
     * @return {@link Map}
     */
    public Map<String, Object> getExtraParams() {
        // Returns the live map, not a copy: toJson reads the same map, so edits made by callers
        // show up there.
        return extraParams;
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * Добавляет дополнительный параметр события
     */
    public void putParam(String key, Object value) {
        // Goes through TrackerUtils.putOptional, the same helper used for typed fields, so what
        // gets stored follows that helper's rules.
        TrackerUtils.putOptional(key, value, extraParams);
    }

    /**
     * Добавляет дополнительные параметры события
     */
    public void putParams(Map<String, Object> params) {
        // A null or empty map is ignored; otherwise each entry is passed to putOptional in the
        // map's iteration order.
        if (params != null && !params.isEmpty()) {
            for (Entry<String, Object> entry : params.entrySet()) {
                TrackerUtils.putOptional(entry.getKey(), entry.getValue(), extraParams);
            }
        }
    }

    /**
     * Setters store the value as given, including null, with no range check; the value reaches
     * JSON only when toJson runs.
     */
    public void setCustomFloat1(Float customFloat1) {
        this.customFloat1 = customFloat1;
    }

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

    /**
     * Integer setters accept any Integer, and passing null returns the slot to its initial unset
     * state.
     */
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

    /**
     * String setters keep the reference as passed; no trimming or length limit is applied here.
     */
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
     * level is a boxed Integer, so null is allowed and resets it.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    public JSONObject toJson() throws JSONException {
        // Typed fields are written first and extras second, and JSONObject.putOpt replaces an
        // existing key and skips a null key or value. Example: an event built with a map holding
        // level 7 and then given setLevel(5) yields level 7 in the JSON.
        JSONObject result = new JSONObject();

        for (Entry<String, Object> eventParams : getEventParams().entrySet()) {
            result.putOpt(eventParams.getKey(), eventParams.getValue());
        }

        // The loop variable shadows the extraParams field and holds one entry of that map.
        for (Entry<String, Object> extraParams : getExtraParams().entrySet()) {
            result.putOpt(extraParams.getKey(), extraParams.getValue());
        }

        return result;
    }

    @Override
    public String toString() {
        // Lists every typed field, the endpoint and the extras map; MRGSTracker.trackEvent logs
        // events through it, so every value set on an event appears in verbose logs.
        return "MRGSTrackerEvent{" +
            "customString1='" + customString1 + '\'' +
            ", customString2='" + customString2 + '\'' +
            ", customString3='" + customString3 + '\'' +
            ", customString4='" + customString4 + '\'' +
            ", customString5='" + customString5 + '\'' +
            ", customString6='" + customString6 + '\'' +
            ", customString7='" + customString7 + '\'' +
            ", customString8='" + customString8 + '\'' +
            ", customString9='" + customString9 + '\'' +
            ", customString10='" + customString10 + '\'' +
            ", customString11='" + customString11 + '\'' +
            ", customString12='" + customString12 + '\'' +
            ", customString13='" + customString13 + '\'' +
            ", customString14='" + customString14 + '\'' +
            ", customString15='" + customString15 + '\'' +
            ", customString16='" + customString16 + '\'' +
            ", customString17='" + customString17 + '\'' +
            ", customString18='" + customString18 + '\'' +
            ", customString19='" + customString19 + '\'' +
            ", customString20='" + customString20 + '\'' +
            ", customInt1=" + customInt1 +
            ", customInt2=" + customInt2 +
            ", customInt3=" + customInt3 +
            ", customInt4=" + customInt4 +
            ", customInt5=" + customInt5 +
            ", customInt6=" + customInt6 +
            ", customInt7=" + customInt7 +
            ", customInt8=" + customInt8 +
            ", customInt9=" + customInt9 +
            ", customInt10=" + customInt10 +
            ", customFloat1=" + customFloat1 +
            ", customFloat2=" + customFloat2 +
            ", customFloat3=" + customFloat3 +
            ", customFloat4=" + customFloat4 +
            ", customFloat5=" + customFloat5 +
            ", customFloat6=" + customFloat6 +
            ", customFloat7=" + customFloat7 +
            ", customFloat8=" + customFloat8 +
            ", customFloat9=" + customFloat9 +
            ", customFloat10=" + customFloat10 +
            ", level=" + level +
            ", endpoint='" + endpoint + '\'' +
            ", extraParams=" + extraParams +
            '}';
    }
}
