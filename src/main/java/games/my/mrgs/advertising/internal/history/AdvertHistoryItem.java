/*
 * Immutable record of one advert view: the campaign id, its campaign type and the view time in
 * seconds, as loaded from and saved to the advert history.
 */
package games.my.mrgs.advertising.internal.history;

import androidx.annotation.Keep;

public final class AdvertHistoryItem {
    public final String campaignId;
    public final CampaignType campaignType;
    public final int viewTime;

    /**
     * Keep stops code shrinking from renaming these constants, whose names are written with name()
     * and matched by name on load.
     */
    @Keep
    public enum CampaignType {
        STATIC,
        ROLLER,
        VIDEO
    }

    public AdvertHistoryItem(String campaignId, CampaignType campaignType, int viewTime) {
        this.campaignId = campaignId;
        this.campaignType = campaignType;
        this.viewTime = viewTime;
    }
}
