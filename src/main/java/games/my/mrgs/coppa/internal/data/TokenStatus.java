/*
 * Parses one token's server status; isValid and proceeded count as true only when they equal 1, so
 * a missing field or any other value reads as false.
 */
package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class TokenStatus {
	@Nullable
	public final String token;
	public final boolean valid;
	public final boolean proceeded;

	public TokenStatus(@NonNull JSONObject jobject) {
		this.token = jobject.optString("token");
		this.valid = jobject.optInt("isValid") == 1;
		this.proceeded = jobject.optInt("proceeded") == 1;
	}
}
