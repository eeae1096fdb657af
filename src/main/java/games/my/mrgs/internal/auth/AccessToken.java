package games.my.mrgs.internal.auth;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Token parsed from the OAuth JSON response, stamped with uptime seconds for expiry checks.
 */
public final class AccessToken {

  public final String accessToken;

  /**
   * Expiration token (seconds)
   */
  public final int expiresIn;
  /** Seconds since boot at the moment the token was parsed. */
  public final int createdAtSeconds;

  public AccessToken(String json) throws JSONException {
    final JSONObject jsonObject = new JSONObject(json);
    // Missing string fields become empty and a missing expires_in becomes 0, which makes the token
    // expire immediately.
    accessToken = jsonObject.optString("access_token");
    jsonObject.optString("token_type");
    jsonObject.optString("scope");
    expiresIn = jsonObject.optInt("expires_in");
    // fails with JSONException when the field is missing
    jsonObject.getInt("access_token_expire");

    // Same int truncation as the validity checks, so the two values are comparable.
    createdAtSeconds = (int) (SystemClock.elapsedRealtime() / 1000);
  }
}
