/*
 * Base tracking source that holds the tracking key fixed at construction and returns it unchanged.
 */
package io.bidmachine.tracking;

import androidx.annotation.NonNull;

public abstract class AbstractTracker implements TrackingSource {

    @NonNull
    private final Object trackingKey;

    public AbstractTracker(@NonNull Object trackingKey) {
        this.trackingKey = trackingKey;
    }

    @NonNull
    @Override
    public Object getTrackingKey() {
        return trackingKey;
    }

}
