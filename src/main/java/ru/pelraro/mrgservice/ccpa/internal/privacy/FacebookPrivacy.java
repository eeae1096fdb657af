/*
 * Sets Facebook data processing options. Allowing sharing passes an empty option list with country
 * and state 0, and preventing it passes the single "LDU" option with country 1 and state 1000.
 * Only the allow path calls m behind a check of a_2.b(FacebookSdk.class). It hands an error from m
 * to a_2.a instead of to its own catch, so such an error still ends in a success log.
 */
package ru.pelraro.mrgservice.ccpa.internal.privacy;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.internal.instrument.crashshield.a_2;

import java.util.HashSet;

class FacebookPrivacy extends BasePrivacy {

    private static final String LIBRARY_CLASS = "com.facebook.FacebookSdk";

    public FacebookPrivacy(Activity activity) {
        super(activity);
    }

    @Override
    public void allowShareData() {
        try {
            // Empty data processing options, guarded by the SDK crash shield
            String[] dataProcessingOptions = new String[]{};

            HashSet<LoggingBehavior> loggingBehaviors = FacebookSdk.a;
            // When a_2.b returns true, m is skipped entirely and success is still logged.
            if (!a_2.b(FacebookSdk.class)) {
                try {
                    FacebookSdk.m(dataProcessingOptions, 0, 0);
                } catch (Throwable throwable) {
                    a_2.a(FacebookSdk.class, throwable);
                }
            }
            logSuccessCall(true);
        } catch (Throwable th) {
            logFailedCall(true, th);
        }
    }

    @Override
    public void preventShareData() {
        try {
            // Limited data use for country 1, state 1000
            String[] dataProcessingOptions = new String[]{"LDU"};
            int country = 1;
            int state = 1000;

            // This path has no such check, so an error from m reaches the outer catch and is
            // logged as a failure.
            FacebookSdk.m(dataProcessingOptions, country, state);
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
