/*
 * Where the OAuth token of the REST transport is kept between launches: one file in the SDK's
 * writable folder. AuthCenterImpl encodes the token into it and reads it back.
 */
package oauth;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.utils.MRGSFileManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthTokenStorage {
    private static final String FILE_NAME = "oauth_token.buf";

    public AuthTokenStorage() {
    }

    @NonNull
    public static String getFilePath() {
        return MRGSFileManager.getWritableAppPath() + FILE_NAME;
    }
}
