/*
 * Applies the CCPA opt-out to AppsFlyer by filtering data sharing with all partners; opting back
 * in is not sent.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

class AppsFlyerPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    public AppsFlyerPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // noop
    }

    @Override
    public void preventShareData() {
        try {
            AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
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
