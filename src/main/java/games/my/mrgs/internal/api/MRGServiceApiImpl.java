/*
 * Turns config, event, metric and purchase data into JSON POST requests aimed at endpoints that
 * MRGSHost builds for this app id, and hands them to TransferManager. Event and metric batches go
 * through addRequestFirst, while config and purchase requests go through addRequestToBuffer.
 * Purchase, event and metric requests are marked persistent and config is not. Where building the
 * JSON fails, the error is logged or printed and nothing is queued.
 */
package games.my.mrgs.internal.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSRevenue;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.internal.MRGSHost;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.payautotracker.InAppHistoryPurchase;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MRGServiceApiImpl implements MRGServiceApi {
    final String appId;
    final MRGSHost host;

    public MRGServiceApiImpl(@NonNull String appId, @NonNull MRGSHost host) {
        this.appId = appId;
        this.host = host;
    }

    @Override
    public void config(boolean mobTrackingEnabled) {
        // The payload is built inside the device id callback, so the request is queued only when
        // getOpenUDID calls back with the id. Any exception inside is logged, not thrown.
        MRGSDevice.getInstance().getOpenUDID(deviceId -> {
            try {
                final JSONObject data = new JSONObject();
                data.put("deviceId", deviceId);
                // The flag is sent as 1 or 0, not as a JSON boolean.
                data.put("mobTrackingEnabled", mobTrackingEnabled ? 1 : 0);
                data.put("appBuild", MRGSApplication.getInstance().getApplicationBuild());
                data.put("appVersion", MRGSApplication.getInstance().getApplicationVersion());
                data.put("libVersion", "6.23.0:11417");
                // putOpt leaves userId out when the current user id is null, instead of writing a
                // null value.
                data.putOpt("userId", MRGSUsers.getInstance().getCurrentUserId());
                TransferManager.addRequestToBuffer(
                        new HttpRequest.Builder()
                                .url(host.getConfig(appId))
                                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                                .build()
                );
            } catch (Exception e) {
                MRGSLog.error("MRGServiceApi#config, exception: " + e);
            }
        });
    }

    @Override
    public void customPurchaseEvent(@NonNull MRGSRevenue revenue,
                                    @NonNull String userId,
                                    @NonNull String deviceId,
                                    @NonNull String country,
                                    @Nullable String idfa,
                                    @Nullable String idfv,
                                    @Nullable String appsflyerId) {
        try {
            final JSONObject data = new JSONObject();
            data.put("transactionId", revenue.getTransactionId());
            // Optional identifiers are added only when not empty, so both null and "" leave the
            // key out.
            if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                data.put("appsflyerId", appsflyerId);
            }

            final JSONObject product = new JSONObject();
            product.put("sku", revenue.getProductId());
            product.put("price", revenue.getPrice());
            product.put("currency", revenue.getPriceCurrency());
            product.put("title", revenue.getTitle());
            product.put("description", revenue.getDescription());
            data.put("productParams", product);

            final JSONObject device = new JSONObject();
            device.put("deviceId", deviceId);
            device.put("country", country);
            if (MRGSStringUtils.isNotEmpty(idfa)) {
                device.put("idfa", idfa);
            }
            if (MRGSStringUtils.isNotEmpty(idfv)) {
                device.put("idfv", idfv);
            }
            data.put("device", device);

            // The user object is sent only when userId is not empty, even though the parameter is
            // marked non-null.
            if (MRGSStringUtils.isNotEmpty(userId)) {
                final JSONObject user = new JSONObject();
                user.put("userId", userId);
                data.put("user", user);
            }

            final HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url(host.paymentsNotify(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                    .persistent(true);

            TransferManager.addRequestToBuffer(builder.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void events(@NonNull String eventType, @NonNull List<JSONObject> events) {
        final JSONArray data = new JSONArray();
        for (JSONObject event : events) {
            // Null entries are skipped; if none remain, the empty batch is logged as an error and
            // no request is made.
            if (event != null) {
                data.put(event);
            }
        }
        if (data.length() == 0) {
            MRGSLog.error("MRGServiceApi#customLogs, wasn't sent, because events size is 0: ");
            return;
        }

        final HttpRequest.Builder builder = new HttpRequest.Builder();
        builder.url(host.makeEndpoint(appId, eventType))
                .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                .persistent(true);

        TransferManager.addRequestFirst(builder.build());
    }

    @Override
    public void historyPurchaseEvent(@NonNull InAppHistoryPurchase purchase,
                                     @NonNull String userId,
                                     @NonNull String deviceId,
                                     @NonNull String country,
                                     @Nullable String idfa,
                                     @Nullable String idfv,
                                     @Nullable String appsflyerId) {
        try {
            final JSONObject data = new JSONObject();
            if (MRGSStringUtils.isNotEmpty(appsflyerId)) {
                data.put("appsflyerId", appsflyerId);
            }

            final JSONArray products = new JSONArray();
            // Only the SKUs are sent, one object per product id, in an array, unlike the single
            // productParams object in customPurchaseEvent.
            for (String productId : purchase.getProductIds()) {
                products.put(new JSONObject().put("sku", productId));
            }
            data.put("productParams", products);

            final JSONObject device = new JSONObject();
            device.put("deviceId", deviceId);
            device.put("country", country);
            if (MRGSStringUtils.isNotEmpty(idfa)) {
                device.put("idfa", idfa);
            }
            if (MRGSStringUtils.isNotEmpty(idfv)) {
                device.put("idfv", idfv);
            }
            data.put("device", device);

            final JSONObject receipt = new JSONObject();
            receipt.put("signature", purchase.getSignature());
            receipt.put("data", purchase.getOriginalJson());
            // The receipt is stored as a JSON string that holds the signature and the original
            // purchase JSON, not as a nested object.
            data.put("transactionReceipt", receipt.toString());
            // isSubscription is true only when the purchase type equals "subs" exactly.
            data.put("isSubscription", purchase.getPurchaseType().equals("subs"));
            data.put("developerPayload", purchase.getDeveloperPayload());

            // Unlike customPurchaseEvent, the user object is always sent here, even for an empty
            // userId.
            final JSONObject user = new JSONObject();
            user.put("userId", userId);
            data.put("user", user);
            // The purchase time is divided by 1000 with integer division, so 12345 gives 12.
            data.put("createTime", purchase.getPurchaseTime() / 1000L);

            final HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url(host.paymentsGoogle(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                    .persistent(true);

            TransferManager.addRequestToBuffer(builder.build());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void metrics(@NonNull List<MetricEvent> metricEvents) {
        final JSONArray data = new JSONArray();
        // A metric whose toJson fails is logged and skipped, and the rest are still sent in one
        // batch.
        for (MetricEvent metric : metricEvents) {
            try {
                data.put(metric.toJson());
            } catch (JSONException e) {
                MRGSLog.error("MRGServiceApi#metrics, exception: " + e);
            }
        }
        // Nothing is queued when the list was empty or every metric failed.
        if (data.length() > 0) {
            final HttpRequest.Builder builder = new HttpRequest.Builder();
            builder.url(host.getMetrics(appId))
                    .post(HttpRequest.Body.create(MediaType.APPLICATION_JSON, data.toString()))
                    .persistent(true);

            TransferManager.addRequestFirst(builder.build());
        } else {
            MRGSLog.error("MRGServiceApi#metrics, wasn't sent, because events size is 0: ");
        }
    }
}
