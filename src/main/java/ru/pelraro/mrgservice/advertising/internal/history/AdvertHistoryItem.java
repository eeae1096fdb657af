/*
 * Immutable record of how often one named advertising campaign of a given kind (static, roller or
 * video) was shown. All three fields are set once, in the constructor.
 */
package ru.pelraro.mrgservice.advertising.internal.history;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

public final class AdvertHistoryItem {
    @Keep
    public static enum CampaignType {
        STATIC,
        ROLLER,
        VIDEO
    }

    @NonNull public final String name;
    @NonNull public final CampaignType type;
    public final int count;

    public AdvertHistoryItem(@NonNull String campaignName, @NonNull CampaignType type, int countShowed) {
        this.name = campaignName;
        this.type = type;
        this.count = countShowed;
    }
}
