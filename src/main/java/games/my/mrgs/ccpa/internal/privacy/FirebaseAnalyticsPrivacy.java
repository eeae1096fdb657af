/*
 * Controls Firebase Analytics through the allow_personalized_ads user property. allowShareData
 * sets it to true and also enables analytics collection. preventShareData only sets it to false
 * and leaves collection as it is. Errors are caught and logged.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseAnalyticsPrivacy extends PrivacyLibrary {

    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    public FirebaseAnalyticsPrivacy(@NonNull Activity activity) {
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
            // getInstance is called once per statement with the stored activity; the two calls run
            // in order, so an exception in the first skips the second.
            FirebaseAnalytics.getInstance(activity).setUserProperty("allow_personalized_ads", "true");
            FirebaseAnalytics.getInstance(activity).setAnalyticsCollectionEnabled(true);
            logSuccessCall(true);
        } catch (Throwable t) {
            logFailedCall(true, t);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FirebaseAnalytics.getInstance(activity).setUserProperty("allow_personalized_ads", "false");
            logSuccessCall(false);
        } catch (Throwable t) {
            logFailedCall(false, t);
        }
    }
}
