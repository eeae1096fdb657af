/*
 * Holds one purchase's revenue as an immutable value built by BuilderImpl. Transaction id, product
 * id, price and currency are required when the builder is created; title and description are
 * optional setters. build() checks the required strings, and the private constructor copies the
 * builder's fields. The getters and toJson turn a missing title or description into an empty
 * string, while toString prints the raw fields.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGSRevenue;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class RevenueImpl extends MRGSRevenue {
    /**
     * Keys written by toJson; note the product id goes under productId.
     */
    private static final String J_TRANSACTION_ID = "transactionId";
    private static final String J_SKU = "productId";
    private static final String J_PRICE = "price";
    private static final String J_PRICE_CURRENCY = "currency";
    private static final String J_TITLE = "title";
    private static final String J_DESCRIPTION = "description";

    @NonNull
    private final String transactionId;
    @NonNull
    private final String productId;
    private final float price;
    @NonNull
    private final String priceCurrency;
    /**
     * Null when the builder's setter was never called or was given null; getTitle and toJson never
     * expose null.
     */
    @Nullable
    private final String title;
    @Nullable
    private final String description;

    /**
     * Only build() calls this, after validation; values are taken from the builder unchanged.
     */
    private RevenueImpl(@NonNull BuilderImpl builder) {
        transactionId = builder.transactionId;
        productId = builder.productId;
        price = builder.price;
        priceCurrency = builder.priceCurrency;
        title = builder.title;
        description = builder.description;
    }

    @NonNull
    @Override
    public String getDescription() {
        return description != null ? description : "";
    }

    @Override
    public float getPrice() {
        return price;
    }

    @NonNull
    @Override
    public String getPriceCurrency() {
        return priceCurrency;
    }

    @NonNull
    @Override
    public String getProductId() {
        return productId;
    }

    @NonNull
    @Override
    public String getTitle() {
        return title != null ? title : "";
    }

    @NonNull
    @Override
    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Widened to double by JSONObject.put, which throws JSONException for NaN or infinite values;
     * zero or negative prices pass without checks.
     */
    @NonNull
    @Override
    public JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        json.put(J_TRANSACTION_ID, transactionId);
        json.put(J_SKU, productId);
        json.put(J_PRICE, price);
        json.put(J_PRICE_CURRENCY, priceCurrency);
        // Uses the getters, so a null title or description becomes an empty string in the JSON.
        json.put(J_TITLE, getTitle());
        json.put(J_DESCRIPTION, getDescription());

        return json;
    }

    /**
     * Unlike the getters, prints null for a missing title or description.
     */
    @NonNull
    @Override
    public String toString() {
        return "MRGSRevenue{" +
                "transactionId='" + transactionId + '\'' +
                ", productId='" + productId + '\'' +
                ", price='" + price + '\'' +
                ", priceCurrency='" + priceCurrency + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static final class BuilderImpl implements MRGSRevenue.Builder {
        /**
         * Required values are fixed at construction; only title and description can change
         * afterwards.
         */
        private final String transactionId;
        private final String productId;
        private final float price;
        private final String priceCurrency;

        private String title;
        private String description;

        public BuilderImpl(@NonNull String transactionId,
                           @NonNull String productId,
                           float price,
                           @NonNull String priceCurrency) {
            this.transactionId = transactionId;
            this.productId = productId;
            this.price = price;
            this.priceCurrency = priceCurrency;
        }

        /**
         * Each empty required value overwrites the message, so the last failing check is reported.
         * Example: empty transactionId and priceCurrency give the priceCurrency message. A null
         * required value throws NullPointerException from isEmpty instead.
         */
        @Override
        @NonNull
        public MRGSRevenue build() {
            String message = null;

            if (transactionId.isEmpty()) {
                message = "transactionId is empty,this parameter is required";
            }

            if (productId.isEmpty()) {
                message = "productId is empty,this parameter is required";
            }

            if (priceCurrency.isEmpty()) {
                message = "priceCurrency is empty,this parameter is required";
            }

            if (message != null) {
                throw new IllegalArgumentException(message);
            }

            return new RevenueImpl(this);
        }

        /**
         * Null is accepted and later reads back as an empty string.
         */
        @NonNull
        @Override
        public Builder setDescription(String description) {
            this.description = description;

            return this;
        }

        @NonNull
        @Override
        public Builder setTitle(String title) {
            this.title = title;

            return this;
        }
    }
}
