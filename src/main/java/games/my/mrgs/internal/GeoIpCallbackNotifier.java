/*
 * Runnable that delivers one geo IP result, the info and the error, to every callback in the
 * supplied list, in list order. It iterates the list it was given directly, so that list must not
 * change while run executes.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public final class GeoIpCallbackNotifier implements Runnable {
    public final List<BiConsumer> callbacks;
    public final MRGSGeoIpInfo geoIpInfo;
    public final MRGSError error;

    public GeoIpCallbackNotifier(MRGSError error, GeoIpInfoImpl geoIpInfo, ArrayList<BiConsumer> callbacks) {
        this.callbacks = callbacks;
        this.geoIpInfo = geoIpInfo;
        this.error = error;
    }

    @Override
    public void run() {
        for (BiConsumer callback : callbacks) {
            callback.accept(geoIpInfo, error);
        }
    }
}
