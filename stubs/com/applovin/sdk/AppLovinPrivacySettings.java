/*
 * Stand-in for the AppLovin SDK's privacy settings (not served here): only the members the code calls.
 * Keeps the "do not sell" flag it is given, as the SDK keeps it.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    public static volatile Boolean doNotSell;

    public static void setDoNotSell(boolean value, Context context) {
        System.out.println("applovin <- setDoNotSell " + value);
        doNotSell = value;
    }
}
