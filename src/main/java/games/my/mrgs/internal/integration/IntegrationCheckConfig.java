/*
 * Turns the server's integration check response map into four fields read by the report; missing
 * keys default to 0 or an empty string.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSMap;

/**
 * Server-side results of the integration check request.
 */
public final class IntegrationCheckConfig {
    public final boolean invalidPlatform;
    public final boolean emptyPaymentsSecret;
    public final String paymentsSettingsError;
    public final String bundleId;

    public IntegrationCheckConfig(MRGSMap params) {
        // A nonzero integer means the problem was found; a value of another type throws
        // ClassCastException.
        invalidPlatform = ((Integer) params.get("ivalid_platform", 0)) != 0;
        emptyPaymentsSecret = ((Integer) params.get("empty_payments_secret", 0)) != 0;
        paymentsSettingsError = (String) params.get("invalid_payments_settings", "");
        bundleId = (String) params.get("bundle_id", "");
    }
}
