/*
 * Sends the CCPA choice to Fyber's InneractiveAdManager as an IAB US Privacy string.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

class FyberPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.fyber.inneractive.sdk.external.InneractiveAdManager";

    public FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // "1YN-" allows the sale of data and "1YY-" opts out of it, the same strings the other
            // IAB-based adapters use.
            InneractiveAdManager.setUSPrivacyString("1YN-");
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString("1YY-");
            logSuccessCall(false);
        } catch (Throwable throwable) {
            logFailedCall(false, throwable);
        }
    }

    @Override
    public String getLibraryName() {
        // Returns the fully qualified name of the SDK class this adapter calls.
        return LIBRARY_CLASS;
    }

}
