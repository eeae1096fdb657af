/*
 * What a login gives: the network, the user id, the token and (when known) the user.
 */
package games.my.mrgs.authentication;

import androidx.annotation.Nullable;

public interface MRGSCredentials {
    String getSocialId();

    @Nullable
    String getUserId();

    @Nullable
    MRGSAccessToken getAccessToken();

    @Nullable
    MRGSUser getUser();
}
