package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

/** The POST fields of an integration-check request. */
public final class CheckIntegrationRequest {
    public final MRGSMap post = new MRGSMap();

    public void addPostParam(@NonNull String key, Object value) {
        post.put(key, value);
    }
}
