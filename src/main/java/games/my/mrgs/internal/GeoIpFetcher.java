/*
 * Holds shared geo IP state and fetches country and region from the service's base URL. The shared
 * state is the last result, the queued callbacks and an in-progress flag. fetchGeoIpInfo first
 * checks reachability, then sends a GET to the country endpoint and parses the body into
 * GeoIpInfoImpl. Transport, status and parse failures are retried recursively, with a longer sleep
 * before each retry, up to four attempts in all. No network or an empty body returns an error at
 * once, without retrying.
 */
package games.my.mrgs.internal;

import android.util.Pair;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Optional;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Fetches geo ip info from the MRGS server, retrying on failure.
 */
public final class GeoIpFetcher {

    /**
     * Single shared fetcher whose fields GeoIpFetchRunnable reads and updates.
     */
    public static final GeoIpFetcher INSTANCE = new GeoIpFetcher();

    /**
     * The tag for logging.
     */
    public static final String TAG = GeoIpFetcher.class.getSimpleName();

    /**
     * 3000 ms; GeoIpFetchRunnable passes it as the backoff step between attempts, not as a request
     * timeout.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(3);

    /**
     * Volatile so threads that later read the field see the value written by the fetch thread;
     * null until a fetch succeeds and again after a failed one.
     */
    public volatile GeoIpInfoImpl geoIpInfo = null;
    /**
     * GeoIpFetchRunnable locks on this list to drain it together with resetting fetchInProgress.
     */
    public final ArrayList<BiConsumer> pendingCallbacks = new ArrayList<>();
    public volatile boolean fetchInProgress = false;

    /**
     * Returns (info, null) on success or (null, error) on failure, never null itself. Error -109
     * means no network; -111 means an empty body or a failure after the last retry. Each retry
     * checks reachability again, so losing the network mid-retry ends with -109.
     */
    @NonNull
    public static Pair<GeoIpInfoImpl, MRGSError> fetchGeoIpInfo(int attemptsCount, final long timeoutMillis) {
        @SuppressWarnings("unused")
        final Optional<String> dummy = DeviceIdentifierUtils.userAgent;
        boolean isNetworkConnected = false;
        try {
            // Check network reachability.
            isNetworkConnected = (MRGSDevice.getInstance().getReachability() != 0);
        } catch (Exception ex) {

        }
        if (isNetworkConnected == false) {
            MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: network connection unavailable.");
            return new Pair<>(null, new MRGSError(-109, "No internet connection."));
        }
        try {
            // Linear backoff: with the 3000 ms step, attempts 0 to 3 sleep 0, 3000, 6000 and 9000
            // ms before sending; an interrupt is caught below and treated as a failed attempt.
            long delay = timeoutMillis * attemptsCount;
            Thread.sleep(delay);

            // Make request w/o serialization, it's more efficient
            MRGServiceImpl instance = ((MRGServiceImpl) MRGService.getInstance());
            String url = instance.integrationState.getBaseUrl() + "country";
            MRGSRestClient client = new MRGSRestClient(url);
            // Each attempt can wait up to 5000 ms to connect and another 5000 ms to read.
            client.connectTimeout = 5000;
            client.readTimeout = 5000;
            client.execute(MRGSRestClient.RequestMethod.GET);
            // A non-200 status becomes an IOException so it takes the same retry path as network
            // and parse errors.
            if (client.statusCode != HttpURLConnection.HTTP_OK) {
                throw new IOException(
                        "status code: " + client.statusCode + " reason phrase: " + client.reasonPhrase
                );
            }
            String response = client.response;
            if (MRGSStringUtils.isEmpty(response)) {
                MRGSLog.d(TAG + " Couldn't fetch GeoIpInfo cause: The response is empty.");
                return new Pair<>(null, new MRGSError(-111, "Response is empty."));
            }
            MRGSLog.d(TAG + " fetching GeoIpInfo result: " + response);
            GeoIpInfoImpl geoIpInfo = new GeoIpInfoImpl(response);

            return new Pair<>(geoIpInfo, null);
        } catch (Throwable e) {
            MRGSLog.error(TAG + " Couldn't fetch GeoIpInfo cause: " + e.getMessage(), e);
            // Attempts 0, 1 and 2 retry, so at most four requests are made, and the last failure's
            // message becomes the error text.
            if (attemptsCount < 3) {
                MRGSLog.d(TAG + " retry fetch GeoIpInfo.");
                return fetchGeoIpInfo(attemptsCount + 1, timeoutMillis);
            } else {
                return new Pair<>(null, new MRGSError(-111, e.getMessage()));
            }
        }
    }
}
