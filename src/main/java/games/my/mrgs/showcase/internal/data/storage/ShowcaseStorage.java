/*
 * Stores a JSON array of rollers already shown in a private SharedPreferences file, each with its
 * campaign ids and a last-update timestamp. saveRoller reads the whole array, merges the given
 * roller into it by showcase id, evicts the oldest entry when the array is full, and writes it
 * back. readShownRollerAds reads the same key to find one roller by id. During a save, entries
 * that fail to parse are logged and skipped, so one bad record does not discard the others.
 */
package games.my.mrgs.showcase.internal.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.RollerAds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShowcaseStorage {

    private static final String ROLLER_ADS_PREFS_NAME = "mrgs.showcase.ads";
    private static final String ROLLER_ADS_PREFS_KEY = "roller_ads_shown";

    /**
     * The cap on stored rollers. Adding a new id while 12 are stored first removes the one with
     * the smallest timestamp.
     */
    private static final int MAX_ROLLER_ADS_COUNT = 12;

    public final Context context;

    public ShowcaseStorage(Context context) {
        this.context = context;
    }

    @NonNull
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences(ROLLER_ADS_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void saveRoller(RollerAds rollerAds) {

        if (rollerAds == null) {
            return;
        }

        // A roller with a null or empty id is not stored, because the id is the merge key.
        if (MRGSStringUtils.isEmpty(rollerAds.getShowcaseId())) {
            return;
        }

        final ShownRoller newRollerAds = new ShownRoller(rollerAds);

        final ArrayList<ShownRoller> items = new ArrayList<>();

        ShownRoller oldRollerAds = null;

        {
            final SharedPreferences preferences = getPreferences();
            final String str = preferences.getString(ROLLER_ADS_PREFS_KEY, null);
            JSONArray rollersArray = null;
            // A missing key or an unparsable string leaves items empty, so the write below
            // replaces the stored value with only the new roller.
            if (str != null) {
                try {
                    rollersArray = new JSONArray(str);
                } catch (JSONException e) {
                    MRGSLog.error("c readAllRollers, failed read roller", e);
                }
            }
            if (rollersArray != null) {
                for (int i = 0; i < rollersArray.length(); i++) {
                    try {
                        JSONObject rollerJson = rollersArray.getJSONObject(i);
                        ShownRoller shownRoller = new ShownRoller(rollerJson);
                        items.add(shownRoller);
                    } catch (JSONException e) {
                        MRGSLog.error("c readAllRollers, failed parse roller", e);
                    }
                }
            }
        }

        for (ShownRoller item : items) {
            if (newRollerAds.id.equals(item.id)) {
                oldRollerAds = item;
                break;
            }
        }

        // For a new id, the roller is stamped with the current time and appended. For a known id,
        // the stored roller gains the new campaigns and its timestamp is refreshed.
        if (oldRollerAds == null) {
            // evict the oldest stored roller once the limit is reached
            if (items.size() >= MAX_ROLLER_ADS_COUNT) {
                for (ShownRoller item : items) {
                    // The strict comparison keeps the first of equal timestamps; with stamps 5, 3,
                    // 3 the first 3 is evicted.
                    if (oldRollerAds == null || oldRollerAds.timestamp > item.timestamp) {
                        oldRollerAds = item;
                    }
                }
                if (oldRollerAds != null) {
                    items.remove(oldRollerAds);
                }
            }
            newRollerAds.timestamp = System.currentTimeMillis();
            items.add(newRollerAds);
        }
        else {
            // campaigns is a HashSet keyed on id and recipient id, so a campaign already recorded
            // is not added twice.
            ArrayList<ShownRollerAd> ads = new ArrayList<>(newRollerAds.campaigns);
            oldRollerAds.campaigns.addAll(ads);
            oldRollerAds.timestamp = System.currentTimeMillis();
        }

        final JSONArray jsonArray = new JSONArray();

        for (ShownRoller item : items) {
            try {
                jsonArray.put(item.toJson());
            }
            catch (JSONException exception) {
                MRGSLog.error("c saveShownRollerAds, failed read roller", exception);
            }
        }

        // apply writes to disk in the background, but later reads through the preferences see the
        // new value at once.
        getPreferences().edit().putString(ROLLER_ADS_PREFS_KEY, jsonArray.toString()).apply();
    }

    /**
     * The stored shown roller with this id, or null.
     */
    public ShownRoller readShownRollerAds(String id) {
        final String str = getPreferences().getString(ROLLER_ADS_PREFS_KEY, null);
        if (str == null) {
            return null;
        }
        try {
            // A parse error in any entry reached before the match ends the search and returns
            // null.
            final JSONArray rollersArray = new JSONArray(str);
            for (int i = 0; i < rollersArray.length(); i++) {
                final ShownRoller shownRoller = new ShownRoller(rollersArray.getJSONObject(i));
                // Calls equals on the stored id, so a null argument matches nothing.
                if (shownRoller.id.equals(id)) {
                    return shownRoller;
                }
            }
        } catch (JSONException e) {
            MRGSLog.error("c readShownRollerAds, failed read roller", e);
        }
        return null;
    }
}
