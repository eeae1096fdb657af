/*
 * Bridges string commands from process to Google Play Billing calls, and reports each outcome
 * later as a JSON string passed to PlatformExtension.nativeResponse under an event name such as
 * iap_purchase or iap_restore_payments. Each billing call is wrapped in a Runnable and sent
 * through executeServiceRequest. That method runs it at once when connected; otherwise it parks it
 * as the single pending request and starts a connection, and onBillingSetupFinished runs it later.
 * Incoming purchases are checked against the key given to iap_init and sorted into maps of
 * confirmed and pending purchases, which onPurchasesUpdated reports either as the result of the
 * active purchase or as restored. Confirm calls look a purchase up again by its original JSON and
 * signature before consuming it or marking it handled.
 */
package com.jalsatix;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.DRATATIA.Log;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IAPPlatformExtension is a handler that process iap service requests
 */

public class IAPPlatformExtension extends PlatformExtension
        implements PurchasesUpdatedListener,
                   BillingClientStateListener {
    private final static String TAG = "IAP";
    /**
     * Algorithms used by verify and generatePublicKey; the key from iap_init is parsed as a
     * Base64, X.509-encoded RSA public key.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
    private static final String KEY_FACTORY_ALGORITHM = "RSA";

    /**
     * Set in onActivityCreated and used to build every BillingClient and to report exceptions
     * through onError, so most handlers assume it is non-null.
     */
    private Activity m_activity;
    /**
     * Replaced each time restartConnection runs and nulled in onActivityDestroyed;
     * executeServiceRequest and onBillingSetupFinished treat null as a destroyed helper.
     */
    private BillingClient m_client;
    /**
     * Key set by iap_init; while it is null or empty, verifyPurchase rejects every purchase, so no
     * PURCHASED purchase reaches m_purchase_map.
     */
    private String m_public_key;
    /**
     * True only between an OK setup result and a disconnect or destroy; it decides whether
     * executeServiceRequest runs a request now or queues it.
     */
    private boolean m_is_service_connected;
    /**
     * SKU of the purchase flow last launched; it is cleared once onPurchasesUpdated reports it as
     * purchased, pending or failed, so only one flow result is tracked at a time.
     */
    private String m_active_purchase_sku;
    /**
     * Set by restartConnection and cleared by onBillingSetupFinished, so executeServiceRequest
     * does not start a second connection while one is under way.
     */
    private boolean m_service_connect_started = false;

    // number of reconnect attempts made since the last successful setup
    private int m_connect_retry_cnt = 0;

    /**
     * Verified purchases not yet confirmed, keyed by purchase token; the map is rebuilt from
     * scratch after each successful purchases query.
     */
    private final Map<String, Purchase> m_purchase_map = new HashMap<>();
    /**
     * Details from earlier product queries, keyed by SKU; initiatePurchaseFlow reads the details
     * for its SKU from here.
     */
    private final Map<String, SkuDetails> m_products_map = new HashMap<>();
    /**
     * Tokens sent for consumption or confirmed as subscriptions; they are kept for the object's
     * lifetime, so handlePurchase and on_consume_purchase skip them on later updates.
     */
    private final Set<String> m_tokens_to_be_consumed = new HashSet<>();
    /**
     * PENDING purchases keyed by SKU, so a later pending purchase for the same SKU replaces the
     * earlier one.
     */
    private final Map<String, Purchase> m_pending_purchases = new HashMap<>();

    /**
     * One slot for a request waiting on a connection; a new request made while disconnected
     * overwrites it, so only the latest queued request runs.
     */
    private Runnable m_pending_request = null;

    /**
     * Builds one JSON object per SkuDetails; a JSONException on a field is only logged, and the
     * partly filled object is still added.
     */
    private JSONArray buildProductsJson(List<SkuDetails> details) {
        JSONArray list = new JSONArray();
        for (SkuDetails d : details) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("product_id", d.getSku());

                obj.put("localized_price", d.getPrice());
                obj.put("localized_name", d.getTitle());
                obj.put("localized_descr", d.getDescription());
                obj.put("currency_code", d.getPriceCurrencyCode());
                // Micros are millionths of the currency unit, so 1990000 micros gives a price of
                // 1.99.
                double priceValue = d.getPriceAmountMicros() / 1000000.0;
                obj.put("price", priceValue);
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
            list.put(obj);
        }

        return list;
    }

    /**
     * Synchronized so that the connected flag, the pending slot and the connect-started flag
     * change together with onBillingSetupFinished. When connected, the runnable runs on the
     * calling thread; otherwise it becomes the pending request.
     */
    private synchronized void executeServiceRequest(Runnable runnable) {
        if (m_client == null) {
            Log.i(TAG, "executeServiceRequest destroyed");
            return;
        }

        if (m_is_service_connected) {
            runnable.run();
        } else {
            if (m_pending_request != null) {
                Log.i(TAG, "replace pending request");
            }
            m_pending_request = runnable;
            // restartConnection sets m_service_connect_started, so repeated calls before setup
            // finishes only swap the pending request.
            if (!m_service_connect_started)
                restartConnection();
        }
    }

    /**
     * Matches a transaction built by getTransaction against stored purchases by exact ticket
     * (original JSON) and signature. It returns null when either field differs or when the
     * purchase has left m_purchase_map, as after an OK consume.
     */
    private Purchase findPurchase(JSONObject transaction) {
        Collection<Purchase> purchases = m_purchase_map.values();
        for (Purchase purchase : purchases) {
            String ticket = transaction.optString("ticket", "");
            String sgn = transaction.optString("signature", "");
            if (ticket.equals(purchase.getOriginalJson()) && sgn.equals(purchase.getSignature())) {
                return purchase;
            }
        }

        return null;
    }

    /**
     * Serialises a purchase as the transaction handed to native code; at is the purchase time in
     * seconds (12345 ms becomes 12), and ticket and signature are the fields findPurchase later
     * matches on.
     */
    private String getTransaction(Purchase purchase) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("product_id", getPurchaseProductId(purchase));
        obj.put("id", purchase.getOrderId());
        obj.put("at", purchase.getPurchaseTime()/1000);
        obj.put("ticket", purchase.getOriginalJson());
        obj.put("signature", purchase.getSignature());
        return obj.toString();
    }

    /**
     * A purchase may cover several SKUs, so each is handled separately; m_purchase_map, keyed by
     * token, holds it once, while m_pending_purchases gets one entry per SKU.
     */
    private void handlePurchase(Purchase purchase) {
        List<String> skus = purchase.getSkus();
        for (String sku : skus) {
            handlePurchase(purchase, sku);
        }
    }

    /**
     * Runs as the queued request after an OK setup and sends the success status under iap_init.
     */
    private void onBillingClientSetupFinished() {
        Log.d(TAG, "Setup successful. Querying inventory.");
        PlatformExtension.nativeResponse("iap_init", "{\"status\":\"success\"}");
    }

    /**
     * Empty hook called after every product query response, before the response is sent.
     */
    public void on_query_products_complete() {
    }

    /** Called when consumption of a purchase has finished. */
    private void onConsumeFinished(BillingResult result, final Purchase purchase) {
        try {
            int responseCode = result.getResponseCode();
            Log.d(TAG, "Consumption finished. Purchase : " + purchase +
                    ", result: " + responseCode);
            String pt = purchase.getPurchaseToken();

            if (responseCode == BillingClient.BillingResponseCode.OK) {
                m_purchase_map.remove(pt);
            }

            String product_id = getPurchaseProductId(purchase);

            JSONObject rc = new JSONObject();
            rc.put("product_id", product_id);
            rc.put("token", pt);

            putResult(rc, result);
            PlatformExtension.nativeResponse("iap_confirm_transaction", rc.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
        }
    }

    // Called when the purchases query is complete
    private void onQueryPurchasesFinished(BillingResult result, List<Purchase> purchases) {
        // Have we been disposed of in the meantime? If so, quit.
        final int resultCode = result.getResponseCode();
        // A failed query returns before anything is cleared, so the previous purchase maps stay
        // available to the confirm calls.
        if (m_client == null || resultCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + resultCode
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query purchases was successful.");

        // Both maps are cleared before rebuilding, so purchases the store no longer returns
        // disappear; onPurchasesUpdated then reports what remains.
        m_purchase_map.clear();
        m_pending_purchases.clear();

        if (purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }

        onPurchasesUpdated();
    }

    /**
     * Merges queried details into m_products_map, overwriting entries for the same SKU and never
     * removing old ones; products is added only on OK with a non-null list, while result is always
     * present.
     */
    private void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        try {
            JSONObject rc = new JSONObject();
            final int responseCode = result.getResponseCode();
            putResult(rc, result);

            if (responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                rc.put("products", buildProductsJson(skuDetailsList));

                for (SkuDetails details : skuDetailsList) {
                    m_products_map.put(details.getSku(), details);
                }
            }

            on_query_products_complete();
            PlatformExtension.nativeResponse("iap_get_products_info", rc.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
        }
    }

    /**
     * Overload for a bare response code, used where no BillingResult exists, as for a failed flow
     * launch; unlike the other overload it adds no message.
     */
    private void putResult(JSONObject rc, int responseCode) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("code", responseCode);
        result.put("success", (responseCode == BillingClient.BillingResponseCode.OK));
        rc.put("result", result);
    }

    /**
     * A fresh request is created for each query, so phase and result fields never carry over from
     * an earlier one.
     */
    private void queryPurchases() {
        QueryPurchasesRequest req = new QueryPurchasesRequest();
        executeServiceRequest(req);
    }

    /**
     * A malformed key spec becomes IllegalArgumentException, which verifyPurchase catches along
     * with any decode failure and turns into a failed verification.
     */
    public PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        }
    }

    public Activity getActivity() { return m_activity; }

    /**
     * Only the first SKU is used, so a multi-SKU purchase is reported and matched under that one
     * id; an empty SKU list makes get(0) throw.
     */
    public String getPurchaseProductId(Purchase purchase) {
        return purchase.getSkus().get(0);
    }

    /**
     * Synchronized read of the details cache; it gives null for a SKU no product query has
     * returned.
     */
    public synchronized SkuDetails getSkuDetails(String sku) { return m_products_map.get(sku); }

    /**
     * Returns false when the JSON cannot be parsed or matches no stored purchase; otherwise
     * on_consume_subscription marks the token handled and replies at once, without any billing
     * call.
     */
    public boolean iap_confirm_subscription(final String data) {
        try {
            JSONObject json = new JSONObject(data);
            Purchase purchase = findPurchase(json);
            if (purchase == null) {
                Log.i(TAG, "Unknown purchase");
                return false;
            } else {
                on_consume_subscription(purchase, json);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
            return false;
        }

        return true;
    }

    /**
     * Same lookup as iap_confirm_subscription, but a match is consumed through the billing client,
     * and the iap_confirm_transaction reply comes later from onConsumeFinished.
     */
    public boolean iap_confirm_transaction(final String data) {
        try {
            JSONObject json = new JSONObject(data);
            Purchase purchase = findPurchase(json);
            if (purchase == null) {
                Log.i(TAG, "Unknown purchase");
                return false;
            } else {
                on_consume_purchase(purchase, json);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
            return false;
        }

        return true;
    }

    /**
     * Expects a JSON array of product ids, such as ["a","b"]; data that is not a JSON array fails
     * the whole call, and nothing is queried.
     */
    public boolean iap_get_items_info(String data) {
        try {
            JSONArray ids = new JSONArray(data);
            List<String> list = new ArrayList<>();
            for (int i = 0, c = ids.length(); i < c; ++i) {
                list.add(ids.getString(i));
            }

            on_query_products(BillingClient.SkuType.INAPP, list);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
            return false;
        }
    }

    /**
     * Same as iap_get_items_info but for subscription products; both replies use the
     * iap_get_products_info event.
     */
    public boolean iap_get_subscriptions_info(String data) {
        try {
            JSONArray ids = new JSONArray(data);
            List<String> list = new ArrayList<>();
            for (int i = 0, c = ids.length(); i < c; ++i) {
                list.add(ids.getString(i));
            }

            on_query_products(BillingClient.SkuType.SUBS, list);
            return true;
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
            return false;
        }
    }

    /**
     * The key is stored before the connection check, so purchases handled after setup can be
     * verified. It returns true only when already connected; otherwise it queues the setup
     * notification and returns false, and the success event comes separately under iap_init.
     */
    public synchronized boolean iap_init(String public_key) {
        m_public_key = public_key;
        if (m_is_service_connected) return true;

        Log.d(TAG, "Starting setup.");
        executeServiceRequest(new Runnable() {
            public void run() {
                onBillingClientSetupFinished();
            }
        });

        return false;
    }

    /**
     * Accepts a JSON object with product_id and an optional type, which defaults to in-app. If
     * data is not a JSON object, the raw string is used as the product id. The result arrives
     * later under iap_purchase.
     */
    public boolean iap_purchase(String data) {
        try {
            String product_id;
            String product_type = BillingClient.SkuType.INAPP;
            try {
                JSONObject json = new JSONObject(data);
                product_id = json.optString("product_id");
                if (product_id == null) {
                    Log.e(TAG, "need product_id");
                    return false;
                }

                product_type = json.optString("type", BillingClient.SkuType.INAPP);
            }
            catch (JSONException e) {
                // product that does not satisfy json format, supposed to be old call
                // backward compatibility support - treat data as product_id
                Log.w(TAG, "data is not json object, upgrade integration error: " + e.toString());
                product_id = data;
            }

            initiatePurchaseFlow(product_id, product_type);
            return true;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
            return false;
        }
    }

    /**
     * Always returns true; each restored purchase is sent under iap_restore_payments after both
     * queries finish.
     */
    public boolean iap_restore_payments() {
        queryPurchases();
        return true;
    }

    /**
     * The active SKU is set inside the runnable, only when the flow launches, so a request
     * overwritten in the pending slot never becomes active. A non-OK launch is reported at once as
     * failed; success is matched later in onPurchasesUpdated against m_active_purchase_sku.
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType) {
        executeServiceRequest(new Runnable() {
            public void run() {
                m_active_purchase_sku = skuId;
                Log.d(TAG, "Launching in-app purchase flow.\n skuId:" + skuId + "\n billingType:" + billingType);
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails(skuId)).build();
                BillingResult result = m_client.launchBillingFlow(m_activity, purchaseParams);
                int responseCode = result.getResponseCode();
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    on_iap_purchase_finished(skuId, responseCode, null);
                }
            }
        });
    }

    /**
     * Synchronized read of the connection flag, which process uses to answer ready or pending.
     */
    public synchronized boolean is_setup_done() {
        return m_is_service_connected;
    }

    // Checks support for subscriptions.
    public boolean is_subscriptions_supported() {
        // Queried anew on each call; any non-OK code, a disconnected service included, counts as
        // unsupported and is logged.
        BillingResult result = m_client.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = result.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Queues the setup notification right after building the first client. Nothing is connected
     * yet, so executeServiceRequest calls restartConnection, which ends this client and connects a
     * new one.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;

        m_client = BillingClient.newBuilder(m_activity).setListener(this).enablePendingPurchases().build();

        executeServiceRequest(new Runnable() {
            public void run() {
                onBillingClientSetupFinished();
            }
        });
    }

    /**
     * Drops any queued request and resets the flags so a later setup starts fresh; the client is
     * ended and nulled only when it reports ready, after which executeServiceRequest ignores new
     * requests.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "Destroying the helper.");
        m_pending_request = null;
        m_is_service_connected = false;
        synchronized (this) {
            m_service_connect_started = false;
        }

        if (m_client != null && m_client.isReady()) {
            m_client.endConnection();
            m_client = null;
        }
    }

    /**
     * Only clears the connected flag and notifies native code without reconnecting; the next
     * executeServiceRequest call queues its request and restarts the connection.
     */
    @Override
    synchronized public void onBillingServiceDisconnected() {
        Log.i(TAG, "onBillingServiceDisconnected");

        m_is_service_connected = false;

        // notify upper logic that client is not ready
        PlatformExtension.nativeResponse("iap_init", "{\"disconnected\":true}");
    }


    // Called when setup of the billing client is completed
    @Override
    synchronized public void onBillingSetupFinished(BillingResult result) {
        // The started flag is read and cleared first, so the retry below can mark a new attempt
        // and a later executeServiceRequest may start one.
        boolean was_connection_issued = m_service_connect_started;
        m_service_connect_started = false;

        final int responseCode = result.getResponseCode();
        Log.i(TAG, "Setup finished. Response code: " + responseCode);

        if (m_client != null) {
            Log.i(TAG, "isReady: " + m_client.isReady());
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                // The pending request runs here, inside the setup callback with this object's lock
                // held, and the slot is cleared afterwards so it runs only once.
                m_is_service_connected = true;
                m_connect_retry_cnt = 0;
                if (m_pending_request != null) {
                    m_pending_request.run();
                }
                m_pending_request = null;
            } else if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                // billing is unavailable, no reconnect is attempted
            } else {
                // service is disconnected with unknown error
                m_is_service_connected = false;

                // Retries only when no attempt was flagged as started, and at most four times: the
                // counter is pre-incremented, so 1 to 4 pass and the fifth failure stops. An OK
                // setup resets it to 0.
                if (!was_connection_issued && ++m_connect_retry_cnt < 5) {
                    restartConnection();
                }
            }
        } else {
            Log.i(TAG, "client destroyed");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        try {
            final int resultCode = result.getResponseCode();
            Log.d(TAG, "onPurchasesUpdated: " + resultCode + " " + result.getDebugMessage() + " purchases: " + (purchases == null ? "null" : "yes"));

            // OK with a list records and reports those purchases; OK with a null list falls back
            // to a full purchases query.
            if (resultCode == BillingClient.BillingResponseCode.OK) {
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                    onPurchasesUpdated();
                } else {
                    queryPurchases();
                }
            } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
            } else {
                Log.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + resultCode);
            }

            // Any non-OK code, user cancellation included, reports the active SKU as failed with
            // that code and clears it.
            if(resultCode != BillingClient.BillingResponseCode.OK) {
                if (m_active_purchase_sku != null) {
                    Log.d(TAG, "report failed purchase");
                    on_iap_purchase_finished(m_active_purchase_sku, resultCode, null);
                    m_active_purchase_sku = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            m_activity.onError(e);
        }
    }

    /**
     * The token is marked before the async consume is queued, so a second confirm for the same
     * purchase returns early, and handlePurchase drops that token on later store updates.
     */
    public void on_consume_purchase(final Purchase purchase, JSONObject json) {
        String pt = purchase.getPurchaseToken();
        String product_id = getPurchaseProductId(purchase);

        if (m_tokens_to_be_consumed.contains(pt)) {
            Log.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }

        m_tokens_to_be_consumed.add(pt);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                onConsumeFinished(result, purchase);
            }
        };

        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(pt).build();

        executeServiceRequest(new Runnable() {
            public void run() {
                m_client.consumeAsync(consumeParams, onConsumeListener);
            }
        });
    }

    /**
     * Subscriptions are not consumed; the purchase is only marked handled locally and removed from
     * m_purchase_map, and the reply carries no result object.
     */
    public void on_consume_subscription(final Purchase purchase, JSONObject json) {
        String pt = purchase.getPurchaseToken();
        String product_id = getPurchaseProductId(purchase);

        JSONObject rc = new JSONObject();
        try {
            rc.put("product_id", product_id);
            rc.put("token", pt);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        if (pt != null) {
            m_tokens_to_be_consumed.add(pt);
            m_purchase_map.remove(pt);
        }

        PlatformExtension.nativeResponse("iap_confirm_subscription", rc.toString());
    }

    /**
     * The state is purchased only for code 0 (OK); transaction is attached only when a purchase is
     * given, so a failure carries just product_id, result and state.
     */
    public void on_iap_purchase_finished(String skuId, int responseCode, final Purchase purchase) {
        try {
            JSONObject rc = new JSONObject();
            rc.put("product_id", skuId);
            putResult(rc, responseCode);

            rc.put("state", responseCode == BillingClient.BillingResponseCode.OK ? "purchased" : "failed");

            if (purchase != null) {
                rc.put("transaction", getTransaction(purchase));
            }

            PlatformExtension.nativeResponse("iap_purchase", rc.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Sends a delayed state with no result or transaction; since m_active_purchase_sku is cleared
     * by then, a later PURCHASED update for it is reported as restored.
     */
    public void on_iap_purchase_pending(final Purchase purchase) {
        try {
            JSONObject rc = new JSONObject();
            rc.put("product_id", getPurchaseProductId(purchase));
            // put information that this purchase is delayed
            rc.put("state", "delayed");
            PlatformExtension.nativeResponse("iap_purchase", rc.toString());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    /** Query info about products */
    public void on_query_products(String billingType, List<String> skus) {
        // Each call builds its own request, with its own retry budget.
        ProductsRequest request = new ProductsRequest(billingType, skus);
        executeServiceRequest(request);
    }


    /**
     * Dispatches by action name; most actions answer pending because the real result arrives later
     * as an event, and unknown actions return null.
     */
    @Override
    public String process(Activity activity, String action, String data) {
        if (action.equals("iap_init")) {
            if (iap_init(data)) {
                // iap_init returns true only when already connected, so this answers ready unless
                // the flag changed in between.
                return is_setup_done() ? "ready" : "pending";
            }

            return "failed";
        }

        else if(action.equals("iap_get_products_info")) {
            if (iap_get_items_info(data)) return "pending";
            return "failed";
        }

        else if(action.equals("iap_get_subscriptions_info")) {
            if (iap_get_subscriptions_info(data)) return "pending";
            return "failed";
        }

        else if(action.equals("iap_purchase")) {
            if (iap_purchase(data)) return "pending";
            return "failed";
        }

        else if(action.equals("iap_confirm_transaction")) {
            if (iap_confirm_transaction(data)) return "pending";
            return "failed";
        }

        else if(action.equals("iap_confirm_subscription")) {
            if (iap_confirm_subscription(data)) return "pending";
            return "failed";
        }

        else if(action.equals("iap_restore_payments")) {
            if (iap_restore_payments()) return "pending";
            return "failed";
        }

        return null;
    }

    /**
     * Any existing client is ended and a new one is always built before connecting; it is called
     * from executeServiceRequest and onBillingSetupFinished, both synchronized.
     */
    public void restartConnection() {
        if (m_client != null) {
            m_client.endConnection();
        }

        m_client = BillingClient.newBuilder(m_activity).setListener(this).enablePendingPurchases().build();
        // Set before startConnection, so the setup callback sees this attempt as issued.
        m_service_connect_started = true;

        m_client.startConnection(this);
    }

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param publicKey  the public key to use for verifying.
     * @param signedData the signed JSON string (signed, not encrypted)
     * @param signature  the base64-encoded signature for the data, signed with the private key
     * @return true if the signature is valid
     */
    public boolean verify(PublicKey publicKey, String signedData, String signature) {
        // A signature that is not valid Base64 returns false here instead of throwing.
        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Base64 decoding failed.");
            return false;
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // getBytes uses the platform default charset (UTF-8 on Android), so these bytes are
            // the ones checked against the signature.
            sig.update(signedData.getBytes());
            if (!sig.verify(signatureBytes)) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        }
        // Reached after any crypto exception, each of which is logged and counts as a failed
        // check.
        return false;
    }

    /**
     * Any missing piece, a key never set by iap_init included, fails the check. The key is parsed
     * again for every purchase, and any exception from parsing or verifying is logged and returns
     * false.
     */
    public boolean verifyPurchase(String signedData, String signature) {
        try {
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(m_public_key) ||
                    TextUtils.isEmpty(signature)) {
                Log.e(TAG, "Purchase verification failed: missing data.");
                return false;
            }

            PublicKey key = generatePublicKey(m_public_key);
            return verify(key, signedData, signature);
        } catch (Exception e) {
            Log.e(TAG, "verifyPurchase " + e.getMessage());
            return false;
        }
    }

    /**
     * Only PURCHASED purchases that pass signature verification enter m_purchase_map, keyed by
     * token. A verified purchase clears the pending entry for its SKU, and a token already
     * consumed or confirmed is dropped. PENDING purchases skip verification and go to
     * m_pending_purchases by SKU; other states are ignored.
     */
    private void handlePurchase(Purchase purchase, final String skuId) {
        Log.i(TAG, "Handle purchase for : " + skuId);

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!verifyPurchase(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.i(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
                return;
            }

            Log.d(TAG, "Got a verified purchase: " + purchase);
            if (m_pending_purchases.get(skuId) != null) {
                Log.i(TAG, "Remove pending purchase status");
                m_pending_purchases.remove(skuId);
            }

            String pt = purchase.getPurchaseToken();

            if (m_tokens_to_be_consumed.contains(pt)) {
                Log.i(TAG, "Already consumed");
                return;
            }

            m_purchase_map.put(pt, purchase);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.d(TAG, "Got a pending purchase");
            m_pending_purchases.put(skuId, purchase);
        }
        else {
            // received unknown purchase state, log result, and skip.
            Log.d(TAG, "Got a purchase with state: " + purchase.getPurchaseState() + " Skipping...");
        }
    }

    /**
     * Adds the debug message only on failure, so an OK result is just code 0 with success true.
     */
    private void putResult(JSONObject rc, BillingResult result) throws JSONException {
        JSONObject r = new JSONObject();
        int responseCode = result.getResponseCode();
        r.put("code", responseCode);
        r.put("success", (responseCode == BillingClient.BillingResponseCode.OK));
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            r.put("message", result.getDebugMessage());
        }
        rc.put("result", r);
    }

    /**
     * Resolves the active purchase first: a confirmed purchase for that SKU wins over a pending
     * one, and only the first match is reported. Every other confirmed purchase is then reported
     * as restored, skipping purchases of the resolved SKU so it is not reported twice. With no
     * active SKU, all of m_purchase_map goes out as restored.
     */
    private void onPurchasesUpdated() {
        Log.d(TAG, "Purchases updated.");

        String except_sku = null;

        if (m_active_purchase_sku != null) {
            Log.d(TAG, "Has active purchase sku: " + m_active_purchase_sku);

            Collection<Purchase> purchases = m_purchase_map.values();
            for (Purchase pchs : purchases) {
                String pchsSku = getPurchaseProductId(pchs);
                Log.d(TAG, "Process purchase for: " + pchsSku);

                if (pchsSku.equals(m_active_purchase_sku)) {
                    Log.d(TAG, "Found purchase for active sku");
                    // The literal 0 is BillingResponseCode.OK, so this reports state purchased
                    // with a transaction native code can later confirm.
                    on_iap_purchase_finished(m_active_purchase_sku, 0, pchs);
                    except_sku = m_active_purchase_sku;
                    m_active_purchase_sku = null;
                    break;
                }
            }

            if (m_active_purchase_sku != null) {
                // no completed purchase found, report a pending one for the active sku
                Collection<Purchase> pending_purchases = m_pending_purchases.values();
                for (Purchase pchs : pending_purchases) {
                    String pchsSku = getPurchaseProductId(pchs);
                    Log.d(TAG, "Process pending purcahse for : " + pchsSku);
                    if (pchsSku.equals(m_active_purchase_sku)) {
                        Log.d(TAG, "Found pending purchase for active sku");
                        on_iap_purchase_pending(pchs);
                        except_sku = m_active_purchase_sku;
                        m_active_purchase_sku = null;
                        break;
                    }
                }
            }
        }

        Collection<Purchase> purchases = m_purchase_map.values();
        for (Purchase pchs : purchases) {
            try {
                String pchsSku = getPurchaseProductId(pchs);
                if (except_sku != null && except_sku.equals(pchsSku)) { continue; }

                JSONObject rc = new JSONObject();
                rc.put("product_id", pchsSku);
                rc.put("token", pchs.getPurchaseToken());
                rc.put("state", "restored");
                rc.put("transaction", getTransaction(pchs));
                PlatformExtension.nativeResponse("iap_restore_payments", rc.toString());
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
                m_activity.onError(e);
            }
        }
    }

    /**
     * Runs the in-app and subscription purchase queries one after the other, using m_phase: run
     * starts phase 1, the in-app callback starts the subscription query only when subscriptions
     * are supported, and phase 3 passes the combined result on. It is created only by
     * queryPurchases.
     */
    public class QueryPurchasesRequest implements Runnable, PurchasesResponseListener {
        public final static  int PHASE_INAPP = 1;
        public final static  int PHASE_SUBS = 2;
        public final static  int PHASE_END = 3;

        private int m_phase = 0;
        public BillingResult m_inapp_result = null;
        public List<Purchase> m_inapp_purchases = null;
        public BillingResult m_subs_result = null;
        public List<Purchase> m_subs_purchases = null;

        private QueryPurchasesRequest() {
        }

        @Override
        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
            if (m_phase == PHASE_INAPP) {
                m_inapp_result = billingResult;
                m_inapp_purchases = purchases;
                Log.i(TAG, "Querying inapp result code: " + m_inapp_result.getResponseCode());

                // When unsupported, the phase jumps straight to END, and the block below finishes
                // with the in-app data only.
                if(is_subscriptions_supported()) {
                    m_phase = PHASE_SUBS;
                    m_client.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
                }
                else {
                    m_phase = PHASE_END;
                }
            } else if (m_phase == PHASE_SUBS) {
                m_subs_result = billingResult;
                m_subs_purchases = purchases;
                Log.i(TAG, "Querying subscriptions result code: " + m_subs_result.getResponseCode());
                m_phase = PHASE_END;
            }

            if (m_phase == PHASE_END) {
                List<Purchase> all_purchases = null;
                // all_purchases is the same list object as m_inapp_purchases, so addAll appends
                // the subscriptions to the list passed below; only the in-app result decides
                // success in onQueryPurchasesFinished.
                if(m_inapp_purchases != null) {
                    all_purchases = m_inapp_purchases;
                }

                if(m_subs_purchases != null && all_purchases != null) {
                    all_purchases.addAll(m_subs_purchases);
                }

                onQueryPurchasesFinished(m_inapp_result, m_inapp_purchases);
            }
        }

        @Override
        public void run() {
            try {
                // The phase is set before the async call so the callback knows which query it
                // answers; an exception here is reported through onError, and no result follows.
                m_phase = PHASE_INAPP;
                m_client.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
            } catch (Exception e) {
                Log.e(TAG, "queryPurchases " + e.getMessage());
                m_activity.onError(e);
            }
        }
    }

    /**
     * Runs a product details query and passes the response to the outer onSkuDetailsResponse. On a
     * service timeout or disconnect it retries the same request, up to m_retry_cnt times.
     */
    public class ProductsRequest implements Runnable, SkuDetailsResponseListener {
        private String itemType;
        private List<String> skuList;

        // amount of times to retry if connection to the service is lost
        private int m_retry_cnt = 3;

        public ProductsRequest(String itemType,List<String> skuList ) {
            this.itemType = itemType;
            this.skuList = skuList;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
            try {
                final int responseCode = result.getResponseCode();

                // require connection lost handling
                if (responseCode == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                    responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    // With a budget of 3, three retries are made, and the fourth timeout or
                    // disconnect is reported as it is.
                    if (m_retry_cnt != 0) {
                        --m_retry_cnt;

                        // Retries only when connected or when no other request is waiting, since
                        // queueing this one would overwrite the waiting request in the single
                        // slot; while disconnected, the retry is queued and a connection started.
                        if (m_is_service_connected || m_pending_request == null) {
                            Log.i(TAG, "Query products failed: " + result.getDebugMessage() + ", retry");
                            executeServiceRequest(this);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                m_activity.onError(e);
            }

            // Reached for every response that is not retried, including after an exception above.
            IAPPlatformExtension.this.onSkuDetailsResponse(result, skuDetailsList);
        }

        @Override
        public void run() {
            final SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(itemType);

            // m_client is read at run time, so a retry after restartConnection uses the new
            // client.
            m_client.querySkuDetailsAsync(params.build(), this);
        }
    }
}
