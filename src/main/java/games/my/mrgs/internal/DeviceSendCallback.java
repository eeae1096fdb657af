/*
 * Device-info callback that turns the received device dictionary into an applicationRun request
 * and enqueues it with the transfer manager. The request map holds the action under GET and, under
 * POST, the device data with the app's info map added as application.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSMap;

import java.util.AbstractMap;

public final class DeviceSendCallback implements MRGSDevice.Callback {
    public final AppInfo appInfo;
    public final boolean isFirstLaunch;

    public DeviceSendCallback(AppInfo appInfo, boolean isFirstLaunch) {
        this.appInfo = appInfo;
        this.isFirstLaunch = isFirstLaunch;
    }

    @Override
    public void callback(Object object) {
        // Any other object, including null, is ignored and no request is sent.
        if (object instanceof MRGSMap) {
            // prepare dictionary of data to send it to the server
            MRGSMap requestMap = new MRGSMap();
            // action = applicationRun

            requestMap.put("GET", new MRGSMap("action", "applicationRun"));
            // body of the message
            MRGSMap postData = (MRGSMap) object;

            final AbstractMap mapApp = appInfo.buildInfoMap();
            // The isFirstLaunch key is added only when true; repeat launches omit it entirely.
            if (isFirstLaunch) {
                mapApp.put("isFirstLaunch", 1);
            }
            postData.addObject("application", mapApp);

            requestMap.put("POST", postData);

            // enqueue request
            MRGSTransferManager.enqueueRequest(requestMap);
        }
    }
}
