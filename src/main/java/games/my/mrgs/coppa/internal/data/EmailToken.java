/*
 * Parses the email and token the server returns; optString gives a default instead of throwing
 * when a key is missing.
 */
package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public final class EmailToken {

	@NonNull public final String email;
	@NonNull public final String token;

	public EmailToken(@NonNull JSONObject jobject) {
		email = jobject.optString("email");
		token = jobject.optString("token");
	}
}
