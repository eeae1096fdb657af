/*
 * Splits history items into one map with two lists: static campaigns under "campaigns" and rollers
 * under "rollers".
 */
package games.my.mrgs.showcase.internal.history;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.showcase.internal.history.HistoryItem.CampaignType;

import java.util.ArrayList;
import java.util.List;

public final class HistorySerializer {

    public List<HistoryItem> items;

    public HistorySerializer(ArrayList<HistoryItem> items) {
        this.items = items;
    }

    public MRGSMap toMap() {
        final ArrayList<MRGSMap> campaigns = new ArrayList<>();
        final ArrayList<MRGSMap> rollers = new ArrayList<>();
        // items must be non-null; an empty list still produces both keys, each holding an empty
        // list.
        for (HistoryItem item : items) {
            final MRGSMap map = new MRGSMap();
            // Any type other than ROLLER goes to campaigns with its name in lower case, so STATIC
            // becomes "static". Rollers use roller_id and carry no type field.
            if (item.type != CampaignType.ROLLER) {
                map.put("campaign_id", item.id);
                map.put("campaign_type", item.type.name().toLowerCase());
                map.put("view_time", item.viewTime);
                campaigns.add(map);
            }
            else {
                map.put("roller_id", item.id);
                map.put("view_time", item.viewTime);
                rollers.add(map);
            }
        }
        final MRGSMap result = new MRGSMap();
        result.put("campaigns", campaigns);
        result.put("rollers", rollers);
        return result;
    }
}
