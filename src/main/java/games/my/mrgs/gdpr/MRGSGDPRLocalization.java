/*
 * Holds the localized GDPR dialog strings in one `JSONObject` keyed by the `J_` constants. All
 * three constructors end in the `JSONObject` one, whether they start from an object, JSON text or
 * a map. Each getter reads its key with `optString`, so a missing key gives "" rather than null.
 * `Builder` writes the same keys into a new `JSONObject` and wraps it, so JSON built, parsed or
 * returned by `toJson` all share one key set.
 */
package games.my.mrgs.gdpr;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.utils.Preconditions;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link MRGSGDPRLocalization} class describe set of elements, that should be translated for proper GDPR page show.
 */
@SuppressWarnings("WeakerAccess")
public class MRGSGDPRLocalization {

    /**
     * These keys are shared by the getters, the `Builder` setters and any JSON passed in, so
     * renaming one changes the format that is accepted.
     */
    public static final String J_LANGUAGE = "language";

    public static final String J_GDPR_ADVERTISING_CHECK_BOX = "gdpr_advertising_check_box";
    public static final String J_GDPR_ADVERTISING_TEXT = "gdpr_advertising_text";
    public static final String J_GDPR_CONTINUE_BUTTON = "gdpr_continue_button";
    public static final String J_GDPR_HEADER = "gdpr_header";
    public static final String J_GDPR_PUBLISHER_UPDATE_TEXT = "gdpr_publisher_update_text";
    public static final String J_GDPR_SUBMIT_BUTTON = "gdpr_submit_button";
    public static final String J_GDPR_TEXT = "gdpr_text";
    public static final String J_GDPR_UPDATE_CHECK_BOX = "gdpr_update_check_box";
    public static final String J_GDPR_UPDATE_HEADER = "gdpr_update_header";
    public static final String J_GDPR_UPDATE_TEXT = "gdpr_update_text";

    /**
     * The getters read this object each time they are called, so changes made to the instance
     * returned by `toJson` show up in later getter calls.
     */
    @NonNull
    private final JSONObject originalJson;

    /**
     * Describe set of elements, that should be translated for proper GDPR page show based on {@link JSONObject}.
     * @param json {@link JSONObject} that should be parsed to {@link MRGSGDPRLocalization}
     */
    public MRGSGDPRLocalization(@NonNull JSONObject json) {
        this.originalJson = Preconditions.checkNotNull(json, "Json cannot be null");
    }

    /**
     * Initialize {@link MRGSGDPRLocalization} based on json as {@link String}.
     * @param jsonString json marked like {@link String} that should be parsed to {@link MRGSGDPRLocalization}
     * @throws JSONException if an error occurs while creating a JSON object based on string
     */
    public MRGSGDPRLocalization(@NonNull String jsonString) throws JSONException {
        // A `JSONException` from malformed text reaches the caller, and no object is created.
        this(new JSONObject(jsonString));
    }

    /**
     * Initialize {@link MRGSGDPRLocalization} based on map of elements.
     * @param map of elements that should be parsed to {@link MRGSGDPRLocalization}
     */
    public MRGSGDPRLocalization(@NonNull Map<String, String> map) {
        // Every map entry is copied, including keys the getters never read; those stay visible
        // through `toJson`.
        this(new JSONObject(map));
    }

    /**
     * This is localization language string
     */
    @NonNull
    public String getLanguage() {
        // Lowercased with the default locale. For example, "EN" gives "en", and a missing key
        // gives "".
        return originalJson.optString(J_LANGUAGE).toLowerCase();
    }

    /**
     * This is advertising checkbox text
     */
    @NonNull
    public String getAdvertisingCheckBox() {
        // This getter and those below return "" when the key is absent or was cleared through the
        // builder.
        return originalJson.optString(J_GDPR_ADVERTISING_CHECK_BOX);
    }

    /**
     * Get an text about advertising for GDPR dialog
     */
    @NonNull
    public String getAdvertisingText() {
        return originalJson.optString(J_GDPR_ADVERTISING_TEXT);
    }

    /**
     * Get an text for GDPR dialog
     */
    @NonNull
    public String getText() {
        return originalJson.optString(J_GDPR_TEXT);
    }

