/*
 * Persists the list of EmailEntry records in private SharedPreferences under the "emails" key as
 * one encrypted, Base64-encoded JSON array. loadEmails reverses the steps saveEmails takes (JSON
 * array, UTF-8 bytes, encrypt, Base64), and both derive the cipher key from the key table through
 * decode. Every save rewrites the whole list, so callers load, change the list and save it back.
 */
package games.my.mrgs.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.EncryptionUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EmailStorage {

	public static final int[] key = new int[] {

	};

	/**
	 * Builds a string by XOR-ing each element with its index plus 39 and casting it to a char; for
	 * example, the element at index 2 is XOR-ed with 41.
	 */
	public static String decode(int[] str) {
		String result = "";
		for (int i = 0; i < str.length; i++)
			result += (char)(str[i] ^ (i + 39));
		return result;
	}

	@NonNull
	public final Context context;
	public EmailStorage(@NonNull Context context) {this.context = context;}

	@NonNull
	public SharedPreferences getPreferences() {
		return context.getSharedPreferences("", Context.MODE_PRIVATE);
	}

	@NonNull
	public ArrayList<EmailEntry> loadEmails() {
		ArrayList<EmailEntry> emailEntries = new ArrayList<>();

		SharedPreferences preferences = getPreferences();
		String json = preferences.getString("emails", null);
		if (MRGSStringUtils.isEmpty(json)) return emailEntries;

		JSONArray jarray = null;
		try {
			byte[] bytes = EncryptionUtils.decryptOrNull(Base64.decode(json, Base64.DEFAULT), decode(key).getBytes(), true);
			if (bytes == null) return emailEntries;
			json = new String(bytes, Charset.forName("utf-8"));
			jarray = new JSONArray(json);
		} catch (JSONException e) {
			Log.d("MRGSCOPPA.Storage", "parse a json of email failed", e);
		}

		if (jarray == null) return emailEntries;

		// Each element is parsed on its own, so a bad record is logged and skipped while the rest
		// still load; a non-object element gives a null from optJSONObject, and the EmailEntry
		// constructor then throws, which the Throwable catch absorbs.
		for (int i = 0; i < jarray.length(); i++) {
			try {
				JSONObject jobject = jarray.optJSONObject(i);
				EmailEntry emailEntry = new EmailEntry(jobject);
				emailEntries.add(emailEntry);
			} catch (Throwable t) {
				Log.d("MRGSCOPPA.Storage", "parse a token failed", t);
			}
		}
		return emailEntries;
	}

	/**
	 * An entry that can't be put into JSON is logged and left out, and the remaining entries are
	 * still saved.
	 */
	public void saveEmails(@NonNull ArrayList<EmailEntry> emailEntries) {
		JSONArray jarray = new JSONArray();
		for (EmailEntry entry : emailEntries) {
			try {
				JSONObject jobject = new JSONObject();
				jobject.put("email", entry.email);
				jobject.put("token", entry.token);
				jobject.put("timestamp", entry.timestamp);
				jarray.put(jobject);
			} catch (JSONException e) {
				Log.d("MRGSCOPPA.Storage", "write a email to storage failed", e);
			}
		}

		String base64String = null;
		// An empty list leaves base64String null, and putString with null removes the key, so
		// saving an empty list clears the stored emails.
		if (jarray.length() > 0) {
			byte[] crypted = EncryptionUtils.encryptOrNull(jarray.toString().getBytes(Charset.forName("utf-8")), decode(key).getBytes());
			if (crypted == null) {
				Log.d("MRGSCOPPA.Storage", "encryption failed");
				// When encryption fails, nothing is written and the previously stored value stays
				// in place.
				return;
			}
			base64String = Base64.encodeToString(crypted, Base64.DEFAULT);
		}

		SharedPreferences preferences = getPreferences();
		preferences.edit().putString("emails", base64String).apply();
	}
}
