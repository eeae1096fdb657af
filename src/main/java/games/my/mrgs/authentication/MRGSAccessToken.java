/*
 * The token a sign-in network gave: the access token, its secret (the refresh token), expiry in
 * unix seconds, the granted scopes and any extra values. AuthToken holds it.
 */
package games.my.mrgs.authentication;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

public interface MRGSAccessToken extends Parcelable {
    String getAccessToken();

    long getExpirationDate();

    List<String> getGrantedScopes();

    String getSocialId();

    Map<String, Object> optionalParams();

    String getTokenSecret();
}
