/*
 * Persists COPPA state in a private SharedPreferences file: one flag for an accepted parent email,
 * one for a confirmed adult, and the list of parent emails still awaiting server confirmation. The
 * emails are serialized to a JSON array, encoded with MRGS.encode using a key derived from a
 * constant int table, and stored as Base64; readEmails reverses those steps in the opposite order.
 * Writes use apply, so they finish asynchronously while later reads in the same process already
 * see them.
 */
package games.my.mrgs.coppa.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.utils.MRGSStringUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Email storage
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CoppaStorage {

    private static final String TAG = "MRGSCOPPA.Storage";
    private static final String PREFS_NAME = "mrgs.coppa";
    /**
     * The presence of this key alone means pending emails exist; writeEmails with nothing to save
     * stores null, which removes the key.
     */
    private static final String KEY_EMAILS = "emails";
    private static final String KEY_PROCEED_EMAIL_BEFORE = "has_proceed_email";
    private static final String KEY_ACCEPTED_ADULT_USER = "was_accepted_adult_user";

    // obfuscated key of the stored emails, decoded by encryptString
    private static final int[] ENCRYPT_BUFFER = {
            0, 0, 0, 0, 0, 0, 0, 0};

    private final Context context;

    public CoppaStorage(@NonNull Context ctx) {
        // Keeps the application context so that a passed Activity is not held, falling back to ctx
        // when none is available.
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public boolean wasAcceptedAdultUser() {
        return getPrefs().getBoolean(KEY_ACCEPTED_ADULT_USER, false);
    }

    public boolean hasAtLeastOneAcceptedEmail() {
        return getPrefs().getBoolean(KEY_PROCEED_EMAIL_BEFORE, false);
    }

    /**
     * Saved pending emails
     *
     * @return true if there are some emails have not been confirmed on the server yet
     */
    public boolean hasSavedPendingEmails() {
        // Only the key's presence is checked; the content is not decoded here.
        return getPrefs().getString(KEY_EMAILS, null) != null;
    }

    public void writeEmails(@NonNull List<Email> emails) {
        JSONArray data = new JSONArray();
        // An email that fails toJson is logged and left out, while the rest are still saved.
        for (Email email : emails) {
            try {
                data.put(email.toJson());
            } catch (JSONException e) {
                Log.d(TAG, "write a email to storage failed", e);
            }
        }

        String value = null;
        if (data.length() > 0) {
            String str = data.toString();
            // readEmails must derive the key the same way (getBytes with the default charset) and
            // decode the text as UTF-8, or the stored emails will not parse.
            byte[] source = str.getBytes(Charset.forName("utf-8"));
            byte[] keyBytes = encryptString(ENCRYPT_BUFFER).getBytes();
            byte[] encryptedData = MRGS.encode(source, keyBytes);
            value = Base64.encodeToString(encryptedData, Base64.DEFAULT);
        }

        getPrefs().edit()
                .putString(KEY_EMAILS, value)
                .apply();
    }

    @NonNull
    public List<Email> readEmails() {
        List<Email> emails = new ArrayList<>();
        SharedPreferences prefs = getPrefs();

        String value = prefs.getString(KEY_EMAILS, null);
        // A missing or empty value yields an empty list.
        if (MRGSStringUtils.isEmpty(value)) {
            return emails;
        }

        JSONArray arr = null;

        try {
            byte[] data = Base64.decode(value, Base64.DEFAULT);
            byte[] keyBytes = encryptString(ENCRYPT_BUFFER).getBytes();
            byte[] decryptedData = MRGS.decode(data, keyBytes);
            String str = new String(decryptedData, Charset.forName("utf-8"));
            arr = new JSONArray(str);
        } catch (JSONException e) {
            Log.d(TAG, "parse a json of email failed", e);
        }

        if (arr == null) {
            return emails;
        }

        for (int i = 0; i < arr.length(); i++) {
            try {
                // Anything thrown while building one entry is logged and that entry is skipped, so
                // the other emails are still returned.
                emails.add(Email.from(arr.optJSONObject(i)));
            } catch (Throwable t) {
                Log.d(TAG, "parse a token failed", t);
            }
        }

        return emails;
    }

    /**
     * Once set, this flag stays true until clear is called; clearEmails does not touch it.
     */
    public void trackAcceptedEmail() {
        getPrefs().edit().putBoolean(KEY_PROCEED_EMAIL_BEFORE, true).apply();
    }

    public void trackAcceptedAdultUser() { getPrefs().edit().putBoolean(KEY_ACCEPTED_ADULT_USER, true).apply();}

    @NonNull
    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes only the pending emails and keeps both flags, unlike clear.
     */
    public void clearEmails() {
        getPrefs().edit().remove(KEY_EMAILS).apply();
    }

    public void clear() {
        getPrefs().edit().clear().apply();
    }

    /**
     * Each output character is (i + 39) XOR src[i], because + binds tighter than ^; for example,
     * index 2 with value 5 gives 41 ^ 5 = 44. The result has the same length as src.
     */
    @NonNull
    public String encryptString(int[] src) {
        String result = "";
        for (int i = 0; i < src.length; i++) {
            result += (char) (i + 39 ^ src[i]);
        }
        return result;
    }
}
