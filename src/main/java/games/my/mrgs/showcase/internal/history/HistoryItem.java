/*
 * Immutable record of one viewed campaign: its id, whether it is a static campaign or a roller,
 * and the view time value supplied by the caller.
 */
package games.my.mrgs.showcase.internal.history;

import androidx.annotation.Keep;

public final class HistoryItem {

    @Keep
    public enum CampaignType {
        STATIC,
        ROLLER
    }

    public final String id;
    public final CampaignType type;
    public final int viewTime;

    public HistoryItem(String id, CampaignType type, int viewTime) {
        this.id = id;
        this.type = type;
        this.viewTime = viewTime;
    }
}
