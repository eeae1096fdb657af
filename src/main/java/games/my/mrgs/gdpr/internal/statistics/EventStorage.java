/*
 * Persists pending events in the private "mrgs.gdpr" shared preferences under "unsent_events",
 * each event written as a JSON string of its three parameter maps. saveEvents replaces the whole
 * stored set and loadEvents rebuilds Event objects from it, while removeMatchingEvents prunes a
 * list in memory by action. Because the store is a string set, events with identical JSON collapse
 * into one entry, and load order need not match save order.
 */
package games.my.mrgs.gdpr.internal.statistics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.gdpr.internal.statistics.events.Event;
import games.my.mrgs.utils.MRGSJson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class EventStorage {

    @NonNull public final Context context;

    public EventStorage(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Removes every event whose "action" get-parameter equals the comparison's. A missing action
     * reads as the same default on both sides, so two events that both lack one match each other.
     */
    public static void removeMatchingEvents(@NonNull ArrayList<Event> events, @NonNull Event comparison) {
        // Matches are gathered first and removed afterwards, because removing inside the for-each
        // loop would throw ConcurrentModificationException.
        ArrayList<Event> matchingEvents = new ArrayList<>();
        for (Event event : events) {
            if ((event.getParams.get("action", "")).equals(comparison.getParams.get("action", ""))) {
                matchingEvents.add(event);
            }
        }
        events.removeAll(matchingEvents);
    }

    @NonNull
    public final ArrayList<Event> loadEvents() {
        @NonNull final ArrayList<Event> untrackedEvents = new ArrayList<>();

        SharedPreferences preferences = context.getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE);
        Set<String> list = preferences.getStringSet("unsent_events", new HashSet<>());
        for (String info : list) {
            Event event = new Event();
            MRGSMap map = MRGSJson.mapWithString(info);

            if (map != null) {
                if (map.containsKey("get_params"))
                    event.getParams.putAll((Map) map.get("get_params", new MRGSMap()));
                if (map.containsKey("post_params"))
                    event.postParams.putAll((Map) map.get("post_params", new MRGSMap()));
                if (map.containsKey("header_params"))
                    event.headerParams.putAll((Map) map.get("header_params", new MRGSMap()));
            }
            // An entry that fails to parse still yields an empty Event rather than being dropped.
            untrackedEvents.add(event);
        }

        return untrackedEvents;
    }

    public final void saveEvents(@NonNull ArrayList<Event> events) {
        HashSet<String> set = new HashSet<>();
        for (Event event : events) {
            MRGSMap object = new MRGSMap();
            object.addObject("get_params", event.getParams);
            object.addObject("post_params", event.postParams);
            object.addObject("header_params", event.headerParams);
            set.add(MRGSJson.stringWithMap(object));
        }
        // apply writes in the background, and the new set replaces the old one, so saving an empty
        // list clears all stored events.
        context.getSharedPreferences("mrgs.gdpr", Context.MODE_PRIVATE).edit().putStringSet("unsent_events", set).apply();
    }
}
