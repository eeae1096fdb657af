/*
 * Receives the OpenUDID for a batch of stored metric events, adds it to each event as deviceId and
 * hands the batch on. The events keep the eventTime they were stored with.
 */
package games.my.mrgs.metrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

final class MetricsFlushCallback implements MRGSDevice.CallbackOpenUDID {
    private final List<MetricEvent> events;
    private final Consumer<List<MetricEvent>> onFlush;

    MetricsFlushCallback(@NonNull List<MetricEvent> events, @NonNull Consumer<List<MetricEvent>> onFlush) {
        this.events = events;
        this.onFlush = onFlush;
    }

    @Override
    public void result(@Nullable String openUDID) {
        if (openUDID != null) {
            for (MetricEvent event : events) {
                event.params.put("deviceId", openUDID);
            }
        }
        onFlush.accept(events);
    }
}
