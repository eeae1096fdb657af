/*
 * Base for SDK privacy adapters. Each subclass names one SDK class, isLibraryExists looks that
 * class up by reflection, and the two log helpers write the outcome of a sharing change at verbose
 * level under the MRGSGDPR tag.
 */
package games.my.mrgs.ccpa.internal.privacy;

import android.app.Activity;
import android.util.Log;

import games.my.mrgs.internal.ReflectionUtils;

public abstract class PrivacyLibrary implements PrivacyAdapter {
    public Activity activity;

    public PrivacyLibrary(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isLibraryExists() {
        return ReflectionUtils.isClassAvailable(getLibraryName());
    }

    public void logSuccessCall(boolean agree) {
        Log.v("MRGSGDPR", String.format("<OK> %s CCPA sharing for SDK - %s", agree ? "Enabled" : "Disabled", getLibraryName()));
    }

    /**
     * e must be non-null, because its message is read for the log line.
     */
    public void logFailedCall(boolean agree, Throwable e) {
        Log.v("MRGSGDPR", String.format("<ERROR> Failed to %s CCPA sharing for SDK - %s cause: \n %s", agree ? "Enabled" : "Disabled", getLibraryName(), e.getMessage()));
    }

    public static final String OPT_IN = "1YN-";
    public static final String OPT_OUT = "1YY-";

    public abstract String getLibraryName();
}
