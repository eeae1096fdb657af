/*
 * Passes the CCPA choice to the myTarget SDK as a CCPA user-consent flag.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

class MyTargetPrivacy extends PrivacyLibrary {

    /**
     * The name string matches the SDK class whose simple name equals this adapter's name.
     */
    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    public MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The SDK class is written fully qualified because this class has the same simple name
            // and would otherwise shadow it.
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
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
