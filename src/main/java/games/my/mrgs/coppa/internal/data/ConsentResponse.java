/*
 * Turns the e-mail check's JSON array into TokenStatus objects, one per element and in array
 * order; an element that is not an object makes the constructor throw JSONException.
 */
package games.my.mrgs.coppa.internal.data;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The e-mail check reply: one status per token asked about.
 */
public final class ConsentResponse {

    @NonNull
    public final List<TokenStatus> statuses = new ArrayList<>();

    public ConsentResponse(@NonNull JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            statuses.add(new TokenStatus(array.getJSONObject(i)));
        }
    }
}
