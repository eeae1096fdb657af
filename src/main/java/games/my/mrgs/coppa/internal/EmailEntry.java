/*
 * Holds one saved email address with its confirmation token and a creation time in epoch
 * milliseconds, made either fresh or from a JSON object in the layout EmailStorage writes.
 */
package games.my.mrgs.coppa.internal;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class EmailEntry {

	@NonNull
	public final String email;
	@NonNull
	public final String token;
	public final long timestamp;

	public EmailEntry(@NonNull String email, @NonNull String token) {
		this.email = email;
		this.token = token;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * getString and getLong throw JSONException when a key is missing or can't be converted, so
	 * one malformed record fails as a whole.
	 */
	public EmailEntry(@NonNull JSONObject jobject) throws JSONException {
		email = jobject.getString("email");
		token = jobject.getString("token");
		timestamp = jobject.getLong("timestamp");
	}

}
