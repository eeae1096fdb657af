/*
 * Gets the Mintegral SDK from its factory on each call, casts it to MIntegralSDK and sets its
 * do-not-track status: false for allow and true for prevent. A ClassCastException from the cast or
 * any error from the factory is caught like an SDK error and logged as a failure.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;

class MintegralPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.mintegral.msdk.MIntegralSDK";

    public MintegralPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            MIntegralSDK sdk = (MIntegralSDK) MIntegralSDKFactory.getMIntegralSDK();
            sdk.setDoNotTrackStatus(false);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MIntegralSDK sdk = (MIntegralSDK) MIntegralSDKFactory.getMIntegralSDK();
            sdk.setDoNotTrackStatus(true);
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
