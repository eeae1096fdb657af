/*
 * Holds a country and region pair as an immutable value whose equality ignores case in both fields
 * and treats two nulls as equal. The hash uses the lower-cased strings in the root locale, so
 * "DE"/"by" and "de"/"BY" compare equal and hash alike.
 */
package games.my.mrgs.gdpr.internal.data;

import java.util.Locale;

public final class Country {
    public final String country;
    public final String region;

    public Country(String country, String region) {
        this.country = country;
        this.region = region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Country.class != o.getClass()) return false;

        Country other = (Country) o;

        if (country != null ? !country.equalsIgnoreCase(other.country) : other.country != null) return false;
        return region != null ? region.equalsIgnoreCase(other.region) : other.region == null;
    }

    @Override
    public int hashCode() {
        // lower-cased so that the hash agrees with the case-insensitive equals
        int result = country != null ? country.toLowerCase(Locale.ROOT).hashCode() : 0;
        // Combines the two parts as 31 * countryHash + regionHash, and a null field contributes 0.
        result = 31 * result + (region != null ? region.toLowerCase(Locale.ROOT).hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Country{" +
                "country='" + country + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
