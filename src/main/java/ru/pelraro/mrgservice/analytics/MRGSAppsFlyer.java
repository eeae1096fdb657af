package ru.pelraro.mrgservice.analytics;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class MRGSAppsFlyer {

    /**
     * forceCustomerUserId sets this to false, and this class never sets it back to true.
     */
    public static boolean customerIdAllowed = true;

    public interface MRGSAppsFlyerConversionListener {
        void onConversionDataSuccess(@NonNull String conversionData);
        void onConversionDataFail(@NonNull String errorMessage);
        void onAppOpenAttribution(@NonNull String data);
        void onAttributionFailure(@NonNull String errorMessage);
    }

    /**
     * Gets appsflyer uniq user id
     */
    public abstract String getAppsFlyerId();

    /**
     * Gets customer user id
     */
    public abstract String getCustomerUserId();

    /**
     * Sets listener for conversion and deeplink parameters
     */
    public abstract void setConversionListener(@Nullable MRGSAppsFlyerConversionListener conversionListener);

    /**
     * Sends an event.
     *
     * @param eventName The name of event
     * @param eventValues The event values
     */
    public abstract void sendEvent(@NonNull String eventName, @Nullable Map eventValues);

    /**
     * Sends an event.
     *
     * @param eventName The name of event
     * @param eventValues The event value
     */
    public abstract void sendEvent(@NonNull String eventName, @Nullable String eventValues);

    /**
     * Sets the customer user id in AppsFlyer and marks it as forced
     *
     * @param customerId Id of user
     */
    public static void forceCustomerUserId(@NonNull String customerId) {
        // The flag is cleared before the id reaches AppsFlyer, so it reads false even if that call
        // throws.
        customerIdAllowed = false;
        AppsFlyerLib.getInstance().setCustomerUserId(customerId);
        Log.v("MRGSAppsFlyer", "forceCustomerUserId: " + customerId);
    }
}
