/*
 * Forwards the choice to Flurry's data-sale opt-out flag in reverse: allow passes false and
 * prevent passes true. Both are static calls on FlurryAgent, so the stored activity is not needed,
 * and any exception is caught and logged as a failed enable or disable.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

class FlurryPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.flurry.android.FlurryAgent";

    public FlurryPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(false);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FlurryAgent.setDataSaleOptOut(true);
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
