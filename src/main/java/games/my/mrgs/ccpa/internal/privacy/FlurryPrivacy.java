/*
 * Passes the CCPA choice to Flurry as its data-sale opt-out flag.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

class FlurryPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    public FlurryPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The flag is an opt-out, so allowing sharing passes false and preventing it passes
            // true.
            FlurryAgent.setDataSaleOptOut(false);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            // Throwable is caught so that Errors raised inside the try, such as a missing class,
            // are logged rather than thrown.
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(true);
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
