/*
 * Stores the user's CCPA state in a PreferenceStore and pushes it to external ad and analytics
 * SDKs through a PrivacyMediator. Construction and reset call updateMediator. It turns a stored
 * preference of 1 into a preventShareData call, and once the preference is no longer 1, into a
 * single allowShareData call. fetchCountyIfNeeded asks the GDPR module for compliance info, and
 * its callback records whether the user is under CCPA.
 */
package games.my.mrgs.ccpa.internal;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.ccpa.MRGSCCPA;
import games.my.mrgs.ccpa.internal.privacy.PrivacyMediator;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.gdpr.internal.ComplianceInfo;
import games.my.mrgs.gdpr.internal.GDPR;

import storage.PreferenceStore;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MRGSCCPAImpl extends MRGSCCPA {

    @NonNull private final PreferenceStore state;
    @NonNull private final PrivacyMediator mediator;
    /**
     * Set only when the compliance callback delivers non-null info; until then every
     * fetchCountyIfNeeded call repeats the check. Volatile makes the callback's write visible to
     * callers on other threads.
     */
    private volatile boolean isComplianceChecked = false;

    public MRGSCCPAImpl(@NonNull Context context) {
        // Falls back to the passed context when getApplicationContext returns null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        state = new PreferenceStore(appContext);
        mediator = new PrivacyMediator(appContext);
        // Runs after both fields are assigned because updateMediator reads the store and calls the
        // mediator.
        updateMediator(appContext);
    }

    public void fetchCountyIfNeeded(@NonNull final Context context, @NonNull final String mrgsUserId) {
        if (!isComplianceChecked) {
            ((GDPR) MRGSGDPR.getInstance()).checkCompliance(context, mrgsUserId, this::onComplianceChanged);
        } else {
            Log.d("MRGSGDPR", "Skip fetch a country cause: User already under CCPA");
        }
    }

    @Override
    public void setCCPAUserPreference(int param) {
        // Only 0 and 1 are valid preferences; anything else is stored as 0
        int realParam = param < 0 || param > 1 ? 0 : param;
        // Example: 2 or -1 is stored as 0. The new value reaches the external SDKs only when
        // updateMediator next runs, which in this class happens at construction or reset.
        state.getPreferences().edit().putInt("ccpa_user_preference", realParam).apply();
    }

    @Override
    public int getCCPAUserPreference() {
        return state.getPreferences().getInt("ccpa_user_preference", 0);
    }

    @Override
    public boolean isUnderCCPA() {
        return state.getPreferences().getBoolean("is_under_ccpa", false);
    }

    public void reset(@NonNull Context context) {
        // The clear also drops has_disabled_external_sdks, so the updateMediator call below reads
        // preference 0 and no flag, and calls neither mediator method.
        state.getPreferences().edit().clear().apply();
        updateMediator(context);
    }

    private void updateMediator(@NonNull final Context context) {
        // has_disabled_external_sdks records that sharing was turned off, so allowShareData is
        // sent once after the preference leaves 1, and never for a user who never chose 1.
        if (getCCPAUserPreference() == 1) {
            Log.d("MRGSGDPR", "Disabling all external SDKs CCPA settings");
            state.getPreferences().edit().putBoolean("has_disabled_external_sdks", true).apply();
            mediator.preventShareData(context);
        } else if (state.getPreferences().getBoolean("has_disabled_external_sdks", false)) {
            Log.d("MRGSGDPR", "Enabling all external SDKs CCPA settings");
            state.getPreferences().edit().putBoolean("has_disabled_external_sdks", false).apply();
            mediator.allowShareData(context);
        }
    }

    private void onComplianceChanged(@Nullable ComplianceInfo info) {
        // A null result leaves isComplianceChecked false and is_under_ccpa unchanged, so the next
        // fetchCountyIfNeeded call retries.
        if (info != null) {
            isComplianceChecked = true;
            Log.d("MRGSGDPR", "isUnderCCPA: " + info.isUnderCCPA());
            state.getPreferences().edit().putBoolean("is_under_ccpa", info.isUnderCCPA()).apply();
        }
    }
}
