/*
 * Runs on a background thread: fetches the country only when the shared cache is empty, stores the
 * result, which may be null, in the cache and posts it to the callback on the main thread.
 */
package games.my.mrgs.gdpr.internal;

import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.Consumer;

public final class FetchCountryTask implements Runnable {

    public final CountryFetcher fetcher;
    public final Consumer callback;

    public FetchCountryTask(CountryFetcher fetcher, Consumer callback) {
        this.fetcher = fetcher;
        this.callback = callback;
    }

    @Override
    public final void run() {
        synchronized (this) {
            if (fetcher.country == null) {
                fetcher.country = CountryFetcher.fetchCountry(0, CountryFetcher.timeoutMillis);
            }
            TaskRunner.postToMainThread(new CountryDeliveryTask(fetcher.country, callback));
        }
    }

}
