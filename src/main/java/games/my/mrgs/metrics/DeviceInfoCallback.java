/*
 * Completes a metric event with device, user and app identifiers once the OpenUDID lookup returns.
 * result starts a builder from the original event, adds each value under its key and hands the
 * built event to the stored Consumer. In AddEventTask that Consumer persists the event.
 */
package games.my.mrgs.metrics;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.AppInfoProvider;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.mygames.MyGamesUserStore;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.optional.Consumer;

public final class DeviceInfoCallback implements MRGSDevice.CallbackOpenUDID {

    public final MetricEvent event;
    public final Consumer callback;

    public DeviceInfoCallback(MetricEvent event, Consumer callback) {
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void result(String deviceId) {
        MetricEvent.MetricEventBuilder builder = new MetricEvent.MetricEventBuilder(event);
        // addParam takes the value first and the key second, in every call below.
        builder.addParam(deviceId, "deviceId");
        builder.addParam(MRGSUsers.getInstance().getCurrentUserId(), "userId");
        builder.addParam(MyGamesUserStore.loadUserId(), "mygamesUserId");
        builder.addParam(DeviceIdentifierUtils.getIdfa(), "idfa");
        builder.addParam(DeviceIdentifierUtils.getIdfv(), "idfv");
        builder.addParam(MRGSDevice.getInstance().getCountry(), "country");
        builder.addParam(MRGSDevice.getInstance().getLanguage(), "language");
        builder.addParam(AppInfoProvider.getInstance().getAppVersion(), "appVersion");
        builder.addParam(AppInfoProvider.getInstance().getAppBuild(), "appBuild");
        // The cast requires MRGService.getInstance() to be an MRGServiceImpl, otherwise it throws
        // ClassCastException. Unlike the other values, which are added unconditionally, afid is
        // added only when z0.r accepts it.
        String afid = ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerUid();
        if(z0.r(afid)){
            builder.addParam(afid, "appsflyerId");
        }
        callback.accept(builder.build());
    }
}
