/*
 * Runs when the device identifier callback delivers a value: stamps the event with identity,
 * session, device and app params, then passes it to the batching consumer. Every param is set
 * before accept, so the size check and queuing see the complete event.
 */
package games.my.mrgs.tracker;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.AppInfoProvider;
import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.AppInfo;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUserStore;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.optional.Consumer;

public final class TrackerEventEnricher implements MRGSDevice.CallbackOpenUDID {

    public final MRGSTrackerEvent event;

    public final Consumer consumer;

    public TrackerEventEnricher(MRGSTrackerEvent event, EventBatcher consumer) {
        this.event = event;
        this.consumer = consumer;
    }

    @Override
    public final void result(String uuid) {
        event.putParam("deviceId", uuid);
        event.putParam("sessionId", ((AppInfo) AppInfoProvider.getAppInfo()).sessionId);
        event.putParam("userId", MRGSUsers.getInstance().getCurrentUserId());
        event.putParam("mygamesUserId", MyGamesUserStore.loadUserId());
        event.putParam("idfa", DeviceIdentifierUtils.getIdfa());
        event.putParam("idfv", DeviceIdentifierUtils.getIdfv());
        event.putParam("country", MRGSDevice.getInstance().getCountry());
        event.putParam("language", MRGSDevice.getInstance().getLanguage());
        event.putParam("appVersion", AppInfoProvider.getAppInfo().getAppVersion());
        event.putParam("appBuild", AppInfoProvider.getAppInfo().getAppBuild());
        // Records when the identifier arrived, not when the event was created.
        event.putParam("eventTime", EncryptionUtils.unixTimestamp());
        event.putParam("systemVersion", MRGSDevice.getInstance().getSystemVersion());
        event.putParam("mrgsSDKVersion", "6.0.0-b02:11366");
        final String appsFlyerId = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerUid();
        // The appsflyerId param is added only when the z0.r check passes; otherwise this method
        // leaves that key unset.
        if (z0.r(appsFlyerId)) {
            event.putParam("appsflyerId", appsFlyerId);
        }
        consumer.accept(event);
    }
}
