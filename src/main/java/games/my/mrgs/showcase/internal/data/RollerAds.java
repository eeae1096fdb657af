/*
 * Parses a server map into a roller showcase made of an id, click and skip times, and a list of ad
 * campaigns. fromMap returns an object with default values when the map is null. A campaign that
 * fails to decode is logged and dropped, and the rest still load. getShowcaseId, copyCampaigns and
 * campaignCount let callers read it without null-checking the id or holding the backing list.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RollerAds {

    public String showcaseId = "";
    public int clickTime = 0;
    public int skipTime = 0;
    /**
     * Starts as an immutable empty list, so fromMap must replace it before any campaign can be
     * added.
     */
    public List<AdCampaign> campaigns = Collections.emptyList();

    public static RollerAds fromMap(MRGSMap map) {
        final RollerAds result = new RollerAds();
        if (map != null) {
            // Becomes null when the key "id" is absent, which is why getShowcaseId maps null to
            // "".
            result.showcaseId = (String) map.get("id");
            final String clickTime = (String) map.get("click_time");
            final String skipTime = (String) map.get("skip_time");
            // The times arrive as strings, and a missing or empty value keeps the default 0.
            // Non-numeric text throws out of fromMap, because only the per-campaign block below is
            // wrapped in a try.
            if (MRGSStringUtils.isNotEmpty(clickTime)) {
                result.clickTime = Integer.parseInt(clickTime);
            }
            if (MRGSStringUtils.isNotEmpty(skipTime)) {
                result.skipTime = Integer.parseInt(skipTime);
            }
            final AbstractCollection campaigns = (MRGSList) map.get("campaigns");
            StringBuilder sb = new StringBuilder();
            if (campaigns != null) {
                // Sized to the incoming count, and it replaces the immutable default so that add
                // works.
                result.campaigns = new ArrayList<>(campaigns.size());
                AdCampaign campaign;
                for (MRGSMap adMap : (AbstractCollection<MRGSMap>) campaigns) {
                    campaign = null;
                    // Any Throwable while reading one entry, such as a value of an unexpected
                    // type, is logged and only that entry is skipped.
                    try {
                        campaign = new AdCampaign();
                        campaign.id = (String) adMap.get("id");
                        campaign.link = (String) adMap.get("link");
                        campaign.recipientId = (Integer) adMap.get("recipient_id");
                        campaign.creativeFile = (String) adMap.get("creative_file");
                        campaign.creativeFileHash = (String) adMap.get("creative_file_hash");
                        // Size-specific creatives are optional, and a field stays at whatever
                        // AdCampaign sets when its key is absent.
                        if (adMap.containsKey("creative_file_800")) {
                            campaign.creativeFile800 = (String) adMap.get("creative_file_800");
                        }
                        if (adMap.containsKey("creative_file_hash_800")) {
                            campaign.creativeFileHash800 = (String) adMap.get("creative_file_hash_800");
                        }
                        if (adMap.containsKey("creative_file_1200")) {
                            campaign.creativeFile1200 = (String) adMap.get("creative_file_1200");
                        }
                        if (adMap.containsKey("creative_file_hash_1200")) {
                            campaign.creativeFileHash1200 = (String) adMap.get("creative_file_hash_1200");
                        }
                        if (adMap.containsKey("creative_file_1920")) {
                            campaign.creativeFile1920 = (String) adMap.get("creative_file_1920");
                        }
                        if (adMap.containsKey("creative_file_hash_1920")) {
                            campaign.creativeFileHash1920 = (String) adMap.get("creative_file_hash_1920");
                        }
                        if (adMap.containsKey("creative_file_2400")) {
                            campaign.creativeFile2400 = (String) adMap.get("creative_file_2400");
                        }
                        if (adMap.containsKey("creative_file_hash_2400")) {
                            campaign.creativeFileHash2400 = (String) adMap.get("creative_file_hash_2400");
                        }
                    } catch (Throwable t) {
                        MRGSLog.error("a error decoding campaign", t);
                        campaign = null;
                    }
                    if (campaign != null) {
                        // Accepted ids are gathered only for the verbose log below; for ids a and
                        // b it prints "a, b, ".
                        sb.append(campaign.id);
                        sb.append(", ");
                        result.campaigns.add(campaign);
                    }
                }
            }
            MRGSLog.vp("j campaigns: " + sb);
        }
        return result;
    }

    public @NonNull String getShowcaseId() {
        return showcaseId == null? "" : showcaseId;
    }

    /**
     * The caller may change the returned list without affecting campaigns.
     */
    public @NonNull ArrayList<AdCampaign> copyCampaigns() {
        return new ArrayList<>(campaigns);
    }

    public int campaignCount() {
        return campaigns.size();
    }
}
