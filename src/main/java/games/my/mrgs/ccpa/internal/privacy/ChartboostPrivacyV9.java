/*
 * Reports the CCPA choice to Chartboost by registering a CCPA data-use consent object with the
 * SDK.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.privacy.model.CCPA;

class ChartboostPrivacyV9 extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";

    public ChartboostPrivacyV9(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // OPT_IN_SALE marks the sale of data as allowed; the consent is passed together with
            // the activity to addDataUseConsent.
            CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE);
            Chartboost.addDataUseConsent(activity, ccpa);
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // The opt-out differs only in the OPT_OUT_SALE value passed to the same
            // addDataUseConsent call.
            CCPA ccpa = new CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE);
            Chartboost.addDataUseConsent(activity, ccpa);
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
