/*
 * Sets the CCPA choice on Tapjoy's privacy policy object as an IAB US Privacy string.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.tapjoy.TJPrivacyPolicy;
import com.tapjoy.Tapjoy;

class TapJoyPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    public TapJoyPrivacy(Activity activity) {
        super(activity);
    }

    /*
        IAB US Privacy strings: "1YN-" allows the sale of data, "1YY-" opts out of it.
     */
    @Override
    public void allowShareData() {
        try {
            // The policy object is obtained from Tapjoy on each call before the privacy string is
            // set on it; a failure in either step lands in the catch below.
            TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
            privacyPolicy.setUSPrivacy("1YN-");
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            TJPrivacyPolicy privacyPolicy = Tapjoy.getPrivacyPolicy();
            privacyPolicy.setUSPrivacy("1YY-");
            logSuccessCall(false);
        } catch (Throwable th) {
            // Catching Throwable also covers Errors such as NoClassDefFoundError raised inside the
            // try.
            logFailedCall(false, th);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }
}
