/*
 * Stand-in for Google Play Billing's client (the library is not served here), v4 API: only the
 * members the code calls. It connects at once; its catalogue is what was given to addProduct, and
 * the products of the file that the setting billing.products names (one JSON object a line); the
 * product query answers the asked ids it holds. No payment can be made here: a purchase flow
 * answers with the purchase pending (unpaid), which a purchase query then returns as pending; a
 * consume finds nothing owned. Listeners are called back on the main thread, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    /** The store's catalogue, by product id; each product is of the type it was added as. */
    private static final Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
    /** Purchases made here, all unpaid. */
    private static final List<Purchase> purchases = Collections.synchronizedList(new ArrayList<>());

    static {
        String products = System.getProperty("billing.products");
        try {
            if (products != null)
                for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(products)))
                    if (!line.trim().isEmpty())
                        addProduct(line);
        } catch (java.io.IOException | JSONException e) {
            throw new IllegalArgumentException("billing.products: " + e, e);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Puts a product in the catalogue: a JSON object as the store gives it (productId, type, price, ...). */
    public static void addProduct(String json) throws JSONException {
        SkuDetails details = new SkuDetails(json);
        catalogue.put(details.getSku(), details);
    }

    /** Empties the catalogue and forgets the purchases. */
    public static void reset() {
        catalogue.clear();
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        return result(FeatureType.SUBSCRIPTIONS.equals(feature) ? BillingResponseCode.OK
                : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            SkuDetails details = catalogue.get(sku);
            if (details != null && details.getType().equals(params.getSkuType()))
                found.add(details);
        }
        main.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    /** Shows the purchase; the payment is not made, so the purchase comes back pending. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        SkuDetails details = params.getSkuDetails();
        Purchase purchase;
        try {
            purchase = new Purchase(new JSONObject()
                    .put("orderId", "GPA.0000-" + (purchases.size() + 1))
                    .put("packageName", activity.getPackageName())
                    .put("productId", details.getSku())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 4)
                    .put("purchaseToken", "pending-token-" + (purchases.size() + 1))
                    .put("type", details.getType())
                    .toString(), "");
        } catch (JSONException e) {
            return result(BillingResponseCode.ERROR, e.toString());
        }
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), List.of(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    /** Nothing paid is owned, so there is nothing to consume. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        main.post(() -> listener.onConsumeResponse(
                result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned."), params.getPurchaseToken()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (purchases) {
            for (Purchase purchase : purchases)
                if (purchase.getType().equals(skuType))
                    found.add(purchase);
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), found));
    }
}
