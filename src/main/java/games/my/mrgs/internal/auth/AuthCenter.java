/*
 * Contract for getting an OAuth access token, checking whether it is valid or near expiry, and
 * discarding it.
 */
package games.my.mrgs.internal.auth;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.io.IOException;

import oauth.AuthToken;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface AuthCenter {
    AuthToken authorize() throws IOException;
    @Nullable String getAccessToken();
    boolean isAuthorized();
    boolean isSoonExpired();
    void reset();
}
