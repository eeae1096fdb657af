/*
 * Forwards the CCPA choice to AppLovin through its do-not-sell privacy setting.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

class AppLovinPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    public AppLovinPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // The flag is inverted relative to the method name: allowing data sharing means
            // do-not-sell is false.
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            // Catching Throwable rather than Exception also catches Errors such as
            // NoClassDefFoundError raised inside the try, so they are logged instead of thrown.
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(true, activity);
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
