/*
 * Stand-in for the AppLovin SDK's privacy settings (not served here): only the members the code
 * calls. Keeps the user's consent and the "do not sell" flag as given, as the SDK keeps them.
 */
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinPrivacySettings {
    public static volatile Boolean doNotSell;
    private static Boolean hasUserConsent;

    private AppLovinPrivacySettings() {}

    public static void setDoNotSell(boolean value, Context context) {
        System.out.println("applovin <- setDoNotSell " + value);
        doNotSell = value;
    }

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
