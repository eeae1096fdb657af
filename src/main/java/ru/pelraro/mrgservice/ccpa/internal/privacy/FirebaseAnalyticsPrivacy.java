/*
 * Passes the ad-personalisation choice to Firebase Analytics by calling zzN on the instance's
 * field a. It uses the key "allow_personalized_ads" with the string "true" or "false". Allowing
 * sharing also calls zzK(true), which the prevent path does not. Each step fetches the instance
 * again through getInstance(activity).
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.google.firebase.analytics.FirebaseAnalytics;

class FirebaseAnalyticsPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.google.firebase.analytics.FirebaseAnalytics";

    public FirebaseAnalyticsPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            FirebaseAnalytics.getInstance(activity).a.zzN(null, "allow_personalized_ads", "true", false);
            FirebaseAnalytics.getInstance(activity).a.zzK(true);
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            FirebaseAnalytics.getInstance(activity).a.zzN(null, "allow_personalized_ads", "false", false);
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
