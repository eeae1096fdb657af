/*
 * Implements the CCPA controller on top of shared preferences: it stores the user's opt-out choice
 * and whether they are in a CCPA region, and pushes the choice to external SDKs through
 * PrivacyMediator. The constructor applies the stored choice at once, and requestCountry applies
 * it again whenever an asynchronous country lookup changes the stored CCPA status. A
 * has_disabled_external_sdks flag remembers an earlier opt-out, so re-enabling is sent only after
 * one.
 */
package games.my.mrgs.ccpa.internal;

import android.app.Activity;
import android.util.Log;

import games.my.mrgs.ccpa.CcpaController;
import games.my.mrgs.ccpa.internal.privacy.PrivacyMediator;
import games.my.mrgs.gdpr.internal.CountryFetcher;
import games.my.mrgs.gdpr.internal.data.Country;

import java.util.Arrays;
import java.util.List;

public final class DefaultCcpaController extends CcpaController {

    /**
     * Matched against the fetched Country with List.contains, so these region entries rely on
     * Country's equals; whole countries come from the asset list instead.
     */
    public static final List<Country> ccpaRegions = Arrays.asList(
            new Country("US", "CA"),
            new Country("US", "VA")
    );
    public final CcpaPreferences preferences;
    public final PrivacyMediator privacyMediator;

    public DefaultCcpaController(Activity activity) {
        preferences = new CcpaPreferences(activity);
        privacyMediator = new PrivacyMediator(activity);
        applyExternalSdkSettings();
    }

    @Override
    public final int getUserPreference() {
        return preferences.getPreferences().getInt("ccpa_user_preference", 0);
    }

    @Override
    public final boolean isUnderCcpa() {
        return preferences.getPreferences().getBoolean("is_under_ccpa", false);
    }

    @Override
    public final void setUserPreference(int value) {
        // Out-of-range values fall back to the default, so 5 or -1 is stored as 0. This only
        // stores the value; SDKs pick it up on the next applyExternalSdkSettings call.
        if (value < 0 || value > 1) {
            value = 0;
        }
        preferences.getPreferences().edit().putInt("ccpa_user_preference", value).apply();
    }

    public final void requestCountry() {
        // Once the user is marked as under CCPA no further lookup runs, so this method never
        // resets that status to false.
        if (!isUnderCcpa()) {
            CountryFetcher.requestCountry(isoCountryCode -> {
                List<String> isoIds = CountryFetcher.readAssetAsListOfString(Constants.CCPA_ISO_IDS_FILE);
                boolean underCcpa = ccpaRegions.contains(isoCountryCode);
                if (!underCcpa && isoIds != null) {
                    underCcpa = isoIds.contains(isoCountryCode.country);
                }
                if (underCcpa != isUnderCcpa()) {
                    Log.d("MRGSGDPR", "Update ccpa state: " + underCcpa);
                    preferences.getPreferences().edit().putBoolean("is_under_ccpa", underCcpa).apply();
                    applyExternalSdkSettings();
                }
            });
        } else {
            Log.d("MRGSGDPR", "Skip fetch a country cause: User already under CCPA");
        }
    }

    public final void applyExternalSdkSettings() {
        /*
            disable external SDKs when the user opted out
         */
        if (getUserPreference() == 1) {
            Log.d("MRGSGDPR", "Disabling all external SDKs CCPA settings");
            preferences.getPreferences().edit().putBoolean("has_disabled_external_sdks", true).apply();
            privacyMediator.preventShareData(preferences.context);
        } else if (preferences.getPreferences().getBoolean("has_disabled_external_sdks", false)) {
            // If external SDKs were disabled earlier,
            // allow all features in external SDKs again
            Log.d("MRGSGDPR", "Enabling all external SDKs CCPA settings");
            preferences.getPreferences().edit().putBoolean("has_disabled_external_sdks", false).apply();
            privacyMediator.allowShareData(preferences.context);
        }
    }

}
