/*
 * Records the user's CCPA choice for AdMob by writing a fixed string into the activity's own
 * private preferences under "IABUSPrivacy_String", instead of calling the ad library. The write is
 * applied asynchronously. Both switches catch any Throwable, so a failed write is only logged and
 * does not stop the mediator's loop.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.content.Context;

class AdMobilePrivacy extends BasePrivacy {

    /**
     * Class name whose presence, checked through isLibraryExists, decides whether the mediator
     * keeps this switch at all.
     */
    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.AdRequest";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // AdMob reads the IAB US privacy string from the preferences
            activity.getPreferences(Context.MODE_PRIVATE).edit()
                    .putString("IABUSPrivacy_String", OPT_IN).apply();
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // AdMob reads the IAB US privacy string from the preferences
            activity.getPreferences(Context.MODE_PRIVATE).edit()
                    .putString("IABUSPrivacy_String", OPT_OUT).apply();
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
