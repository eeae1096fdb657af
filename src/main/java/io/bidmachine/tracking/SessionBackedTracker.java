/*
 * Times events per tracking key in a session map shared through the SessionTracker, then reports
 * each finished event. eventStart records a TrackingCallback for an event type under this key;
 * eventFinish stamps its finish time, removes it, sends an analytics event through EventTracker
 * and pings the tracking or error URLs for the type. clearEvent and clear drop one pending event
 * or the whole key without reporting anything.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.explorestack.protobuf.Struct;

import animation.AnimationHost;
import io.bidmachine.AdsType;
import io.bidmachine.ErrorEventMessageSupplier;
import io.bidmachine.EventMessageSupplier;
import io.bidmachine.InitManager;
import io.bidmachine.TrackEventType;
import io.bidmachine.TrackingHelper;
import io.bidmachine.core.ErrorLogger;
import io.bidmachine.utils.AdError2;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SessionBackedTracker extends AbstractTracker {
    @NonNull
    private final SessionTracker sessionTracker;

    public SessionBackedTracker(Object key, SessionTracker sessionTracker2) {
        super(key);
        this.sessionTracker = sessionTracker2;
    }

    @Override
    public void clearEvent(@NonNull TrackEventType eventType) {
        // The session tracker is cast to AnimationHost to reach its sessions map, which maps
        // tracking keys to per-event maps; a missing key means no events are pending.
        AnimationHost tracker = (AnimationHost) this.sessionTracker;
        Object trackingKey = getTrackingKey();
        ConcurrentHashMap sessions = (ConcurrentHashMap) tracker.sessions;
        synchronized (sessions) {
            Map events = (Map) sessions.get(trackingKey);
            if (events != null) {
                events.remove(eventType);
            }
        }
    }

    public void clear() {
        ((ConcurrentHashMap) ((AnimationHost) this.sessionTracker).sessions).remove(getTrackingKey());
    }

    @Override
    public void eventStart(@NonNull TrackEventType type, @Nullable TrackingCallback callback) {
        AnimationHost tracker = (AnimationHost) this.sessionTracker;
        Object trackingKey = getTrackingKey();
        ConcurrentHashMap sessions = (ConcurrentHashMap) tracker.sessions;
        synchronized (sessions) {
            Map events = (Map) sessions.get(trackingKey);
            // The per-key EnumMap is created on the first start for that key.
            if (events == null) {
                events = new EnumMap<>(TrackEventType.class);
                sessions.put(trackingKey, events);
            }
            // A second start for the same type keeps the first callback, so the original start time
            // stands; a null callback gets a fresh TrackingCallback.
            if (!events.containsKey(type)) {
                events.put(type, callback == null ? new TrackingCallback() : callback);
            }
        }
    }

    @Override
    public void eventFinish(@NonNull TrackEventType eventType, @Nullable AdsType adType, @Nullable EventPayload payload, @Nullable AdError2 error) {
        AnimationHost tracker = (AnimationHost) this.sessionTracker;
        Object trackingKey = getTrackingKey();
        ConcurrentHashMap sessions = (ConcurrentHashMap) tracker.sessions;
        TrackingCallback callback;
        synchronized (sessions) {
            Map events = (Map) sessions.get(trackingKey);
            if (events != null && events.containsKey(eventType)) {
                callback = (TrackingCallback) events.get(eventType);
                if (callback != null) {
                    // Finish time is never earlier than start time, e.g. start 1000 with clock 990
                    // gives finish 1000.
                    callback.finishTime = Math.max(System.currentTimeMillis(), callback.startTime);
                }
                events.remove(eventType);
                // Removing the key after its last event finishes keeps empty maps out of the shared
                // sessions.
                if (events.isEmpty()) {
                    sessions.remove(getTrackingKey());
                }
            } else {
                callback = null;
            }
        }
        EventTracker eventTracker = (EventTracker) tracker.eventTracker;
        // Analytics go out for successes and trackable errors; an untrackable error skips this
        // block and also the error URLs below.
        if (error == null || error.trackable) {
            long startTime;
            long finishTime;
            if (callback != null) {
                startTime = callback.startTime;
                finishTime = callback.finishTime;
            } else {
                // A finish with no matching start has no callback, so both ends use the current
                // time and the duration is zero.
                finishTime = System.currentTimeMillis();
                startTime = finishTime;
            }
            String network;
            Double price;
            Struct customParams;
            if (payload != null) {
                network = payload.network;
                price = payload.price;
                Struct.Builder customParamsBuilder = payload.customParams;
                // The params are built here, so builder changes made after this call are not part
                // of the event.
                customParams = customParamsBuilder != null ? customParamsBuilder.build() : null;
            } else {
                network = null;
                price = null;
                customParams = null;
            }
            // The numeric action code both matches the configuration's action list and goes into
            // each tracking URL.
            int actionValue = eventType.getActionValue();
            // Falls back to the shared configuration when this source does not send the event itself
            if (!EventTracker.trySendEvent(getEventConfiguration(), actionValue, startTime, finishTime, adType, network, price, customParams, error)) {
                EventTracker.trySendEvent(eventTracker.configuration, actionValue, startTime, finishTime, adType, network, price, customParams, error);
            }
        }
        if (error != null) {
            // Error path: every Error URL is pinged with the error code, each request getting an
            // InitManager built from the TrackingError URLs and callback.
            ArrayList errorUrls = TrackingHelper.getUrls(this, TrackEventType.Error);
            ArrayList trackingErrorUrls = TrackingHelper.getUrls(this, TrackEventType.TrackingError);
            int actionValue = eventType.getActionValue();
            // Nothing is pinged when no Error URLs exist or the error is not trackable.
            if (errorUrls != null && error.trackable) {
                ErrorLogger.log(new ErrorEventMessageSupplier(actionValue, error, 0));
                for (Object url : errorUrls) {
                    TrackingHelper.send(TrackingHelper.buildUrl((String) url, callback, actionValue, error.code, null),
                            new InitManager(trackingErrorUrls, callback));
                }
            }
        } else {
            // Success path: the event type's own URLs are pinged with code -1 and the payload,
            // each with an AnimationHost built from the TrackingError URLs.
            ArrayList urls = TrackingHelper.getUrls(this, eventType);
            ArrayList trackingErrorUrls = TrackingHelper.getUrls(this, TrackEventType.TrackingError);
            if (urls != null) {
                ErrorLogger.log(new EventMessageSupplier(eventType, 0));
                for (Object url : urls) {
                    TrackingHelper.send(TrackingHelper.buildUrl((String) url, callback, eventType.getActionValue(), -1, payload),
                            new AnimationHost(trackingErrorUrls, callback, eventType, 3));
                }
            }
        }
    }

}
