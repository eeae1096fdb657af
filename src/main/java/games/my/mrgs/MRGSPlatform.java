/*
 * Lists the supported stores, each with a platform name and a billing name, and maps either string
 * back to its constant.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

/**
 * Торговые площадки.
 */
public enum MRGSPlatform {

    /**
     * Торговая площадка <b>Amazon</b>.
     */
    AMAZON("Amazon", "amazon"),

    /**
     * Торговая площадка <b>Google</b>.
     */
    ANDROID("Android", "google"),

    /**
     * Торговая площадка <b>Huawei</b>.
     */
    HUAWEI("Huawei", "huawei"),

    /**
     * Торговая площадка <b>Samsung</b>.
     */
    SAMSUNG("Samsung", "samsung"),

    FACEBOOK_CLOUD("FacebookCloud","facebook-cloud"),

    /**
     * Торговая площадка <b>RStore</b>.
     */
    RSTORE("RStore", "rstore"),

    /**
     * Торговая площадка <b>Onestore</b>.
     */
    ONESTORE("Onestore", "onestore"),

    /**
     * Торговая площадка <b>Catappult</b>.
     */
    CATAPPULT("Catappult", "catappult");

    /**
     * Имя торговой площадки
     */
    public final String platformName;

    /**
     * Имя биллинга
     */
    public final String billingName;

    MRGSPlatform(final @NonNull String platformName, final @NonNull String billingName) {

        this.platformName = platformName;
        this.billingName = billingName;
    }

    @NonNull
    public static MRGSPlatform from(@NonNull String platformOrBilling) throws IllegalArgumentException {

        for (MRGSPlatform mrgsPlatform : MRGSPlatform.values()) {

            // Matching is exact and case-sensitive against either name, taking the first match in
            // declaration order. For example, "google" and "Android" both return ANDROID, while
            // "android" matches neither.
            if (mrgsPlatform.platformName.equals(platformOrBilling) || mrgsPlatform.billingName.equals(platformOrBilling)) return mrgsPlatform;
        }

        // Unknown or differently cased names throw instead of returning null, which keeps the
        // @NonNull result.
        throw new IllegalArgumentException("Unknown platform/billing name: " + platformOrBilling);
    }
}
