/*
 * Identity of one shown campaign, made of its id and recipient id, with value equality so a
 * HashSet can remove duplicates. It is created from an AdCampaign or from the JSON that
 * ShownRoller writes.
 */
package games.my.mrgs.showcase.internal.data.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.showcase.internal.data.AdCampaign;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShownRollerAd {

    public final String id;
    public final int recipientId;

    public ShownRollerAd(@NonNull AdCampaign campaign) {
        id = campaign.id;
        recipientId = campaign.recipientId;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || this.getClass() != o.getClass()) return false;

        ShownRollerAd that = (ShownRollerAd) o;
        return recipientId == that.recipientId  && id.equals(that.id);
    }

    @Override
    public final int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike. The id must be
        // non-null, or this throws.
        return 31 * id.hashCode() + recipientId;
    }

    public ShownRollerAd(@NonNull JSONObject json) throws JSONException {
        id = json.getString("id");
        recipientId = json.getInt("recipient_id");
    }
}
