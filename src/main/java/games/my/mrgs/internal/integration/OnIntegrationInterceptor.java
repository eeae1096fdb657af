package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/** A module that adds to the integration-check request and reads its result. */
public interface OnIntegrationInterceptor {
    void onInterceptRequest(@NonNull CheckIntegrationRequest request);

    void onIntegrationResult(@NonNull CheckIntegrationResult result);
}
