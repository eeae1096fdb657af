/*
 * Receives the OpenUDID for one tracker event body, fills in the device, session, user and app
 * fields that every event carries, then hands the body on. A field whose value is unknown is left
 * out.
 */
package games.my.mrgs.tracker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.internal.mygames.MyGamesUtils;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenUdidEventCallback implements MRGSDevice.CallbackOpenUDID {
    private final JSONObject body;
    private final Consumer<JSONObject> consumer;

    OpenUdidEventCallback(@NonNull JSONObject body, @NonNull Consumer<JSONObject> consumer) {
        this.body = body;
        this.consumer = consumer;
    }

    @Override
    public void result(@Nullable String openUDID) {
        try {
            final MRGSDevice device = MRGSDevice.getInstance();
            final MRGSApplication application = MRGSApplication.getInstance();
            body.putOpt("deviceId", openUDID);
            body.putOpt("sessionId", ((MRGSApplicationImpl) application).getSessionId());
            body.putOpt("userId", MRGSUsers.getInstance().getCurrentUserId());
            body.putOpt("mygamesUserId", MyGamesUtils.retrieveUserId());
            body.putOpt("idfa", DeviceUtils.getAdvertisingId());
            body.putOpt("idfv", DeviceUtils.getVendorId());
            body.putOpt("appsflyerId", DeviceUtils.getAppsFlyerId());
            body.putOpt("country", device.getCountry());
            body.putOpt("language", device.getLanguage());
            body.putOpt("systemVersion", device.getSystemVersion());
            body.putOpt("appVersion", application.getApplicationVersion());
            body.putOpt("appBuild", application.getApplicationBuild());
            body.putOpt("mrgsSDKVersion", "6.23.0:11417");
            body.put("eventTime", MRGS.timeUnix());
        } catch (JSONException e) {
            MRGSLog.error("MRGSTracker event fields failed, cause: " + e);
        }
        consumer.accept(body);
    }
}
