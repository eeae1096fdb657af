/*
 * Performs one geo IP fetch for a GeoIpFetcher and fans the result out to all callbacks queued on
 * it. It stores the result on the fetcher, then copies and clears the pending list and resets the
 * in-progress flag under the list's lock. Notification then happens on the main thread, using
 * those copies.
 */
package games.my.mrgs.internal;

import android.util.Pair;

import games.my.mrgs.MRGSError;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;

public final class GeoIpFetchRunnable implements Runnable {

    public final GeoIpFetcher fetcher;

    public GeoIpFetchRunnable(GeoIpFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run() {
        final Pair<GeoIpInfoImpl, MRGSError> pair = GeoIpFetcher.fetchGeoIpInfo(0, GeoIpFetcher.TIMEOUT_MILLIS);
        // The stored value is overwritten even on failure, so a failed fetch clears any earlier
        // result.
        fetcher.geoIpInfo = pair.first;
        ArrayList<BiConsumer> callbacksCopy;
        // Snapshotting, clearing and resetting the flag together under the list's lock keeps the
        // three changes atomic for any code that also locks pendingCallbacks.
        synchronized (fetcher.pendingCallbacks) {
            callbacksCopy = new ArrayList<>(fetcher.pendingCallbacks);
            fetcher.pendingCallbacks.clear();
            fetcher.fetchInProgress = false;
        }
        // Callbacks receive their own copy of the info rather than the fetcher's instance; on
        // failure they get null.
        GeoIpInfoImpl geoIpInfoCopy = null;
        if (fetcher.geoIpInfo != null) {
            geoIpInfoCopy = new GeoIpInfoImpl(fetcher.geoIpInfo);
        }
        final GeoIpCallbackNotifier geoIpCallbackNotifier = new GeoIpCallbackNotifier(
            pair.second, geoIpInfoCopy, callbacksCopy);
        TaskRunner.postToMainThread(geoIpCallbackNotifier);
    }
}
