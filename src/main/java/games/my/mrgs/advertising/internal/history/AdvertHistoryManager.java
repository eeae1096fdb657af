/*
 * Keeps a record of which advert campaigns were shown and when, backed by a JSON list in shared
 * preferences. The constructor loads the stored list, splits the entries into roller and
 * non-roller maps keyed by campaign id, and drops expired ones. Each save adds or replaces an
 * entry, prunes expired entries, then rewrites the whole list from both maps. Times come from an
 * injected supplier of seconds, so expiry depends only on that supplier.
 */
package games.my.mrgs.advertising.internal.history;

import android.content.SharedPreferences;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Supplier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AdvertHistoryManager {

    /* ----------------------------------------------------------------------------------------
     * Singleton
     * ----------------------------------------------------------------------------------------*/

    public static volatile AdvertHistoryManager instance;

    /**
     * Lazily creates the shared manager with double-checked locking; the volatile field makes the
     * fully built instance visible to other threads. The production clock is wall-clock seconds
     * truncated to int.
     */
    public static AdvertHistoryManager getInstance() {
        if (instance == null) {
            synchronized (AdvertHistoryManager.class) {
                if (instance == null) {
                    instance = new AdvertHistoryManager(
                            new AdvertHistoryStorage(MRGService.getAppContext()),
                            () -> (int) (System.currentTimeMillis() / 1000)
                    );
                }
            }
        }
        return instance;
    }

    /* ----------------------------------------------------------------------------------------
     * Realization
     * ----------------------------------------------------------------------------------------*/
    public final AdvertHistoryStore<List<AdvertHistoryItem>> store;
    /**
     * Supplies the current time in seconds; every view time is stamped and compared in this same
     * unit.
     */
    public final Supplier<Integer> timeProvider;
    /**
     * Entries of type ROLLER, keyed by campaign id so each campaign keeps a single entry.
     */
    public final HashMap<String, AdvertHistoryItem> rollerItems = new HashMap<>();
    /**
     * Entries of every other type; saveItem writes only into this map, whatever type it is given.
     */
    public final HashMap<String, AdvertHistoryItem> otherItems = new HashMap<>();

    public AdvertHistoryManager(AdvertHistoryStorage store,
                                Supplier<Integer> timeProvider) {
        this.store = store;
        this.timeProvider = timeProvider;

        ArrayList<AdvertHistoryItem> loadedItems = new ArrayList<>();
        //Load older
        SharedPreferences advertPrefs = store.context.getSharedPreferences("piligrim.history", 0);
        // An absent key reads as an empty string, which leaves both maps empty.
        String history = advertPrefs.getString("showed_adverts", "");
        if (!MRGSStringUtils.isEmpty(history)) {
            MRGSList list = MRGSJson.listWithString(history);
            if (list != null) {
                for (Object item : list) {
                    // Each element must be a map; defaults cover missing fields. For example, a
                    // missing view time gives 0, and the expiry pass below then removes that
                    // entry.
                    MRGSMap itemMap = (MRGSMap) item;
                    String campaignId = (String) itemMap.get("campaign_id", "-1");
                    int viewTime = (int) itemMap.get("view_time", 0);
                    String typeName = (String) itemMap.get("campaign_type", "");
                    // An unknown or missing type name falls back to STATIC.
                    AdvertHistoryItem.CampaignType type = AdvertHistoryItem.CampaignType.STATIC;
                    for (AdvertHistoryItem.CampaignType t : AdvertHistoryItem.CampaignType.values()) {
                        if (t.name().equals(typeName)) {
                            type = t;
                            break;
                        }
                    }
                    AdvertHistoryItem temp = new AdvertHistoryItem(
                            campaignId,
                            type,
                            viewTime
                    );
                    loadedItems.add(temp);
                }
            }
        }
        // Duplicate campaign ids within one group keep the later entry.
        for (AdvertHistoryItem a : loadedItems) {
            if (a.campaignType != AdvertHistoryItem.CampaignType.ROLLER) {
                this.otherItems.put(a.campaignId, a);
            } else {
                this.rollerItems.put(a.campaignId, a);
            }
        }
        // Pruning right after loading keeps expired entries out of both maps from the start.
        removeExpired();
    }

    /**
     * Removes entries whose age has reached 604800 seconds (seven days), adding in long so the sum
     * cannot overflow int. Example: viewTime 1000 and now 605800 gives 605800 <= 605800, so an
     * entry is dropped at exactly seven days. Values are copied into a new list first, because
     * removing from a HashMap while iterating its own view would throw
     * ConcurrentModificationException.
     */
    public void removeExpired() {
        long currentTime = timeProvider.get();
        // Если прошло больше lifetime, нужно удалить
        for (AdvertHistoryItem a : new ArrayList<>(rollerItems.values())) {
            if (a.viewTime + 604800L <= currentTime) rollerItems.remove(a.campaignId);
        }
        // Если прошло больше lifetime, нужно удалить
        for (AdvertHistoryItem a : new ArrayList<>(otherItems.values())) {
            if (a.viewTime + 604800L <= currentTime) otherItems.remove(a.campaignId);
        }
    }

    public synchronized void onCampaignShown(MRGSAdvertisingCampaign campaign) {
        // Any content type other than STATIC is recorded as VIDEO.
        AdvertHistoryItem.CampaignType type = campaign.contentType ==
                MRGSAdvertisingCampaign.ContentType.STATIC ?
                AdvertHistoryItem.CampaignType.STATIC : AdvertHistoryItem.CampaignType.VIDEO;

        saveItem(campaign.id, type);
    }

    public void saveItem(String campaignId, AdvertHistoryItem.CampaignType type) {
        int currentTime = (int) timeProvider.get();

        AdvertHistoryItem a = new AdvertHistoryItem(
                campaignId,
                type,
                currentTime
        );
        // Removing and then re-putting replaces an older view of the same campaign, resetting its
        // time to now.
        otherItems.remove(campaignId);
        otherItems.put(campaignId, a);
        ArrayList<AdvertHistoryItem> temp = new ArrayList();
        // Pruning before serialising means expired entries are not written back.
        removeExpired();
        temp.addAll(otherItems.values());
        temp.addAll(rollerItems.values());

        AdvertHistoryStorage storage = (AdvertHistoryStorage) store;
        // Serialises both maps using the same field names the constructor reads, so the stored
        // list round-trips.
        MRGSList list = new MRGSList(temp.size());
        for (AdvertHistoryItem item : temp) {
            MRGSMap itemMap = new MRGSMap();
            itemMap.put("campaign_id", item.campaignId);
            itemMap.put("campaign_type", item.campaignType.name());
            itemMap.put("view_time", item.viewTime);
            list.add(itemMap);
        }
        // The whole stored list is replaced on every save; apply() writes it asynchronously.
        storage.context.getSharedPreferences("piligrim.history", 0).edit()
                .putString("showed_adverts", MRGSJson.stringWithList(list)).apply();
    }
}
