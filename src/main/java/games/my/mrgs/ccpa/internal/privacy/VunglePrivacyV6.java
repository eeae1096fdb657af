/*
 * Reports Vungle CCPA status through reflection by calling the static updateCCPAStatus method with
 * a constant of the nested Consent enum: OPTED_IN to allow and OPTED_OUT to prevent. Missing
 * classes or methods are caught as Throwable and logged.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSReflection;

class VunglePrivacyV6 extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.vungle.warren.Vungle";
    /**
     * The $ marks the nested class in its binary name, the form Class.forName requires.
     */
    private static final String CONSENT_ENUM = "com.vungle.warren.Vungle$Consent";

    public VunglePrivacyV6(@NonNull Activity activity) {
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
            MRGSReflection.invokeStaticMethod(LIBRARY_CLASS, "updateCCPAStatus", new Class<?>[]{Class.forName(CONSENT_ENUM)}, getOptInSaleEnum());
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            MRGSReflection.invokeStaticMethod(LIBRARY_CLASS, "updateCCPAStatus", new Class<?>[]{Class.forName(CONSENT_ENUM)}, getOptOutSaleEnum());
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }

    private Object getOptInSaleEnum() throws ClassNotFoundException {
        // The raw Class cast lets Enum.valueOf resolve a constant of an enum unknown at compile
        // time; a missing constant throws, and the caller logs it.
        return Enum.valueOf((Class) Class.forName(CONSENT_ENUM), "OPTED_IN");
    }

    private Object getOptOutSaleEnum() throws ClassNotFoundException {
        return Enum.valueOf((Class) Class.forName(CONSENT_ENUM), "OPTED_OUT");
    }
}
