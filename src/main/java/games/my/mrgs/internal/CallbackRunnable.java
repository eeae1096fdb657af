/*
 * Runnable that gives the callback the fetcher's geoIpInfo as read at run time, not at
 * construction, with a null error; the value is null if no fetch has stored a result.
 */
package games.my.mrgs.internal;

import games.my.mrgs.utils.optional.BiConsumer;

public final class CallbackRunnable implements Runnable {

    public final GeoIpFetcher geoIpFetcher;
    public final BiConsumer callback;

    public CallbackRunnable(GeoIpFetcher geoIpFetcher, BiConsumer callback) {
        this.geoIpFetcher = geoIpFetcher;
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.accept(geoIpFetcher.geoIpInfo, null);
    }

}
