/*
 * Tracks whether the user falls under California privacy rules and applies their opt-out
 * preference to external SDKs. Preference and flags live in MRGSCCPAState. updateMediator, run at
 * construction and on reset, blocks sharing through PrivacyMediator when the preference is 1. For
 * any other value, it re-allows sharing only if sharing had been blocked before. A fetched country
 * sets the under-CCPA flag.
 */
package ru.pelraro.mrgservice.ccpa.internal;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.pelraro.mrgservice.ccpa.MRGSCCPA;
import ru.pelraro.mrgservice.ccpa.internal.privacy.PrivacyMediator;
import ru.pelraro.mrgservice.gdpr.internal.GdprManager;
import ru.pelraro.mrgservice.gdpr.internal.data.Country;
import ru.pelraro.mrgservice.utils.optional.Consumer;

public class MRGSCCPAImpl extends MRGSCCPA {

    private static final String CCPA_REQUIRED_COUNTRY = "US";
    private static final String CCPA_REQUIRED_REGION = "CA";

    @NonNull
    private final MRGSCCPAState state;
    @NonNull
    private final PrivacyMediator mediator;

    public MRGSCCPAImpl(@NonNull Activity activity) {
        state = new MRGSCCPAState(activity);
        mediator = new PrivacyMediator(activity);

        updateMediator();
    }

    /**
     * Case-insensitive. For example, "us"/"ca" gives true, and "US"/"NY" gives false.
     */
    private boolean isCalifornia(@NonNull Country country) {
        return CCPA_REQUIRED_COUNTRY.equalsIgnoreCase(country.country)
                && CCPA_REQUIRED_REGION.equalsIgnoreCase(country.region);
    }

    private void updateMediator(){
        if (getCCPAUserPreference() == 1) {
            Log.v("MRGSGDPR", "Disabling all external SDKs CCPA settings");
            state.setDisabledExternalSDKs(true);
            mediator.preventShareData();
        } else {
            // The stored disabled flag keeps allowShareData from running when sharing was never
            // blocked.
            if (state.hasDisabledExternalSDKs()) {
                Log.v("MRGSGDPR", "Enabling all external SDKs CCPA settings");
                state.setDisabledExternalSDKs(false);
                mediator.allowShareData();
            }
        }
    }

    public void fetchCountyIfNeeded() {
        // No lookup is made once the flag is true; it stays true until reset or until a country
        // arrives through onCountryChanged.
        if (!isUnderCCPA()) {
            GdprManager.fetchCountry(new Consumer<Country>() {
                @Override
                public void accept(Country country) {
                    onCountryChanged(country);
                }
            });
        } else {
            Log.v("MRGSGDPR", "Skip fetch a country cause: User already under CCPA");
        }
    }

    @Override
    public int getCCPAUserPreference() {
        return state.getCCPAPreference();
    }

    @Override
    public boolean isUnderCCPA() {
        return state.isUnderCCPA();
    }

    public void onCountryChanged(@Nullable Country country) {
        // A null country leaves the stored flag unchanged.
        if (country != null) {
            Log.v("MRGSGDPR", String.format("Received country and region info for CCPA - country: %s, region: %s", country.country, country.region));
            state.setUnderCCPA(isCalifornia(country));
        }
    }

    public void reset() {
        // After clearing, the preference reads back as its default of 0, so the mediator is not
        // told to block sharing.
        state.clear();
        updateMediator();
    }

    /**
     * Only stores the value; the mediator sees it at the next construction or reset.
     */
    @Override
    public void setCCPAUserPreference(int newPreference) {
        state.setCCPAPreference(newPreference);
    }

}
