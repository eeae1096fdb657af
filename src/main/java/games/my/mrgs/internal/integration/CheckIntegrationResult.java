/*
 * Wraps the server's integration-check reply map, the type that
 * OnIntegrationInterceptor.onIntegrationResult receives.
 */
package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

/** The server's answer to an integration-check request. */
public final class CheckIntegrationResult {
    private final MRGSMap originalResponse;

    public CheckIntegrationResult(@NonNull MRGSMap originalResponse) {
        this.originalResponse = originalResponse;
    }

    @NonNull
    public MRGSMap getOriginalResponse() {
        // Returns the stored map itself, not a copy.
        return originalResponse;
    }
}
