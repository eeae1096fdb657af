/*
 * Holds a country and region pair as public strings, both null until assigned, with a readable
 * toString.
 */
package ru.pelraro.mrgservice.gdpr.internal.data;

public final class Country {

    public String country;
    public String region;

    @Override
    public String toString() {
        return "Country{"
                + "country='" + country + '\''
                + ", region='" + region + '\''
                + '}';
    }
}
