/* Stand-in for the AppLovin SDK (not served here): the user's consent, kept as given. */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    private static Boolean hasUserConsent;

    private AppLovinPrivacySettings() {}

    public static void setHasUserConsent(boolean value, Context context) {
        hasUserConsent = value;
    }

    public static boolean hasUserConsent(Context context) {
        return Boolean.TRUE.equals(hasUserConsent);
    }

    public static boolean isUserConsentSet(Context context) {
        return hasUserConsent != null;
    }
}
