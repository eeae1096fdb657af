/*
 * Hands a known or freshly fetched country to a callback; it is posted to the main thread, so the
 * callback runs there after the result is logged.
 */
package games.my.mrgs.gdpr.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.utils.optional.Consumer;

public final class CountryDeliveryTask implements Runnable {

    public final Country country;
    public final Consumer callback;

    public CountryDeliveryTask(Country country, Consumer callback) {
        this.country = country;
        this.callback = callback;
    }

    @Override
    public final void run() {
        MRGSLog.vp("d fetchCountry result: " + country);
        callback.accept(country);
    }

}
