/*
 * Keeps a one-week history of viewed static campaigns and rollers in two maps keyed by id. The
 * history is loaded from preferences at construction and saved through HistoryPreferences when a
 * static view is marked. Times come from an injected clock in whole seconds. getInstance creates
 * one shared instance lazily. removeExpired runs on load and before every getAllItems, so the list
 * that markStatic saves holds no entry that is a week old or older.
 */
package games.my.mrgs.showcase.internal.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.history.HistoryItem.CampaignType;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Supplier;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ShowedAdsHistory {

    @SuppressLint("StaticFieldLeak")
    public static volatile ShowedAdsHistory instance;

    /**
     * Double-checked locking: the volatile field and a second read inside the lock ensure that
     * racing threads build only one instance.
     */
    public static ShowedAdsHistory getInstance() {
        ShowedAdsHistory local = instance;
        if (local == null) {
            synchronized (ShowedAdsHistory.class) {
                local = instance;
                if (local == null) {
                    final HistoryPreferences storage = new HistoryPreferences(MRGService.getAppContext());
                    // Seconds since the epoch cast to int, the same unit as the view_time values
                    // written by markStatic.
                    final Supplier<Integer> clock = () -> (int) (System.currentTimeMillis() / 1000);
                    instance = local = new ShowedAdsHistory(storage, clock);
                }
            }
        }
        return local;
    }

    private static final int HOUR = 3600;

    public HashMap<String, HistoryItem> rollers = new HashMap<>();
    public HashMap<String, HistoryItem> statics = new HashMap<>();
    public HistoryWriter<List<HistoryItem>> storage;
    public Supplier<Integer> clock;

    public ShowedAdsHistory(HistoryPreferences storage, Supplier<Integer> clock) {
        this.storage = storage;
        this.clock = clock;

        final ArrayList<HistoryItem> items = new ArrayList<>();

        // Reads the same preferences file and key that HistoryPreferences.save writes.
        final Context context = storage.context;
        final SharedPreferences sharedPreferences = context.getSharedPreferences("mrgs.showcase.history", Context.MODE_PRIVATE);
        final String jsonString = sharedPreferences.getString("showed_adverts", "");
        if (!MRGSStringUtils.isEmpty(jsonString)) {
            final AbstractCollection list = MRGSJson.listWithString(jsonString);
            if (list != null) {
                for (MRGSMap map : (AbstractCollection<MRGSMap>) list) {
                    // Missing fields fall back to id "-1", view time 0 and type STATIC, and an
                    // unknown type string also becomes STATIC. A view time of 0 is more than a
                    // week in the past, so removeExpired below drops such an entry.
                    final String id = (String) map.get("campaign_id", "-1");
                    final int viewTime = (Integer) map.get("view_time", Integer.valueOf(0));
                    CampaignType type = CampaignType.STATIC;
                    final String typeStr = (String) map.get("campaign_type", "");
                    for (CampaignType typeCandidate : CampaignType.values()) {
                        if (typeCandidate.name().equals(typeStr)) {
                            type = typeCandidate;
                            break;
                        }
                    }
                    final HistoryItem historyItem = new HistoryItem(id, type, viewTime);
                    items.add(historyItem);
                }
            }
        }

        // When the same id appears twice with the same type, the entry read last is kept.
        for (HistoryItem item : items) {
            if (item.type == CampaignType.ROLLER) {
                rollers.put(item.id, item);
            }
            else {
                statics.put(item.id, item);
            }
        }

        removeExpired();
    }

    @NonNull
    public ArrayList<HistoryItem> getAllItems() {
        removeExpired();
        final ArrayList<HistoryItem> items = new ArrayList<>(statics.values());
        items.addAll(rollers.values());
        return items;
    }

    // drops entries viewed a week or more ago
    public void removeExpired() {
        final long now = clock.get();
        // Iterates over a copy so that removing from the map inside the loop does not throw
        // ConcurrentModificationException.
        for (HistoryItem item : new ArrayList<>(rollers.values())) {
            // 168 hours is 604800 seconds, so an item viewed at 1000 expires once now reaches
            // 605800.
            if (item.viewTime + 168L * HOUR <= now) {
                rollers.remove(item.id);
            }
        }
        for (HistoryItem item : new ArrayList<>(statics.values())) {
            if (item.viewTime + 168L * HOUR <= now) {
                statics.remove(item.id);
            }
        }
    }

    public void markStatic(@NonNull String id) {
        final CampaignType type = CampaignType.STATIC;
        final int viewTime = clock.get();
        final HistoryItem historyItem = new HistoryItem(id, type, viewTime);
        // Replaces any earlier view of this id so the entry holds the latest time, then saves the
        // whole pruned history, rollers included.
        statics.remove(id);
        statics.put(historyItem.id, historyItem);
        ((HistoryPreferences) storage).save(getAllItems());
    }
}
