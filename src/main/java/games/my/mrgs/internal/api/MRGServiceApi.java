/*
 * The REST calls of the MRGS service: each builds its JSON request and queues it on the
 * TransferManager (MRGServiceApiImpl). The send loop delivers the replies to the transfer listener.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.metrics.MetricEvent;

import java.util.List;

import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface MRGServiceApi {

    /**
     * Asks for the project config; the reply reaches the listeners of the "config" action.
     */
    void config(boolean mobTrackingEnabled);

    void customPurchaseEvent(@NonNull MRGSRevenue revenue,
                             @NonNull String userId,
                             @NonNull String deviceId,
                             @NonNull String country,
                             @Nullable String idfa,
                             @Nullable String idfv,
                             @Nullable String appsflyerId);

    /**
     * Sends a batch of events to the endpoint named by eventType.
     */
    void events(@NonNull String eventType, @NonNull List<JSONObject> events);

    void historyPurchaseEvent(@NonNull InAppHistoryPurchase purchase,
                              @NonNull String userId,
                              @NonNull String deviceId,
                              @NonNull String country,
                              @Nullable String idfa,
                              @Nullable String idfv,
                              @Nullable String appsflyerId);

    void metrics(@NonNull List<MetricEvent> metricEvents);
}
