/*
 * Abstract AppsFlyer facade plus a static switch that lets the app pin its own customer user id,
 * which blocks the id that MRGSAnalyticsModule.setAppsFlyerId would otherwise set.
 */
package games.my.mrgs.analytics;

import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public abstract class MRGSAppsFlyer {

    public abstract String getCustomerUserId();

    /**
     * Starts true; once forceCustomerUserId clears it, setAppsFlyerId in the analytics module
     * stops setting ids, and nothing shown sets it back.
     */
    public static boolean customerUserIdAllowed = true;

    public static void forceCustomerUserId(String userId) {
        customerUserIdAllowed = false;
        AppsFlyerLib.getInstance().setCustomerUserId(userId);
        Log.v("MRGSAppsFlyer", "forceCustomerUserId: " + userId);
    }

    public abstract void sendEvent(String eventName, String eventValue);

    public abstract void sendEvent(String eventName, Map eventValues);

    public abstract String getAppsFlyerId();

    public abstract void setConversionListener(MRGSAppsFlyerConversionListener listener);

    /**
     * Receives conversion and attribution results, or failure messages, as strings.
     */
    public interface MRGSAppsFlyerConversionListener {
        void onConversionDataSuccess(String data);
        void onConversionDataFail(String error);
        void onAppOpenAttribution(String data);
        void onAttributionFailure(String error);
    }

}
