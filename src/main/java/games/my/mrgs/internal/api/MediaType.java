/*
 * Content types of request bodies. toString gives the Content-Type header value. Stored requests
 * (ApiUtils.toJson) keep the ordinal, so the order of the constants must not change.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum MediaType {
    APPLICATION_JSON("application/json; charset=utf-8"),
    APPLICATION_FORM("application/x-www-form-urlencoded"),
    MULTIPART_FORM("multipart/form-data"),
    TEXT_PLAIN("text/plain; charset=utf-8");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
