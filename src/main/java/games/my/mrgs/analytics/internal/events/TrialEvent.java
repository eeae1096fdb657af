/*
 * Builds a trial-start analytics event, either from a raw post-params map (deprecated) or from a
 * validated billing name, transaction id and product. Both factories validate their input and then
 * delegate to the matching private constructor. Revenue is fixed at zero for every trial. toMap
 * flattens the stored fields into a sorted map of event keys, and the instance never changes after
 * construction.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.internal.PaymentCheck;
import games.my.mrgs.internal.utils.Preconditions;

import java.util.Map;
import java.util.TreeMap;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class TrialEvent extends AppsFlyerEvent
{
    private static final String J_BILLING = "billing";

    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_CURRENCY = "localeIdentifier";

    private final String method;
    private final String transactionId;
    private final String subscriptionId;
    private final String currencyCode;
    /**
     * A trial never carries revenue, so this is a constant zero and neither constructor touches
     * it.
     */
    private final float revenue = 0.0f;

    @Deprecated
    @NonNull
    public static TrialEvent newEvent(MRGSMap postParams) throws IllegalArgumentException
    {
        // Only a null or empty map is refused. Any missing inner key becomes an empty string in
        // the constructor.
        if(postParams == null || postParams.isEmpty())
            throw new IllegalArgumentException("post params cannot be null or empty");

        return new TrialEvent(postParams);
    }

    @NonNull
    public static TrialEvent newEvent(@NonNull String billingName, @NonNull String transactionId, @NonNull PaymentCheck.Product product)
    {
        Preconditions.checkStringNotEmpty(billingName, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");

        return new TrialEvent(billingName, transactionId, product);
    }

    @Deprecated
    private TrialEvent(@NonNull MRGSMap postParams)
    {
        this.method = postParams.get(J_BILLING, "");
        this.transactionId = postParams.get(J_TRANSACTION_ID, "");
        // An absent product entry becomes an empty map, so subscriptionId and currencyCode fall
        // back to empty strings.
        final MRGSMap product = postParams.get(J_PRODUCT, new MRGSMap());
        this.subscriptionId = product.get(J_SUBSCRIPTION_ID, "");
        this.currencyCode = product.get(J_CURRENCY, "");
    }

    private TrialEvent(@NonNull String billingName, @NonNull String transactionId, @NonNull PaymentCheck.Product product)
    {
        this.method = billingName;
        this.transactionId = transactionId;
        this.subscriptionId = product.getProductId();
        this.currencyCode = product.getCurrency();
    }

    @NonNull
    @Override
    public Map<String, Object> toMap()
    {
        // A TreeMap gives alphabetical key order, so output order does not depend on the order of
        // the put calls.
        Map<String, Object> eventVal = new TreeMap<>();
        eventVal.put("trial_method", method);
        // The transaction id is emitted twice, under trial_method_identifier and under
        // af_order_id.
        eventVal.put("trial_method_identifier", transactionId);
        eventVal.put("af_subscription_id", subscriptionId);
        eventVal.put("af_currency", currencyCode);
        eventVal.put("af_revenue", revenue);
        eventVal.put("af_order_id", transactionId);
        return eventVal;
    }

    @NonNull
    public String getMethod() {
        return method;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    @NonNull
    public String getSubscriptionId() {
        return subscriptionId;
    }

    @NonNull
    public String getCurrencyCode() {
        return currencyCode;
    }

    public float getRevenue() {
        return revenue;
    }

    @NonNull
    @Override
    public String toString() {
        return "TrialEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId=" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                '}';
    }
}
