/*
 * Records the CCPA choice for the Google Mobile Ads SDK by writing an IAB US Privacy string into
 * the activity's own preferences, without calling the SDK directly.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

class AdMobilePrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.google.android.gms.ads.AdRequest";

    public AdMobilePrivacy(Activity activity) {
        super(activity);
    }

    /*
     * IAB US Privacy strings: "1YN-" allows the sale of data, "1YY-" opts out of it.
     */
    @Override
    public void allowShareData() {
        try {
            // Activity.getPreferences(0) opens the private preferences file scoped to this
            // activity, under the key IABUSPrivacy_String.
            activity.getPreferences(0).edit().putString("IABUSPrivacy_String", "1YN-").apply();
            // The boolean passed to the log helpers is true for allow and false for prevent.
            logSuccessCall(true);
        } catch (Throwable throwable) {
            logFailedCall(true, throwable);
        }
    }

    @Override
    public void preventShareData() {
        try {
            activity.getPreferences(0).edit().putString("IABUSPrivacy_String", "1YY-").apply();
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
