/*
 * Receives enriched tracker events, drops any over the tracker's size limit, and appends the rest
 * to the tracker's per-endpoint list under that map's lock, then asks the tracker whether to
 * flush.
 */
package games.my.mrgs.tracker;

import games.my.mrgs.utils.optional.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class EventBatcher implements Consumer {

    public final EventTracker tracker;

    public EventBatcher(EventTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void accept(Object o) {
        MRGSTrackerEvent event = (MRGSTrackerEvent) o;
        if (EventTracker.isSizeAllowed(event)) {
            synchronized (tracker.eventsByEndpoint) {
                // Normalizing makes "events" and "/events/" share one queued list.
                final String endpoint = TrackerParams.normalizeEndpoint(event.endpoint);
                List<MRGSTrackerEvent> events = tracker.eventsByEndpoint.get(endpoint);
                if (events == null) {
                    events = new ArrayList<>();
                    tracker.eventsByEndpoint.put(endpoint, events);
                }
                events.add(event);
                tracker.flushIfNeeded(events);
            }
        }
    }
}
