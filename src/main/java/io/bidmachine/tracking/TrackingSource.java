/*
 * Contract for an object whose ad events are timed and reported: events are started and finished
 * by type, grouped under a fixed tracking key, and sent using an optional event configuration and
 * per-type tracking URLs, with clearEvent dropping a pending event unreported.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.AdsType;
import io.bidmachine.TrackEventType;
import io.bidmachine.protobuf.AdExtension;
import io.bidmachine.utils.AdError2;

import java.util.List;

public interface TrackingSource {
    void clearEvent(@NonNull TrackEventType eventType);

    void eventFinish(@NonNull TrackEventType eventType, @Nullable AdsType adType, @Nullable EventPayload payload, @Nullable AdError2 error);

    void eventStart(@NonNull TrackEventType eventType);

    void eventStart(@NonNull TrackEventType eventType, @Nullable TrackingCallback callback);

    @Nullable
    AdExtension.EventConfiguration getEventConfiguration();

    @NonNull
    Object getTrackingKey();

    @Nullable
    List<String> getTrackingUrls(@NonNull TrackEventType eventType);
}
