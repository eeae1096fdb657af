/*
 * The OAuth access token of the REST transport. It is made either from the token endpoint's reply,
 * read through internal.auth.AccessToken (access_token, token_type, scope, expires_in,
 * access_token_expire), or from the JSON that toJson wrote to the token file. Times are in the unit
 * of MRGS.elapsedRealtime (milliseconds since boot), which AuthCenterImpl compares them with.
 */
package oauth;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.internal.auth.AccessToken;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class AuthToken {
    private static final String J_ACCESS_TOKEN = "access_token";
    private static final String J_EXPIRES_IN = "expires_in";
    private static final String J_RECEIVED_AT = "received_at";

    @NonNull
    public final String accessToken;
    /**
     * Lifetime in milliseconds (the server sends seconds).
     */
    public final long expiresIn;
    /**
     * MRGS.elapsedRealtime() when the token was received; a token restored after a reboot has a
     * receivedAt later than now, which AuthCenterImpl treats as expired.
     */
    public final long receivedAt;

    /**
     * Parses the token endpoint's reply; throws JSONException when it is not a token.
     */
    public AuthToken(String json) throws JSONException {
        final AccessToken token = new AccessToken(json);
        accessToken = token.accessToken;
        expiresIn = TimeUnit.SECONDS.toMillis(token.expiresIn);
        receivedAt = MRGS.elapsedRealtime();
    }

    /**
     * Restores a token from the JSON written by toJson.
     */
    public AuthToken(@NonNull JSONObject json) throws JSONException {
        accessToken = json.getString(J_ACCESS_TOKEN);
        expiresIn = json.getLong(J_EXPIRES_IN);
        receivedAt = json.getLong(J_RECEIVED_AT);
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();
        json.put(J_ACCESS_TOKEN, accessToken);
        json.put(J_EXPIRES_IN, expiresIn);
        json.put(J_RECEIVED_AT, receivedAt);
        return json;
    }
}
