/* Stand-in for the AppLovin SDK (not served here): its settings, kept as given. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    private boolean verboseLogging;
    private String userIdentifier;

    public void setVerboseLogging(boolean value) {
        verboseLogging = value;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setUserIdentifier(String value) {
        userIdentifier = value;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }
}
