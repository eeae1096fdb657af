package games.my.mrgs.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MRGSTrackerUserProfile {

    /**
     * Holds every slot set or loaded. Keys with a null value stay in the map, but toJson leaves
     * them out.
     */
    private final Map<String, Object> params = new HashMap<>();

    private static final String PARAM_PROFILE_FLOAT_1 = "profileFloat_1";

    private static final String PARAM_PROFILE_FLOAT_10 = "profileFloat_10";

    private static final String PARAM_PROFILE_FLOAT_2 = "profileFloat_2";

    private static final String PARAM_PROFILE_FLOAT_3 = "profileFloat_3";

    private static final String PARAM_PROFILE_FLOAT_4 = "profileFloat_4";

    private static final String PARAM_PROFILE_FLOAT_5 = "profileFloat_5";

    private static final String PARAM_PROFILE_FLOAT_6 = "profileFloat_6";

    private static final String PARAM_PROFILE_FLOAT_7 = "profileFloat_7";

    private static final String PARAM_PROFILE_FLOAT_8 = "profileFloat_8";

    private static final String PARAM_PROFILE_FLOAT_9 = "profileFloat_9";

    private static final String PARAM_PROFILE_INT_1 = "profileInt_1";

    private static final String PARAM_PROFILE_INT_10 = "profileInt_10";

    private static final String PARAM_PROFILE_INT_2 = "profileInt_2";

    private static final String PARAM_PROFILE_INT_3 = "profileInt_3";

    private static final String PARAM_PROFILE_INT_4 = "profileInt_4";

    private static final String PARAM_PROFILE_INT_5 = "profileInt_5";

    private static final String PARAM_PROFILE_INT_6 = "profileInt_6";

    private static final String PARAM_PROFILE_INT_7 = "profileInt_7";

    private static final String PARAM_PROFILE_INT_8 = "profileInt_8";

    private static final String PARAM_PROFILE_INT_9 = "profileInt_9";

    private static final String PARAM_PROFILE_STRING_1 = "profileString_1";

    private static final String PARAM_PROFILE_STRING_10 = "profileString_10";

    private static final String PARAM_PROFILE_STRING_11 = "profileString_11";

    private static final String PARAM_PROFILE_STRING_12 = "profileString_12";

    private static final String PARAM_PROFILE_STRING_13 = "profileString_13";

    private static final String PARAM_PROFILE_STRING_14 = "profileString_14";

    private static final String PARAM_PROFILE_STRING_15 = "profileString_15";

    private static final String PARAM_PROFILE_STRING_16 = "profileString_16";

    private static final String PARAM_PROFILE_STRING_17 = "profileString_17";

    private static final String PARAM_PROFILE_STRING_18 = "profileString_18";

    private static final String PARAM_PROFILE_STRING_19 = "profileString_19";

    private static final String PARAM_PROFILE_STRING_2 = "profileString_2";

    private static final String PARAM_PROFILE_STRING_20 = "profileString_20";

    private static final String PARAM_PROFILE_STRING_3 = "profileString_3";

    private static final String PARAM_PROFILE_STRING_4 = "profileString_4";

    private static final String PARAM_PROFILE_STRING_5 = "profileString_5";

    private static final String PARAM_PROFILE_STRING_6 = "profileString_6";

    private static final String PARAM_PROFILE_STRING_7 = "profileString_7";

    private static final String PARAM_PROFILE_STRING_8 = "profileString_8";

    private static final String PARAM_PROFILE_STRING_9 = "profileString_9";

    private static final String PARAM_PROFILE_UPDATE_TIME = "updateTime";

    private static final String PARAM_PROFILE_USER_ID = "userId";

    public MRGSTrackerUserProfile() {
    }

    /**
     * Fills the slots from a JSON object string. Input that loadParams rejects or cannot parse
     * leaves the profile empty, and the constructor does not throw. The cast holds because the
     * field is always created as a HashMap.
     */
    public MRGSTrackerUserProfile(String json) {
        TrackerParams.loadParams(json, (HashMap<String, Object>) params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat1() {
        // Any stored value that is not a Float, such as a Double, reads as null here rather than
        // throwing. This also applies to the other float getters below.
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_1, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat10() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_10, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat2() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_2, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat3() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_3, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat4() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_4, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat5() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_5, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat6() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_6, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat7() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_7, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat8() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_8, params);
    }

    /**
     * @return float value stored in this slot
     */
    public Float getProfileFloat9() {
        return TrackerParams.getFloat(PARAM_PROFILE_FLOAT_9, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt1() {
        // Any value that is not an Integer, such as a Long, reads as null. This also applies to
        // the other integer getters.
        return TrackerParams.getInteger(PARAM_PROFILE_INT_1, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt10() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_10, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt2() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_2, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt3() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_3, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt4() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_4, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt5() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_5, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt6() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_6, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt7() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_7, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt8() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_8, params);
    }

    /**
     * @return integer value stored in this slot
     */
    public Integer getProfileInt9() {
        return TrackerParams.getInteger(PARAM_PROFILE_INT_9, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString1() {
        // Any value that is not a String reads as null. This also applies to the other string
        // getters.
        return TrackerParams.getString(PARAM_PROFILE_STRING_1, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString10() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_10, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString11() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_11, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString12() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_12, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString13() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_13, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString14() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_14, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString15() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_15, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString16() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_16, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString17() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_17, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString18() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_18, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString19() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_19, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString2() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_2, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString20() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_20, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString3() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_3, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString4() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_4, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString5() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_5, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString6() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_6, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString7() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_7, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString8() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_8, params);
    }

    /**
     * @return string value stored in this slot
     */
    public String getProfileString9() {
        return TrackerParams.getString(PARAM_PROFILE_STRING_9, params);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat1(Float value) {
        // A null value is stored as-is, unlike setUserId. The getter then returns null, and toJson
        // leaves the key out. The other profile setters work the same way.
        params.put(PARAM_PROFILE_FLOAT_1, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat10(Float value) {
        params.put(PARAM_PROFILE_FLOAT_10, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat2(Float value) {
        params.put(PARAM_PROFILE_FLOAT_2, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat3(Float value) {
        params.put(PARAM_PROFILE_FLOAT_3, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat4(Float value) {
        params.put(PARAM_PROFILE_FLOAT_4, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat5(Float value) {
        params.put(PARAM_PROFILE_FLOAT_5, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat6(Float value) {
        params.put(PARAM_PROFILE_FLOAT_6, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat7(Float value) {
        params.put(PARAM_PROFILE_FLOAT_7, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat8(Float value) {
        params.put(PARAM_PROFILE_FLOAT_8, value);
    }

    /**
     * @param value float value to store it in this slot
     */
    public void setProfileFloat9(Float value) {
        params.put(PARAM_PROFILE_FLOAT_9, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt1(Integer value) {
        params.put(PARAM_PROFILE_INT_1, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt10(Integer value) {
        params.put(PARAM_PROFILE_INT_10, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt2(Integer value) {
        params.put(PARAM_PROFILE_INT_2, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt3(Integer value) {
        params.put(PARAM_PROFILE_INT_3, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt4(Integer value) {
        params.put(PARAM_PROFILE_INT_4, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt5(Integer value) {
        params.put(PARAM_PROFILE_INT_5, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt6(Integer value) {
        params.put(PARAM_PROFILE_INT_6, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt7(Integer value) {
        params.put(PARAM_PROFILE_INT_7, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt8(Integer value) {
        params.put(PARAM_PROFILE_INT_8, value);
    }

    /**
     * @param value integer value to store it in this slot
     */
    public void setProfileInt9(Integer value) {
        params.put(PARAM_PROFILE_INT_9, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString1(String value) {
        params.put(PARAM_PROFILE_STRING_1, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString10(String value) {
        params.put(PARAM_PROFILE_STRING_10, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString11(String value) {
        params.put(PARAM_PROFILE_STRING_11, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString12(String value) {
        params.put(PARAM_PROFILE_STRING_12, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString13(String value) {
        params.put(PARAM_PROFILE_STRING_13, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString14(String value) {
        params.put(PARAM_PROFILE_STRING_14, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString15(String value) {
        params.put(PARAM_PROFILE_STRING_15, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString16(String value) {
        params.put(PARAM_PROFILE_STRING_16, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString17(String value) {
        params.put(PARAM_PROFILE_STRING_17, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString18(String value) {
        params.put(PARAM_PROFILE_STRING_18, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString19(String value) {
        params.put(PARAM_PROFILE_STRING_19, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString2(String value) {
        params.put(PARAM_PROFILE_STRING_2, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString20(String value) {
        params.put(PARAM_PROFILE_STRING_20, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString3(String value) {
        params.put(PARAM_PROFILE_STRING_3, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString4(String value) {
        params.put(PARAM_PROFILE_STRING_4, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString5(String value) {
        params.put(PARAM_PROFILE_STRING_5, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString6(String value) {
        params.put(PARAM_PROFILE_STRING_6, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString7(String value) {
        params.put(PARAM_PROFILE_STRING_7, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString8(String value) {
        params.put(PARAM_PROFILE_STRING_8, value);
    }

    /**
     * @param value string value to store it in this slot
     */
    public void setProfileString9(String value) {
        params.put(PARAM_PROFILE_STRING_9, value);
    }

    /**
     * @param updateTime timestamp param updateTime
     */
    public void setUpdateTime(int updateTime) {
        // The boxed int is never null, so this call always stores or overwrites the value.
        TrackerParams.putIfValid(PARAM_PROFILE_UPDATE_TIME, updateTime, params);
    }

    /**
     * @param userId sets user id
     */
    public void setUserId(String userId) {
        // A null id is ignored, so any earlier id stays in place. Clearing it takes a new profile.
        TrackerParams.putIfValid(PARAM_PROFILE_USER_ID, userId, params);
    }

    /**
     * putOpt skips null values, so slots that were set to null do not appear in the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            json.putOpt(entry.getKey(), entry.getValue());
        }
        return json;
    }

    @Override
    public String toString() {
        try {
            // Prints with an indent of 2 spaces. If serialization fails, this falls back to the
            // empty form below.
            return "MRGSTrackerUserProfile" + toJson().toString(2);
        } catch (JSONException e) {
        }
        return "MRGSTrackerUserProfile{}";
    }
}
