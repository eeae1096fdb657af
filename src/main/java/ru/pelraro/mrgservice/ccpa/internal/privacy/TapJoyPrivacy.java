/*
 * Writes the shared OPT_IN or OPT_OUT string into Tapjoy's privacy policy object, which is fetched
 * again through getPrivacyPolicy on each call. An error from Tapjoy stays inside this switch's
 * catch and is only logged, so the mediator goes on to the next SDK.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.tapjoy.Tapjoy;

class TapJoyPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.tapjoy.Tapjoy";

    public TapJoyPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy(OPT_IN);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Tapjoy.getPrivacyPolicy().setUSPrivacy(OPT_OUT);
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
