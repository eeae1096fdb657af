/*
 * Record of a roller already shown: its id, a set of shown campaigns identified by id and
 * recipient id, and a timestamp that the storage uses to choose which roller to evict. It is built
 * either from a RollerAds or from its own JSON form. toJson writes the same keys that the JSON
 * constructor reads.
 */
package games.my.mrgs.showcase.internal.data.storage;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.data.AdCampaign;
import games.my.mrgs.showcase.internal.data.RollerAds;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ShownRoller {

    public final String id;
    /**
     * A set, so merging the same campaign twice keeps a single entry.
     */
    public final HashSet<ShownRollerAd> campaigns = new HashSet<>();
    /**
     * Stays 0 until the storage stamps it, and is also 0 when the JSON has no timestamp.
     */
    public long timestamp = 0;

    public ShownRoller(@NonNull RollerAds rollerAds) {
        id = rollerAds.getShowcaseId();
        for (AdCampaign campaign : rollerAds.copyCampaigns()) {
            campaigns.add(new ShownRollerAd(campaign));
        }
    }

    @NonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("timestamp", timestamp);
        JSONArray campaignsJson = new JSONArray();
        // HashSet iteration order is not fixed, so the order of campaigns in the JSON can differ
        // between saves.
        for (ShownRollerAd campaign : campaigns) {
            JSONObject campaignJson = new JSONObject();
            campaignJson.put("id", campaign.id);
            campaignJson.put("recipient_id", campaign.recipientId);
            campaignsJson.put(campaignJson);
        }
        json.put("campaigns", campaignsJson);
        return json;
    }

    public ShownRoller(@NonNull JSONObject json) throws JSONException {
        id = json.getString("id");
        timestamp = json.optLong("timestamp", 0);
        // A missing campaigns array throws and rejects the whole roller, while one bad campaign
        // entry is only logged and skipped.
        final JSONArray campaignsJson = json.getJSONArray("campaigns");
        for (int index = 0; index < campaignsJson.length(); index++) {
            try {
                JSONObject campaignJson = campaignsJson.getJSONObject(index);
                ShownRollerAd rollerAd = new ShownRollerAd(campaignJson);
                campaigns.add(rollerAd);
            } catch (JSONException e) {
                MRGSLog.error("RollerAdsEntity.init(json) exception", e);
            }
        }
    }
}
