/*
 * Builds MRGSError values for authentication failures: each public factory hands one
 * MRGSAuthenticationError kind and a fixed or caller-given message to error, which stamps them
 * with the shared DOMAIN and the kind's numeric code.
 */
package games.my.mrgs.authentication.internal;

import androidx.annotation.Nullable;

import games.my.mrgs.MRGSError;
import games.my.mrgs.authentication.MRGSAuthenticationError;

/** The errors the authentication code reports, one code each (MRGSAuthenticationError). */
public final class AuthErrors {
    private static final String DOMAIN = "games.my.mrgs.authentication";

    private AuthErrors() {
    }

    private static MRGSError error(MRGSAuthenticationError kind, String message) {
        return new MRGSError(DOMAIN, kind.code, message);
    }

    public static MRGSError apiError(@Nullable String message) {
        // A null message becomes "Unknown error", while notSupported passes its message on
        // unchanged, null included.
        return error(MRGSAuthenticationError.API_ERROR, message == null ? "Unknown error" : message);
    }

    public static MRGSError canceled() {
        return error(MRGSAuthenticationError.CANCELED, "Canceled by user.");
    }

    public static MRGSError noInternetConnection() {
        return error(MRGSAuthenticationError.NO_CONNECTION, "No internet connection.");
    }

    public static MRGSError notLoggedIn() {
        return error(MRGSAuthenticationError.NOT_LOGGED_IN, "User is not logged in.");
    }

    public static MRGSError notSupported(String message) {
        return error(MRGSAuthenticationError.NOT_SUPPORTED, message);
    }

    public static MRGSError timeoutError() {
        return error(MRGSAuthenticationError.TIMEOUT, "Request timed out.");
    }
}
