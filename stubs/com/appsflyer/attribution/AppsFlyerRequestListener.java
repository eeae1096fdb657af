/* Stand-in for the AppsFlyer SDK's request result callback (not served here). */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String description);
}
