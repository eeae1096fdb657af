/*
 * Sets the Chartboost CCPA sale consent entirely through reflection, so no Chartboost types are
 * needed at compile time. Both public methods build a CCPA object holding an OPT_IN_SALE or
 * OPT_OUT_SALE enum constant. They pass it, with the stored activity, to the SDK's static
 * addDataUseConsent method. Any failure, including a missing class, is caught and reported through
 * logFailedCall instead of being thrown.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSReflection;

class ChartboostPrivacyV8 extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.chartboost.sdk.Chartboost";
    private static final String DATA_USE_CONSENT_CLASS = "com.chartboost.sdk.Privacy.model.DataUseConsent";
    private static final String CCPA_CLASS = "com.chartboost.sdk.Privacy.model.CCPA";
    private static final String CONSENT_ENUM = "com.chartboost.sdk.Privacy.model.CCPA$CCPA_CONSENT";

    public ChartboostPrivacyV8(@NonNull Activity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public String getLibraryName() {
        return LIBRARY_CLASS;
    }

    @Override
    public void allowShareData() {
        try {
            // The parameter list names DataUseConsent, the declared parameter type, so the method
            // is looked up by that signature while the argument passed is a CCPA instance.
            Class<?>[] methodParams = {Context.class, Class.forName(DATA_USE_CONSENT_CLASS)};
            Object dataUseConsent = getDataUseConsentObject(getOptInSaleEnum());
            MRGSReflection.invokeStaticMethod(LIBRARY_CLASS, "addDataUseConsent", methodParams, activity, dataUseConsent);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            Class<?>[] methodParams = {Context.class, Class.forName(DATA_USE_CONSENT_CLASS)};
            Object dataUseConsent = getDataUseConsentObject(getOptOutSaleEnum());
            MRGSReflection.invokeStaticMethod(LIBRARY_CLASS, "addDataUseConsent", methodParams, activity, dataUseConsent);
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

    private Object getDataUseConsentObject(Object saleConsent) throws Exception {
        // Calls the CCPA constructor that takes the nested consent enum, then unwraps the
        // reflective wrapper to get the raw SDK object.
        return MRGSReflection.createInstance(CCPA_CLASS, new Class[]{Class.forName(CONSENT_ENUM)}, saleConsent)
                .getOriginalInstance();
    }

    private Object getOptInSaleEnum() throws ClassNotFoundException {
        // The raw Class cast lets Enum.valueOf work on a type unknown at compile time; an unknown
        // constant name throws IllegalArgumentException, which the callers catch as Throwable.
        return Enum.valueOf((Class) Class.forName(CONSENT_ENUM), "OPT_IN_SALE");
    }

    private Object getOptOutSaleEnum() throws ClassNotFoundException {
        return Enum.valueOf((Class) Class.forName(CONSENT_ENUM), "OPT_OUT_SALE");
    }
}
