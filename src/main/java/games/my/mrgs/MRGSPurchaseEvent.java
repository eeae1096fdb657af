/*
 * Describes a completed store purchase and turns it into a receipt-check request. Static factories
 * build one nested subclass per store. Each subclass keeps the raw strings the store returned and
 * passes a billing tag and a statOnly flag to the private base constructor. toRequest checks that
 * the required strings are non-empty, parses them with MRGSJson.mapWithString, reads
 * store-specific keys with empty-string or default fallbacks, and fills an
 * MRGSRequest.BankCheckReceipt. MRGSMetrics.addPurchase calls toRequest for every kind except
 * CustomPurchaseEvent, whose conversion always throws.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

public abstract class MRGSPurchaseEvent {

    /**
     * Billing tag fixed by each subclass, for example "google", and copied into every request with
     * setBilling.
     */
    protected final String billing;
    /**
     * Passed as the first BankCheckReceipt argument, and every subclass here sets it to true.
     */
    protected final boolean statOnly;

    /**
     *
     * @param productDetailsJson JSON структура с данными о товаре.
     * @param jsonReceipt JSON структура с данными о покупке.
     * @param jsonUserData JSON структура с данными о пользователе.
     */
    public @NonNull
    static MRGSPurchaseEvent amazon(@NonNull final String productDetailsJson, @NonNull final String jsonReceipt, @NonNull final String jsonUserData) {

        // Arguments are stored without checks, so an empty value is only detected when toRequest
        // runs.
        return new AmazonPurchaseEvent(productDetailsJson, jsonReceipt, jsonUserData);
    }

    /**
     * Используйте этот метод для регистрации покупки с помощью собственной системы покупки.
     *
     * @param revenue информация о покупке.
     */
    public @NonNull
    static MRGSPurchaseEvent custom(@NonNull MRGSRevenue revenue) {

        return new CustomPurchaseEvent(revenue);
    }

    /**
     *
     * @param jsonSkuDetails детали о товаре.
     * @param signedData JSON структура с данными покупке и операции в магазине Google.
     * @param signatureBase64 сигнатура с данными о покупке.
     */
    public @NonNull
    static MRGSPurchaseEvent google(@NonNull final String jsonSkuDetails, @NonNull final String signedData, @NonNull final String signatureBase64) {

        return new GooglePurchaseEvent(jsonSkuDetails, signedData, signatureBase64);
    }

    /**
     *
     * @param productInfo детали о покупаемом товаре.
     * @param signedData JSON структура с данными покупке и операции в магазине Google.
     * @param signatureBase64 сигнатура с данными о покупке.
     */
    public @NonNull
    static MRGSPurchaseEvent google(@NonNull final MRGSProductInfo productInfo, @NonNull final String signedData, @NonNull final String signatureBase64) {

        // The product info is serialized to a JSON string, so it goes through the same string
        // parsing as the other google overload.
        return new GooglePurchaseEvent(productInfo.toJson().toString(), signedData, signatureBase64);
    }

    /**
     *
     * @param inAppPurchaseDataJson JSON структура с данными о покупке.
     * @param inAppDataSignature сигнатура с данными о покупке.
     */
    public @NonNull
    static MRGSPurchaseEvent huawei(@NonNull final String inAppPurchaseDataJson, @NonNull final String inAppDataSignature) {

        // Passes a null carrier, which toRequest skips because it only sets a non-empty carrierId.
        return new HuaweiPurchaseEvent(inAppPurchaseDataJson, inAppDataSignature, null);
    }

    /**
     *
     * @param inAppPurchaseDataJson JSON структура с данными о покупке.
     * @param inAppDataSignature сигнатура с данными о покупке.
     * @param carrierId id оператора.
     */
    public @NonNull
    static MRGSPurchaseEvent huawei(@NonNull final String inAppPurchaseDataJson, @NonNull final String inAppDataSignature,
                                    @Nullable final String carrierId) {

        return new HuaweiPurchaseEvent(inAppPurchaseDataJson, inAppDataSignature, carrierId);
    }

    /**
     *
     * @param productVoJson {@link com.samsung.android.sdk.iap.lib.vo.ProductVo#toJsonString()} возвращаемый после покупки и информации об операции.
     * @param purchaseVoJson {@link com.samsung.android.sdk.iap.lib.vo.PurchaseVo#toJsonString()} возвращаемая после покупки и информации об операции.
     */
    public @NonNull
    static MRGSPurchaseEvent samsung(@NonNull final String productVoJson, @NonNull final String purchaseVoJson) {

        return new SamsungPurchaseEvent(productVoJson, purchaseVoJson);
    }

    /**
     * Returns the current user id, or an empty string when the optional from MRGSUsers is empty.
     */
    public final String getUserId() {

        //noinspection ConstantConditions
        return MRGSUsers.getInstance().getCurrentUserIdOptional().orElse("");
    }

    /**
     * Because the constructor is private, only the nested subclasses can call it, so no other
     * class can extend MRGSPurchaseEvent.
     */
    private MRGSPurchaseEvent(@NonNull final String cirillaBilling, final boolean onlyStat) {

        billing = cirillaBilling;
        statOnly = onlyStat;
    }

    /**
     * Implementations throw IllegalArgumentException for null or empty required strings, and
     * CustomPurchaseEvent always throws.
     */
    @NonNull
    public abstract MRGSRequest toRequest() throws IllegalArgumentException;

    public static final class GooglePurchaseEvent extends MRGSPurchaseEvent {

        public final String skuDetails;
        public final String purchaseData;
        public final String dataSignature;

        public GooglePurchaseEvent(@NonNull final String jsonSkuDetails, @NonNull final String signedData, @NonNull final String signatureBase64) {
            super("google", true);
            skuDetails = jsonSkuDetails;
            purchaseData = signedData;
            dataSignature = signatureBase64;
        }

        @Override
        public final @NonNull
        MRGSRequest toRequest() throws IllegalArgumentException {

            // The checks run in field order, so the message names only the first empty argument.
            if (MRGSStringUtils.isEmpty(skuDetails)) throw new IllegalArgumentException("skuDetails - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(purchaseData)) throw new IllegalArgumentException("purchaseData - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(dataSignature)) throw new IllegalArgumentException("dataSignature - cannot be null or empty");

            // Parsing happens after validation. Keys missing from the JSON fall back to the
            // default passed to get.
            final MRGSMap purchaseDataMap = MRGSJson.mapWithString(purchaseData);
            final MRGSMap productInfoMap = MRGSJson.mapWithString(skuDetails);

            final String productSku = productInfoMap.get("productId", "");
            final String productTitle = productInfoMap.get("title", "");
            final String productDescription = productInfoMap.get("description", "");
            final String productType = productInfoMap.get("type", "");
            final String transactionId;
            // Test product ids get a fresh id from generateUniqueId plus the Unix time, so
            // repeated test purchases never share a transaction id.
            if ("android.test.purchased".equals(productSku) || "android.test.reward".equals(productSku)) {
                transactionId = MRGS.generateUniqueId() + MRGS.timeUnix();
            } else if (!purchaseDataMap.containsKey("orderId")) {
                transactionId = MRGS.md5(""
                        + purchaseDataMap.get("productId")
                        + purchaseDataMap.get("purchaseTime")
                        + purchaseDataMap.get("purchaseToken")
                );
            } else {
                transactionId = purchaseDataMap.valueForKey("orderId").toString();
            }

            final Optional<Double> microsPrice;
            // price_amount_micros is scaled by 0.000001, so 990000 becomes 0.99.
            final Object micros = productInfoMap.get("price_amount_micros");
            if (micros != null) {
                microsPrice = Optional.of(Double.parseDouble(micros.toString()) * 0.000001);
            } else {
                microsPrice = Optional.empty();
            }

            final Optional<String> microsCurrency;
            final Object currency = productInfoMap.get("price_currency_code");
            if (currency != null) {
                microsCurrency = Optional.of((String) currency);
            } else {
                microsCurrency = Optional.empty();
            }

            // Text price, used only when the micros amount or the currency code is missing.
            final String priceText = productInfoMap.get("price", "");

            // The receipt is a JSON object holding the signature and the raw purchase data string.
            final String receipt =
                    MRGSJson.stringWithMap(new MRGSMap()
                            .addObject("signature", dataSignature)
                            .addObject("data", purchaseData)
                    );
            // quantity falls back to 1 when the purchase data has no such key.
            final Integer quantity = purchaseDataMap.get("quantity", 1);

            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setProductSku(productSku);
            request.setProductDescription(productDescription);
            request.setProductTitle(productTitle);
            request.setProductType(productType);
            request.setUserId(getUserId());
            request.setTransactionId(transactionId);
            request.setTransactionReceipt(receipt);
            request.setBilling(billing);
            request.setQuantity(quantity);
            request.setGooglePurchaseInfo(skuDetails, purchaseData, dataSignature);
            // The numeric price is used only when both amount and currency were found; otherwise
            // the text price is sent.
            if (microsPrice.isPresent() && microsCurrency.isPresent()) {
                request.setPrice(microsPrice.get(), microsCurrency.get());
            } else {
                request.setPrice(priceText);
            }

            return request;
        }
    }

    public static final class AmazonPurchaseEvent extends MRGSPurchaseEvent {

        public final String productJson;
        public final String receiptJson;
        public final String userDataJson;

        public AmazonPurchaseEvent(@NonNull final String productDetailsJson, @NonNull final String jsonReceipt, @NonNull final String jsonUserData) {
            super("amazon", true);
            productJson = productDetailsJson;
            receiptJson = jsonReceipt;
            userDataJson = jsonUserData;
        }

        @Override
        public final @NonNull
        MRGSRequest toRequest() throws IllegalArgumentException {

            if (MRGSStringUtils.isEmpty(productJson)) throw new IllegalArgumentException("productJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(receiptJson)) throw new IllegalArgumentException("receiptJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(userDataJson)) throw new IllegalArgumentException("userDataJson - cannot be null or empty");

            // Unlike the Google event, no transaction receipt is set, and the price is always the
            // text value from "price".
            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);

            final MRGSMap productMap = MRGSJson.mapWithString(productJson);
            final MRGSMap receiptMap = MRGSJson.mapWithString(receiptJson);
            final MRGSMap userDataMap = MRGSJson.mapWithString(userDataJson);

            request.setProductSku(productMap.get("sku", ""));
            request.setProductType(productMap.get("productType", ""));
            request.setProductTitle(productMap.get("title", ""));
            request.setProductDescription(productMap.get("description", ""));
            request.setPrice(productMap.get("price", ""));

            // receiptId becomes the transaction id, or an empty string if the key is missing.
            final String receiptId = receiptMap.get("receiptId", "");
            request.setTransactionId(receiptId);

            // The store's own userId becomes the transaction user. setUserId still takes the id
            // from getUserId.
            final String amazonUserId = userDataMap.get("userId", "");
            request.setUserId(getUserId());
            request.setTransactionUser(amazonUserId);

            return request;
        }
    }

    public static final class HuaweiPurchaseEvent extends MRGSPurchaseEvent {

        public final String inAppPurchaseData;
        public final String inAppSignature;
        public final String carrierId;

        public HuaweiPurchaseEvent(@NonNull final String inAppPurchaseDataJson, @NonNull final String inAppDataSignature,
                                   @Nullable final String carrier) {
            super("huawei", true);
            inAppPurchaseData = inAppPurchaseDataJson;
            inAppSignature = inAppDataSignature;
            carrierId = carrier;
        }

        @Override
        public final @NonNull
        MRGSRequest toRequest() throws IllegalArgumentException {

            if (MRGSStringUtils.isEmpty(inAppPurchaseData)) throw new IllegalArgumentException("inAppPurchaseDataJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(inAppSignature)) throw new IllegalArgumentException("inAppSignature - cannot be null or empty");

            //noinspection ConstantConditions
            final MRGSMap purchaseDataMap = MRGSJson.mapWithString(inAppPurchaseData);

            final String productSku = purchaseDataMap.get("productId", "");
            final String productTitle = purchaseDataMap.get("productName", "");
            // kind falls back to -1 when absent, which lands in "unknown". The values 0, 1 and 2
            // map to "cons", "noncons" and "subs".
            final int kind = purchaseDataMap.get("kind", -1);
            final String productType;
            switch (kind) {
                case 0: {
                    productType = "cons";
                    break;
                }
                case 1: {
                    productType = "noncons";
                    break;
                }
                case 2: {
                    productType = "subs";
                    break;
                }
                default:
                    productType = "unknown";
                    break;
            }
            final String orderID = purchaseDataMap.get("orderId", "");
            // price is given in hundredths of the currency unit
            final Optional<Double> price;
            // For example, a price of 199 gives 1.99 here.
            final Object priceValue = purchaseDataMap.get("price");
            if (priceValue != null) {
                price = Optional.of(Double.parseDouble(priceValue.toString()) * 0.01);
            } else {
                price = Optional.empty();
            }
            final Optional<Long> priceMicros;
            // The same raw price is read again and scaled by 10000 into micros, so 199 becomes
            // 1990000. The two values differ only in unit.
            final Object microPrice = purchaseDataMap.get("price");
            if (microPrice != null) {
                priceMicros = Optional.of(Long.parseLong(microPrice.toString()) * 10000L);
            } else {
                priceMicros = Optional.empty();
            }
            final String currency = purchaseDataMap.get("currency", "");

            final String receipt =
                    MRGSJson.stringWithMap(new MRGSMap()
                            .addObject("signature", inAppSignature)
                            .addObject("data", inAppPurchaseData)
                    );

            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setProductSku(productSku);
            request.setProductTitle(productTitle);
            request.setProductType(productType);
            request.setUserId(getUserId());
            request.setTransactionId(orderID);
            request.setTransactionReceipt(receipt);
            request.setBilling(billing);
            // The micros value is 0 when the purchase data has no price.
            request.setHuaweiPurchaseInfo(productSku, orderID, productType, priceMicros.orElse(0L), currency);

            // The carrier id is set only when non-empty, so the null from the two-argument huawei
            // factory is skipped.
            if (MRGSStringUtils.isNotEmpty(carrierId)) request.setCarrierId(carrierId);
            // Without a price or a currency, this request gets no price at all, since there is no
            // text fallback here.
            if (price.isPresent() && currency.length() > 0) request.setPrice(price.get(), currency);

            return request;
        }
    }

    public static final class SamsungPurchaseEvent extends MRGSPurchaseEvent {

        public final String productVoJson;
        public final String purchaseVoJson;

        public SamsungPurchaseEvent(@NonNull final String productVoJson, @NonNull final String purchaseVoJson) {
            super("samsung", true);
            this.productVoJson = productVoJson;
            this.purchaseVoJson = purchaseVoJson;
        }

        @Override
        public final @NonNull
        MRGSRequest toRequest() throws IllegalArgumentException {

            if (MRGSStringUtils.isEmpty(productVoJson)) throw new IllegalArgumentException("productVoJson - cannot be null or empty");
            if (MRGSStringUtils.isEmpty(purchaseVoJson)) throw new IllegalArgumentException("purchaseVoJson - cannot be null or empty");

            final MRGSRequest.BankCheckReceipt request = new MRGSRequest.BankCheckReceipt(statOnly, true);
            request.setBilling(billing);
            request.setUserId(getUserId());

            final String productSku;
            final String productType;
            final Optional<Double> priceDouble;
            final Optional<String> priceCurrencyCode;
            {
                final MRGSMap productMap = MRGSJson.mapWithString(productVoJson);
                productSku = productMap.get("mItemId", "");
                request.setProductSku(productSku);
                productType = productMap.get("mType", "");
                request.setProductType(productType);
                request.setProductTitle(productMap.get("mItemName", ""));
                request.setProductDescription(productMap.get("mItemDesc", ""));
                // The numeric price is used only when both mItemPrice and mCurrencyCode exist;
                // otherwise mItemPriceString is sent as text.
                Object len = productMap.get("mItemPrice");
                if (len != null) {
                    priceDouble = Optional.of((double)productMap.get("mItemPrice"));
                } else {
                    priceDouble = Optional.empty();
                }

                Object csh = productMap.get("mCurrencyCode");
                if (csh != null) {
                    priceCurrencyCode = Optional.of((String)productMap.get("mCurrencyCode"));
                } else {
                    priceCurrencyCode = Optional.empty();
                }

                if (priceDouble.isPresent() && priceCurrencyCode.isPresent()) {
                    request.setPrice(priceDouble.get(), priceCurrencyCode.get());
                } else {
                    request.setPrice(productMap.get("mItemPriceString", ""));
                }
            }

            {
                final MRGSMap purchaseMap = MRGSJson.mapWithString(purchaseVoJson);

                final String paymentId = purchaseMap.get("mPaymentId", "");
                request.setTransactionId(paymentId);
                // The receipt is the mPurchaseId value itself, not a JSON wrapper with a signature
                // as in the Google and Huawei events.
                request.setTransactionReceipt(purchaseMap.get("mPurchaseId", ""));

                final String verifyUrl = purchaseMap.get("mVerifyUrl", "");
                // The verify URL is set only when it is non-empty.
                if (verifyUrl != null && verifyUrl.length() > 0) request.setVerifyUrl(verifyUrl);
                // The double price is rounded to micros as text, so 1.99 becomes "1990000".
                // Without a price the value is "0", and the currency falls back to "".
                Object len = priceDouble.map(aDouble -> String.valueOf(Math.round(aDouble * 1_000_000))).orElse("0");
                request.setSamsungPurchaseInfo(productSku, paymentId, productType, (String)len, priceCurrencyCode.orElse(""));
            }
            return request;
        }
    }

    public static final class CustomPurchaseEvent extends MRGSPurchaseEvent {

        public final @NonNull
        MRGSRevenue revenue;

        /**
         * The revenue is only stored here, and MRGSMetrics.addPurchase passes it to MetricsCenter
         * directly.
         */
        public CustomPurchaseEvent(MRGSRevenue revenue) {
            super("custom", true);
            this.revenue = revenue;
        }

        @Override
        public final @NonNull
        MRGSRequest toRequest() throws IllegalArgumentException {
            // Always throws, whatever the revenue, so callers must check for this subclass before
            // calling toRequest.
            throw new IllegalArgumentException("CustomPurchaseEvent can't converted to MRGSRequest.");
        }
    }
}
