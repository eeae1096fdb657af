/*
 * Hands Fyber the fixed strings kept in BasePrivacy, OPT_IN for allow and OPT_OUT for prevent,
 * through the static setUSPrivacyString call. The stored activity is not needed here. A failure
 * inside the SDK is caught and logged rather than passed back to the mediator.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;

class FyberPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.fyber.inneractive.sdk.external.InneractiveAdManager";

    public FyberPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_IN);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            InneractiveAdManager.setUSPrivacyString(OPT_OUT);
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
