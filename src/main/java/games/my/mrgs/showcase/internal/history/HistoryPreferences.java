/*
 * Writes the view history to the mrgs.showcase.history preferences under showed_adverts, as a JSON
 * list of maps with campaign_id, the upper-case type name and view_time. ShowedAdsHistory reads
 * the same file and keys back in its constructor.
 */
package games.my.mrgs.showcase.internal.history;

import android.content.Context;
import android.content.SharedPreferences;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.List;

public final class HistoryPreferences implements HistoryWriter<List<HistoryItem>> {

    public final Context context;

    public HistoryPreferences(Context context) {
        this.context = context;
    }

    public void save(ArrayList<HistoryItem> list) {
        // Each save replaces the whole stored list, so any item missing from the argument is
        // dropped from storage.
        final MRGSList mrgsList = new MRGSList(list.size());
        for (HistoryItem item : list) {
            final MRGSMap map = new MRGSMap();
            map.put("campaign_id", item.id);
            map.put("campaign_type", item.type.name());
            map.put("view_time", item.viewTime);
            mrgsList.add(map);
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("mrgs.showcase.history", Context.MODE_PRIVATE);
        sharedPreferences.edit()
                .putString("showed_adverts", MRGSJson.stringWithList(mrgsList))
                .apply();
    }
}
