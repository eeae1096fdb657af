/*
 * HTTP methods of a request; the name is the method sent on the wire. Stored requests
 * (ApiUtils.toJson) keep the ordinal, so the order of the constants must not change.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public enum Method {
    GET,
    POST,
    DELETE,
    HEAD
}
