/*
 * Validates input and routes tracker events into EventTracker's per-endpoint buffers. trackEvent
 * builds a TrackerEventEnricher around the event and a new EventBatcher, then passes that enricher
 * to MRGSDevice.getOpenUDID, so the event reaches batching by way of that call. trackUserProfile
 * stamps the profile with the current MRGSUsers id and a unix timestamp, wraps its JSON in an
 * event for the fixed profile endpoint, and appends it to the shared eventsByEndpoint map under
 * that map's lock before the flush check. Rejected input is logged and dropped, not reported to
 * the caller.
 */
package games.my.mrgs.tracker;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSUsers;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows to track events in the Tracker.
 */
public final class MRGSTracker {

    /**
     * Private so the class is used only through its static entry points.
     */
    private MRGSTracker() {
    }

    /**
     * Attaches the device id to the event and hands it over for batching.
     *
     * @param event event to track
     */
    public static void trackEvent(final MRGSTrackerEvent event) {
        final EventTracker tracker = EventTracker.getInstance();
        MRGSLog.vp("MRGSTracker trackEvent: " + event);

        if (event == null) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event cannot be null");
        } else if (z0.o(event.endpoint)) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
        } else {
            // A fresh batcher and enricher are created on every call, and the enricher keeps both
            // the event and the batcher.
            final EventBatcher batcher = new EventBatcher(tracker);
            final TrackerEventEnricher enricher = new TrackerEventEnricher(event, batcher);

            MRGSDevice.getInstance().getOpenUDID(enricher);
        }
    }


    /**
     * Queues user profile information for the /event/custom/profile/ endpoint.
     *
     * @param trackerUserProfile user profile data
     */
    public static void trackUserProfile(final MRGSTrackerUserProfile trackerUserProfile) {
        final EventTracker tracker = EventTracker.getInstance();
        MRGSLog.vp("MRGSTracker trackUserProfile: " + trackerUserProfile);

        if (trackerUserProfile == null) {
            MRGSLog.vp("MRGSTracker trackUserProfile, failed: profile cannot be null");
        } else {
            final String currentUserId = MRGSUsers.getInstance().getCurrentUserId();

            if (z0.o(currentUserId)) {
                MRGSLog.vp("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
            } else {
                // Both setters write into the caller's own profile object, so after this call it
                // carries the current user id and update time.
                trackerUserProfile.setUserId(currentUserId);
                trackerUserProfile.setUpdateTime(EncryptionUtils.unixTimestamp());

                try {
                    final String json = trackerUserProfile.toJson().toString();
                    final MRGSTrackerEvent profileEvent = new MRGSTrackerEvent("/event/custom/profile/", json);
                    // When EventTracker.isSizeAllowed rejects the event, the profile is dropped
                    // without any log entry.
                    if (EventTracker.isSizeAllowed(profileEvent)) {
                        // events are grouped per normalized endpoint
                        synchronized (tracker.eventsByEndpoint) {
                            final String key = TrackerParams.normalizeEndpoint(profileEvent.endpoint);
                            List<MRGSTrackerEvent> eventsAccumulator = tracker.eventsByEndpoint.get(key);
                            if (eventsAccumulator == null) {
                                eventsAccumulator = new ArrayList<>();
                                tracker.eventsByEndpoint.put(key, eventsAccumulator);
                            }

                            eventsAccumulator.add(profileEvent);
                            // The flush check runs while the lock is still held, on the list that
                            // has just grown.
                            tracker.flushIfNeeded(eventsAccumulator);
                        }
                    }
                } catch (Exception e) {
                    MRGSLog.vp("MRGSTracker trackUserProfile, failed: " + e);
                }
            }
        } // trackerUserProfile is not null
    }
}
