/*
 * Sets myTarget's CCPA user consent directly: true for allow and false for prevent, the reverse of
 * the do-not-sell style flags used by several other switches. The SDK class has the same simple
 * name as this class, so it is written fully qualified at each call.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

class MyTargetPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.my.target.common.MyTargetPrivacy";

    public MyTargetPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(true);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            com.my.target.common.MyTargetPrivacy.setCcpaUserConsent(false);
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