    /**
     * Get a continue button text for GDPR dialog
     */
    @NonNull
    public String getContinueButton() {
        return originalJson.optString(J_GDPR_CONTINUE_BUTTON);
    }

    /**
     * Get a header text for GDPR dialog
     */
    @NonNull
    public String getHeader() {
        return originalJson.optString(J_GDPR_HEADER);
    }

    /**
     * Get an update text about publisher for GDPR dialog
     */
    @NonNull
    public String getPublisherUpdateText() {
        return originalJson.optString(J_GDPR_PUBLISHER_UPDATE_TEXT);
    }

    /**
     * Get an submit button text for GDPR dialog
     */
    @NonNull
    public String getSubmitButton() {
        return originalJson.optString(J_GDPR_SUBMIT_BUTTON);
    }

    /**
     * This is update checkbox text
     */
    @NonNull
    public String getUpdateCheckBox() {
        return originalJson.optString(J_GDPR_UPDATE_CHECK_BOX);
    }

    /**
     * Get an update text for GDPR dialog
     */
    @NonNull
    public String getUpdateText() {
        return originalJson.optString(J_GDPR_UPDATE_TEXT);
    }

    /**
     * Get an updated header text for GDPR dialog
     */
    @NonNull
    public String getUpdatedHeader() {
        return originalJson.optString(J_GDPR_UPDATE_HEADER);
    }

    /**
     * Return inner {@link JSONObject}
     */
    @NonNull
    public JSONObject toJson() {
        // Returns the held object itself, not a copy.
        return originalJson;
    }

    /**
     * Builder for {@link MRGSGDPRLocalization}.
     */
    public static final class Builder {

        /**
         * Each builder owns its own object; `build` passes it to the constructor directly.
         */
        @NonNull
        private final JSONObject json = new JSONObject();

        /**
         * With a null value, `JSONObject.put` removes the key, so a setter given null clears an
         * earlier value and the getter then returns "". Failures are only logged, and the chain
         * goes on.
         */
        private void putString(@NonNull String key, @Nullable String value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.e("MRGSGDPR", "MRGSGDPRLocalization exception: " + e.getMessage(), e);
            }
        }

        @NonNull
        public MRGSGDPRLocalization build() {
            return new MRGSGDPRLocalization(json);
        }

        @NonNull
        public Builder setLanguage(@Nullable String value) {
            putString(J_LANGUAGE, value);
            return this;
        }

        @NonNull
        public Builder setAdvertisingCheckBox(@Nullable String value) {
            putString(J_GDPR_ADVERTISING_CHECK_BOX, value);
            return this;
        }

        @NonNull
        public Builder setAdvertisingText(@Nullable String value) {
            putString(J_GDPR_ADVERTISING_TEXT, value);
            return this;
        }

        @NonNull
        public Builder setText(@Nullable String value) {
            putString(J_GDPR_TEXT, value);
            return this;
        }

        @NonNull
        public Builder setContinueButton(@Nullable String value) {
            putString(J_GDPR_CONTINUE_BUTTON, value);
            return this;
        }

        @NonNull
        public Builder setHeader(@Nullable String value) {
            putString(J_GDPR_HEADER, value);
            return this;
        }

        @NonNull
        public Builder setPublisherUpdateText(@Nullable String value) {
            putString(J_GDPR_PUBLISHER_UPDATE_TEXT, value);
            return this;
        }

        @NonNull
        public Builder setSubmitButton(@Nullable String value) {
            putString(J_GDPR_SUBMIT_BUTTON, value);
            return this;
        }

        @NonNull
        public Builder setUpdateCheckBox(@Nullable String value) {
            putString(J_GDPR_UPDATE_CHECK_BOX, value);
            return this;
        }

        @NonNull
        public Builder setUpdateText(@Nullable String value) {
            putString(J_GDPR_UPDATE_TEXT, value);
            return this;
        }

        @NonNull
        public Builder setUpdatedHeader(@Nullable String value) {
            putString(J_GDPR_UPDATE_HEADER, value);
            return this;
        }

    }
}
