/*
 * Queues one metric event for sending once device and user identifiers are attached. run asks
 * MRGSDevice for the OpenUDID, DeviceInfoCallback builds the enriched event, and the anonymous
 * Consumer appends it to the "events" JSON array in the mrgs_metric_event_storage preferences. It
 * then asks MetricsManager whether a send is due. The append locks the same EventStorage as
 * MetricsManager.sendPendingEvents, so it cannot interleave with that method's read-and-clear.
 */
package games.my.mrgs.metrics;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.utils.optional.Consumer;

import org.json.JSONArray;
import org.json.JSONException;

public final class AddEventTask implements Runnable {

    public final MetricsManager manager;
    public final MetricEvent event;

    public AddEventTask(MetricsManager manager, MetricEvent event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public final void run() {
        MRGSDevice.getInstance().getOpenUDID(new DeviceInfoCallback(event, new Consumer() {
            @Override
            public final void accept(Object promotionBanner) {
                MetricEvent event = (MetricEvent) promotionBanner;
                EventStorage storage = manager.storage;
                synchronized (storage) {
                    String data = storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).getString("events", "[]");
                    JSONArray events;
                    try {
                        // Stored text that does not parse is replaced by an empty array, so after
                        // this write only the new event remains.
                        events = new JSONArray(data);
                    } catch (JSONException e) {
                        events = new JSONArray();
                    }
                    try {
                        events.put(event.toJson());
                        // The count is written beside the array so sendIfNeeded can check it
                        // without parsing the JSON.
                        storage.context.getSharedPreferences("mrgs_metric_event_storage", 0).edit()
                                .putString("events", events.toString())
                                .putInt("count", events.length())
                                .apply();

                    } catch (JSONException e) {
                        MRGSLog.vp("MRGSMetrics addEvent failed, cause: " + e);
                    }
                }

                // Runs after the lock is released and even when toJson failed, so a failed append
                // can still trigger a send of older events.
                AddEventTask.this.manager.sendIfNeeded();
            }
        }));
    }
}
