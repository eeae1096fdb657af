/*
 * Takes the device open UDID, sets it as the AppsFlyer customer user id and logs the value.
 */
package games.my.mrgs.analytics.internal;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;

public final class OpenUdidCallback implements MRGSDevice.CallbackOpenUDID {
    @Override
    public void result(final String openUdid) {
        AppsFlyerLib.getInstance().setCustomerUserId(openUdid);
        MRGSLog.d("MRGSAppsFlyer.init setCustomerUserId: " + openUdid);
    }
}
