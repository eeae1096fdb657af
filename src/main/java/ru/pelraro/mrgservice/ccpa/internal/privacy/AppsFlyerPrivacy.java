/*
 * Only the opt-out direction touches AppsFlyer: preventShareData turns on the sharing filter for
 * all partners. allowShareData does nothing and logs nothing, so within this class a later allow
 * call does not lift a filter set earlier.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;

class AppsFlyerPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.appsflyer.AppsFlyerLib";

    public AppsFlyerPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        // AppsFlyer partner sharing is left unchanged when sharing is allowed
    }

    @Override
    public void preventShareData() {
        try {
            AppsFlyerLib.getInstance().setSharingFilterForAllPartners();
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
