/*
 * Hands the CCPA choice to IronSource as mediation metadata under the key do_not_sell.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.ironsource.mediationsdk.IronSource;

class IronSourcePrivacy extends PrivacyLibrary {

    private static final String DO_NOT_SELL = "do_not_sell";
    private static final String LIBRARY_CLASS = "com.ironsource.mediationsdk.IronSource";

    public IronSourcePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The metadata value is the string "false" rather than a boolean, and it is the
            // inverse of the method name: allowing sharing means do-not-sell is false.
            IronSource.setMetaData(DO_NOT_SELL, "false");
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // Opting out sets the same key to "true".
            IronSource.setMetaData(DO_NOT_SELL, "true");
            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
