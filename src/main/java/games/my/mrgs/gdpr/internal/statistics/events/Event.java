/*
 * Represents a tracking event as three parameter maps: get, post and header. The action
 * constructor stores the action under the "action" get key that EventStorage matches on, and the
 * no-argument form starts empty for loading.
 */
package games.my.mrgs.gdpr.internal.statistics.events;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

public class Event {

    public final MRGSMap getParams = new MRGSMap();
    public final MRGSMap postParams = new MRGSMap();
    public final MRGSMap headerParams = new MRGSMap();

    public Event(String action) {
        getParams.addObject("action", action);
    }

    public Event() {
    }

    @NonNull
    @Override
    public final String toString() {
        return "Event{" +
                "getParams=" + getParams +
                ", postParams=" + postParams +
                ", headerParams=" + headerParams +
                '}';
    }
}
