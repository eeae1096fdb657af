/*
 * Reports the user's CCPA data-sharing choice to the Vungle SDK and logs the outcome of each call
 * through the PrivacyLibrary helpers.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

class VunglePrivacy extends PrivacyLibrary {

    private final static String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    public VunglePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // Catching Throwable also covers errors raised when the Vungle classes are absent at
        // runtime, so a missing SDK is logged instead of crashing the caller.
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable e) {
            logFailedCall(true, e);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
            logSuccessCall(false);
        } catch (Throwable e) {
            logFailedCall(false, e);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
