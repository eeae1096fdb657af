/*
 * Persists the CCPA preference, the under-CCPA flag and the disabled-external-SDKs flag in one
 * preferences store named "mrgsccpa". Each getter and setter opens the store through a new
 * PreferencesFactory, and setters write asynchronously with apply. Missing keys read as 0 or
 * false.
 */
package ru.pelraro.mrgservice.ccpa.internal;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import ru.pelraro.mrgservice.utils.PreferencesFactory;

final class MRGSCCPAState {

    private static final int CCPA_USER_PREFERENCE_DEFAULT = 0;
    private static final boolean UNDER_CCPA_DEFAULT = false;
    private static final boolean HAS_DISABLE_EXTERNAL_SDK_DEFAULT = false;

    private static final String PREF_NAME = "mrgsccpa";
    private static final String CCPA_USER_PREFERENCE_KEY = "ccpa_user_preference";
    private static final String UNDER_CCPA_KEY = "is_under_ccpa";
    private static final String HAS_DISABLE_EXTERNAL_SDK_KEY = "has_disabled_external_sdks";

    private final Context context;

    public MRGSCCPAState(@NonNull Context context) {
        this.context = context;
    }

    public void clear() {
        // Removes every key, so each getter returns its default afterwards.
        getPrefs().edit().clear().apply();
    }

    public int getCCPAPreference() {
        return getPrefs().getInt(CCPA_USER_PREFERENCE_KEY, CCPA_USER_PREFERENCE_DEFAULT);
    }

    public boolean hasDisabledExternalSDKs() {
        return getPrefs().getBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, HAS_DISABLE_EXTERNAL_SDK_DEFAULT);
    }

    public boolean isUnderCCPA() {
        return getPrefs().getBoolean(UNDER_CCPA_KEY, UNDER_CCPA_DEFAULT);
    }

    /**
     * Values written through this setter are therefore always 0 or 1; for example, 5 is saved as
     * 0.
     */
    public void setCCPAPreference(int state) {
        getPrefs().edit().putInt(CCPA_USER_PREFERENCE_KEY, correctPreference(state)).apply();
    }

    public void setDisabledExternalSDKs(boolean disabled) {
        getPrefs().edit().putBoolean(HAS_DISABLE_EXTERNAL_SDK_KEY, disabled).apply();
    }

    public void setUnderCCPA(boolean isUnderCCPA) {
        getPrefs().edit().putBoolean(UNDER_CCPA_KEY, isUnderCCPA).apply();
    }

    private SharedPreferences getPrefs() {
        // Built anew on every access rather than kept in a field.
        return new PreferencesFactory(context, PREF_NAME);
    }

    // Values outside 0..1 fall back to 0
    private int correctPreference(int state) {
        if (state < 0 ||
                state > 1) {
            return 0;
        }
        return state;
    }
}
