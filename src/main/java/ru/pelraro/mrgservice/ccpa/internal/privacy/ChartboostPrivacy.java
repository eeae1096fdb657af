/*
 * Reports the CCPA choice to Chartboost by building a consent object and adding it as data-use
 * consent for the stored activity. Allowing sharing uses sale opt-in and preventing it uses sale
 * opt-out. A fresh object is built on each call, and a failure in either building or submitting it
 * falls into the same catch and is only logged.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.CCPA;

class ChartboostPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";

    public ChartboostPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            CCPA ccpa = new CCPA((CCPA.CCPA_CONSENT.OPT_IN_SALE));
            Chartboost.addDataUseConsent(activity, ccpa);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            CCPA ccpa = new CCPA((CCPA.CCPA_CONSENT.OPT_OUT_SALE));
            Chartboost.addDataUseConsent(activity, ccpa);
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
