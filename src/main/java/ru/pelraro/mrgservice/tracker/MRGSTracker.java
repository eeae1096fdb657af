/*
 * Public entry point that checks tracker input and hands it on. Plain events go to
 * MRGSDevice.getOpenUDID with an OpenUdidCallback carrying the event and an EventDispatcher over
 * the shared TrackerEventStorage. User profiles skip that step: they are stamped with the current
 * user id and update time, wrapped as an event for the profile endpoint, and appended straight to
 * the storage's per-endpoint list, which is then persisted.
 */
package ru.pelraro.mrgservice.tracker;

import androidx.appcompat.b_2;

import java.util.ArrayList;
import java.util.List;

import ru.pelraro.mrgservice.MRGSDevice;
import ru.pelraro.mrgservice.MRGSEvents;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSUsers;

@SuppressWarnings("unused")
public final class MRGSTracker {

    /**
     * Private constructor, since the class offers only static methods.
     */
    private MRGSTracker() {
    }

    public static void trackEvent(MRGSTrackerEvent event) {
        final TrackerEventStorage eventStorage = TrackerEventStorage.getInstance();

        // Logged before any check, so a null event prints as null here.
        MRGSLog.vp("MRGSTracker trackEvent: " + event);
        // Checks run in order, null event first and then the endpoint through b_2.d0; either
        // failure only logs and nothing is queued.
        if (event == null) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event cannot be null");
        } else if (b_2.d0(event.endpoint)) {
            MRGSLog.vp("MRGSTracker trackEvent, failed: event's endpoint cannot be null or empty");
        } else {
            MRGSDevice.getInstance().getOpenUDID(
                new OpenUdidCallback(event, new EventDispatcher(eventStorage))
            );
        }
    }

    public static void trackUserProfile(MRGSTrackerUserProfile profile) {
        final TrackerEventStorage eventStorage = TrackerEventStorage.getInstance();

        MRGSLog.vp("MRGSTracker trackUserProfile: " + profile);
        if (profile == null) {
            MRGSLog.vp("MRGSTracker trackUserProfile, failed: profile cannot be null");
        } else {
            String currentUserId = MRGSUsers.getInstance().getCurrentUserId();
            // Without a user id, as judged by b_2.d0, the profile is dropped with only a log line.
            if (b_2.d0(currentUserId)) {
                MRGSLog.vp("MRGSTracker trackUserProfile, failed: user id wasn't set with MRGSUsers");
            } else {
                profile.setUserId(currentUserId);
                profile.setUpdateTime(MRGSEvents.getUpdateTime());

                String json = null;
                try {
                    json = profile.toJson().toString();
                    MRGSTrackerEvent event = new MRGSTrackerEvent("/event/custom/profile/", json);

                    if (TrackerEventStorage.validate(event)) {
                        // The map is shared through the storage singleton, so the lookup, the
                        // create-if-missing put, and the add plus persist all run under its lock;
                        // the whole list for the endpoint key is persisted, not only the new
                        // event.
                        synchronized (eventStorage.events) {
                            String endpointKey = TrackerUtils.endpointKey(event.endpoint);
                            List<MRGSTrackerEvent> eventsToPersist = eventStorage.events.get(endpointKey);
                            if (eventsToPersist == null) {
                                eventsToPersist = new ArrayList<MRGSTrackerEvent>();
                                eventStorage.events.put(endpointKey, eventsToPersist);
                            }

                            eventsToPersist.add(event);
                            eventStorage.persist(eventsToPersist);
                        }
                    }
                } catch (Exception e) {
                    MRGSLog.vp("MRGSTracker trackUserProfile, failed: " + e);
                }

            }
        }
    }
}
