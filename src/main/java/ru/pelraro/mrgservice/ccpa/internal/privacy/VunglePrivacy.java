/*
 * Updates Vungle's CCPA status with its consent enum, OPTED_IN for allow and OPTED_OUT for
 * prevent, through a static call that needs no activity. Failures are caught and logged through
 * BasePrivacy under the Vungle class name returned by getLibraryName.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.vungle.warren.Vungle;

class VunglePrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";

    public VunglePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_IN);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Vungle.updateCCPAStatus(Vungle.Consent.OPTED_OUT);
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
