/*
 * Maps the CCPA choice onto AppLovin's do-not-sell flag, which runs opposite to "allow": allowing
 * sharing passes false and preventing it passes true. An SDK error is caught and logged with the
 * same direction flag that a success would have logged.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.applovin.sdk.AppLovinPrivacySettings;

class AppLovinPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.applovin.sdk.AppLovinPrivacySettings";

    public AppLovinPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(false, activity);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            AppLovinPrivacySettings.setDoNotSell(true, activity);
            logSuccessCall(false);
        } catch (Throwable th) {
            logFailedCall(false, th);
        }
    }

    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

}
