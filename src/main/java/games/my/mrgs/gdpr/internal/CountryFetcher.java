/*
 * Resolves the player's country and region from the service's "country" endpoint and caches the
 * result in one shared instance. requestCountry is the entry point: a cached country is posted
 * straight to the main thread, otherwise a background FetchCountryTask calls fetchCountry, stores
 * the result in the instance field and posts it the same way. fetchCountry retries with growing
 * pauses and turns an HTTP 200 body into a Country through parseCountry. It returns null for an
 * unreachable device, repeated failure or an unusable body. A helper also reads app assets as
 * trimmed, non-empty lines.
 */
package games.my.mrgs.gdpr.internal;

import android.text.TextUtils;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.internal.MRGSRestClient;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Consumer;

import games.my.mrgs.utils.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

public final class CountryFetcher {

    public static final CountryFetcher instance = new CountryFetcher();

    public static final long timeoutMillis = TimeUnit.SECONDS.toMillis(3);

    /**
     * Shared across threads and volatile, so a value written by the background fetch is seen by
     * later requestCountry calls; null means not fetched yet or the last fetch failed, and it
     * starts a new fetch.
     */
    public volatile Country country = null;

    public static Country fetchCountry(int retryNumber, long timeout) {
        boolean reachable = false;
        try {
            // A reachability of 0, or an exception while reading it, skips the request and returns
            // null without any retry.
            if (MRGSDevice.getInstance().getReachability() != 0) {
                reachable = true;
            }
        } catch (Exception ignored) {
        }
        if (reachable) {
            try {
                // Attempt n sleeps n times the timeout first: with the 3000 ms default, attempts 0
                // to 3 wait 0, 3000, 6000 and 9000 ms.
                Thread.sleep(retryNumber * timeout);

                MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
                //noinspection ConstantConditions
                String countryUrl = service.integrationState.getBaseUrl() + "country";

                MRGSRestClient restClient = new MRGSRestClient(countryUrl);
                restClient.connectTimeout = 5000;
                restClient.readTimeout = 5000;
                restClient.execute(MRGSRestClient.RequestMethod.GET);
                // Only status 200 is parsed; any other status becomes an IOException so it shares
                // the retry path with network errors, while a 200 with an empty or unparsable body
                // returns null without a retry.
                if (restClient.statusCode == HttpURLConnection.HTTP_OK) {
                    return parseCountry(restClient.response);
                } else {
                    throw new IOException("status code: " + restClient.statusCode + " reason phrase: " + restClient.reasonPhrase);
                }

            } catch (Throwable throwable) {
                MRGSLog.error("d cannot fetch country cause: " + throwable.getMessage(), throwable);

                // Retries while retryNumber is below 3, so at most four attempts run before null
                // is returned.
                if (retryNumber < 3) {
                    MRGSLog.vp("d retry fetch country.");
                    return fetchCountry(retryNumber + 1, timeout);
                }
            }
        }

        return null;
    }

    public static void requestCountry(final Consumer<Country> onResult) {
        MRGSLog.function();
        if (instance.country != null) {
            // Read once into a local so the value checked and the value delivered are the same
            // even if the field changes in between.
            final Country result = instance.country;
            TaskRunner.postToMainThread(new CountryDeliveryTask(result, onResult));
        } else {
            TaskRunner.execute(new FetchCountryTask(instance, onResult));
        }
    }

    /**
     * Reads an asset as a list of its non-empty trimmed lines; null when the asset can't be read.
     */
    public static List<String> readAssetAsListOfString(String fileName) {
        // Try-with-resources closes the stream on both the success and the IOException path.
        try (InputStream in = MRGService.getAppContext().getAssets().open(fileName)) {
            List<String> lines = new ArrayList<>();
            for (String line : IoUtils.readString(in).split("\n")) {
                if (!line.trim().isEmpty()) lines.add(line.trim());
            }
            return lines;
        } catch (IOException e) {
            MRGSLog.vp("d cannot read asset " + fileName + ": " + e.getMessage());
            return null;
        }
    }

    public static Country parseCountry(String response) {
        // Empty or unparsable responses give null rather than an empty Country, which the
        // caller treats as unknown.
        if (TextUtils.isEmpty(response)) {
            MRGSLog.vp("d Cannot fetch country cause: The response is empty.");
            return null;
        }

        MRGSMap jsonMap = MRGSJson.mapWithString(response);
        if (jsonMap == null) {
            MRGSLog.vp("d Cannot convert response: " + response);
            return null;
        }

        String country = (String) jsonMap.get("country");
        String region = (String) jsonMap.get("region");

        Country result = new Country(country, region);
        MRGSLog.vp("d fetching country result: " + result.toString());

        return result;
    }

}
