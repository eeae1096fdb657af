/*
 * Shared base for every per-SDK switch. It holds the activity handed in by the mediator and
 * answers isLibraryExists by passing the subclass's class name to s.b. It also formats the verbose
 * log lines written under the "MRGSGDPR" tag.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;
import android.util.Log;

import ru.pelraro.mrgservice.internal.s;

abstract class BasePrivacy implements PrivacyLibrary {

    /**
     * Fixed strings passed unchanged to the SDKs that take a string value; subclasses use OPT_IN
     * for allow and OPT_OUT for prevent.
     */
    public final static String OPT_OUT = "1YY-";
    public final static String OPT_IN = "1YN-";

    public Activity activity;

    public BasePrivacy(Activity activity) {
        this.activity = activity;
    }


    @Override
    public final boolean isLibraryExists() {
        return s.b(getLibraryName());
    }

    public abstract String getLibraryName();


    /**
     * The allow flag only picks the word "Enabled" or "Disabled"; a null exception message is
     * printed as "null" by String.format.
     */
    public void logFailedCall(boolean allow, Throwable th) {
        Log.v(
                "MRGSGDPR",
                String.format(
                        "<ERROR> Failed to %s CCPA sharing for SDK - %s cause: \n %s",
                        allow
                                ? "Enabled"
                                : "Disabled",
                        getLibraryName(),
                        th.getMessage()
                )
        );
    }

    public void logSuccessCall(boolean allow) {
        Log.v(
                "MRGSGDPR",
                String.format(
                        "<OK> %s CCPA sharing for SDK - %s",
                        allow
                                ? "Enabled"
                                : "Disabled",
                        getLibraryName()
                )
        );
    }
}
