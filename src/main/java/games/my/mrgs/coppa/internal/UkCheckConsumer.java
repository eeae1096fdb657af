/*
 * Turns a fetched Country into a Boolean for ReasonConsumer, which is true only when the country's
 * code is listed in CoppaImpl.UK_COUNTRY_CODES.
 */
package games.my.mrgs.coppa.internal;

import android.util.Log;

import games.my.mrgs.gdpr.internal.data.Country;
import games.my.mrgs.utils.optional.Consumer;

import java.util.Arrays;
import java.util.TreeSet;

public final class UkCheckConsumer implements Consumer<Country> {

    public final CoppaImpl coppaFlow;
    public final Consumer<Boolean> callback;

    public UkCheckConsumer(CoppaImpl coppaFlow, ReasonConsumer callback) {
        this.coppaFlow = coppaFlow;
        this.callback = callback;
    }

    @Override
    public final void accept(Country country) {
        boolean result = false;
        // A null country or a null code counts as false, which leads to OUTSIDE_SCOPE_COPPA.
        if (country != null && country.country != null) {
            result = isUK(country);
        }
        callback.accept(result);
    }

    private boolean isUK(Country country) {
        final String countryCode = country.country;
        Log.d("MRGSCOPPA", "isUK: " + countryCode);
        // The match is exact and case-sensitive: "GB" gives true, while "gb" or "DE" gives false.
        return new TreeSet<>(Arrays.asList(CoppaImpl.UK_COUNTRY_CODES)).contains(countryCode);
    }
}
