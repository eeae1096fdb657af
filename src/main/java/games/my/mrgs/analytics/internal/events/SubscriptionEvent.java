/*
 * Builds a subscription analytics event from either a raw post-params map (deprecated path) or a
 * validated billing name, transaction id and product, and freezes the values into final fields.
 * Both static factories check their input and then call the matching private constructor. toMap
 * later flattens the fields into a sorted key/value map under fixed event keys. The getters and
 * toString only read the stored fields, so an instance is immutable once built.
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
public class SubscriptionEvent extends AppsFlyerEvent
{
    /**
     * Keys for the deprecated map path: J_BILLING and J_TRANSACTION_ID are read from the top level
     * of the post params, and the remaining keys from the nested product map. J_REVENUE is read
     * from the product map, or from the offer map inside it when promo is true.
     */
    private static final String J_BILLING = "billing";

    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_PRODUCT = "product";
    private static final String J_SUBSCRIPTION_ID = "productIdentifier";
    private static final String J_REVENUE = "price";
    private static final String J_CURRENCY = "localeIdentifier";
    private static final String J_REVENUE_WITH_DISCOUNT = "offerPrice";

    private final String method;
    private final String transactionId;
    private final String subscriptionId;
    private final String currencyCode;
    /**
     * Always set by the constructors: to zero when the flag is set or when no usable price is
     * found, and otherwise to the product or offer price narrowed to float.
     */
    private final float revenue;
    private final boolean isNewSubscription;

    @Deprecated
    @NonNull
    public static SubscriptionEvent newEvent(MRGSMap postParams, boolean newSubscription, boolean promo, boolean revenueEnable) throws IllegalArgumentException
    {
        if(postParams == null || postParams.isEmpty())
            throw new IllegalArgumentException("post params cannot be null or empty");

        return new SubscriptionEvent(postParams, newSubscription, promo, revenueEnable);
    }

    @NonNull
    public static SubscriptionEvent newEvent(@NonNull String billingName, @NonNull String transactionId, @NonNull PaymentCheck.Product product, boolean newSubscription, boolean hasRevenue) throws IllegalArgumentException
    {
        Preconditions.checkStringNotEmpty(billingName, "billingName cannot be null or empty.");
        Preconditions.checkStringNotEmpty(transactionId, "transactionId cannot be null or empty.");
        Preconditions.checkNotNull(product, "product cannot be null.");

        return new SubscriptionEvent(billingName, transactionId, product, newSubscription, hasRevenue);
    }

    @SuppressWarnings("unchecked")
    private SubscriptionEvent(@NonNull MRGSMap postParams, boolean newSubscription, boolean promo, boolean revenueEnable)
    {
        super();
        this.method = postParams.get(J_BILLING, "");
        this.transactionId = postParams.get(J_TRANSACTION_ID, "");
        // A missing product entry becomes an empty map, so the two lookups below return empty
        // strings rather than failing.
        final MRGSMap product = postParams.get(J_PRODUCT, new MRGSMap());
        this.subscriptionId = product.get(J_SUBSCRIPTION_ID, "");
        this.currencyCode = product.get(J_CURRENCY, "");

        this.isNewSubscription = newSubscription;

        // When the flag is set, the event carries no revenue.
        if (revenueEnable) {
            this.revenue = 0;
        } else {
            // With promo true, the price is looked up in the product's J_REVENUE_WITH_DISCOUNT
            // map. For example, a product holding price 4.99 and offerPrice {price: 2.99} gives
            // 2.99. Without promo it gives 4.99.
            MRGSMap priceItems = promo ? product.get(J_REVENUE_WITH_DISCOUNT, new MRGSMap()) : product;
            // The price may arrive as several boxed types, so it is read untyped and narrowed by
            // the instanceof chain below. Any other type, including Long or a missing entry,
            // leaves revenue at 0.
            final Object price = priceItems.get(J_REVENUE, null);
            if (price instanceof Integer) {
                this.revenue = (Integer) price;
            } else if (price instanceof Float) {
                this.revenue = (Float) price;
            } else if (price instanceof Double) {
                this.revenue = ((Double) price).floatValue();
            } else if (price instanceof String) {
                // A string such as "4.99" parses to 4.99f. A non-numeric string makes
                // Float.parseFloat throw NumberFormatException, and nothing here catches it, so it
                // escapes from newEvent.
                this.revenue = Float.parseFloat((String) price);
            } else {
                this.revenue = 0;
            }
        }
    }

    private SubscriptionEvent(@NonNull String billingName, @NonNull String transactionId, @NonNull PaymentCheck.Product product, boolean newSubscription, boolean hasRevenue)
    {
        super();
        this.method = billingName;
        this.transactionId = transactionId;
        this.isNewSubscription = newSubscription;
        this.subscriptionId = product.getProductId();
        this.currencyCode = product.getCurrency();
        // When the flag is set, the event carries no revenue.
        this.revenue = hasRevenue ? 0 : (float)product.getPrice();
    }

    @NonNull
    @Override
    public Map<String, Object> toMap() {
        // A TreeMap keeps the keys in alphabetical order, so the map iterates the same way no
        // matter the order of the put calls below.
        Map<String, Object> eventData = new TreeMap<>();
        eventData.put("subscription_method", method);
        eventData.put("af_subscription_id", subscriptionId);
        // Autoboxing stores this value as Boolean and af_revenue as Float, so consumers of the map
        // see those wrapper types.
        eventData.put("new_subscription", isNewSubscription);
        eventData.put("af_currency", currencyCode);
        eventData.put("af_revenue", revenue);
        eventData.put("af_order_id", transactionId);
        return eventData;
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

    public boolean isNewSubscription() {
        return isNewSubscription;
    }

    @NonNull
    @Override
    public String toString() {
        return "SubscriptionEvent{" +
                "method='" + method + '\'' +
                ", subscriptionId='" + subscriptionId + '\'' +
                ", transactionId='" + transactionId + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", revenue=" + revenue +
                ", isNewSubscription=" + isNewSubscription +
                '}';
    }
}
