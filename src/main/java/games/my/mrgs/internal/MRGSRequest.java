package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSMap;

/**
 * A request for MRGSTransferManager's sending buffer, built from the three maps of RequestParams
 * (GET, POST and SENDING_PARAMS).
 */
public abstract class MRGSRequest extends RequestParams {

	@NonNull
	public MRGSMap build() {
		return buildParams();
	}

	/**
	 * Receipt check of one store purchase (action BankCheckReceipt), sent at once. The product
	 * fields go into the "product" map of POST. The store's raw purchase data also goes into
	 * SENDING_PARAMS (GOOGLE_ITEM/GOOGLE_DATA/GOOGLE_SIGNATURE, HUAWEI_ITEM, SAMSUNG_ITEM and
	 * quantity), where the listeners of the reply (the analytics module) read it back.
	 */
	public static final class BankCheckReceipt extends MRGSRequest {

		public final MRGSMap productParams = new MRGSMap();

		/**
		 * @param statOnly the purchase is only counted in the statistics
		 * @param secure   send it to the HTTPS endpoint
		 */
		public BankCheckReceipt(boolean statOnly, boolean secure) {
			getParams.put("action", "BankCheckReceipt");
			postParams.put("product", productParams);
			postParams.put("platform", "Android");
			postParams.put("stat_only", statOnly ? 1 : 0);

			sendingParams.put("SEND_NOW", true);
			sendingParams.put("SECURE", secure);
			sendingParams.put("PAYMENT_STAT_ONLY", statOnly);
		}

		public void setProductSku(String productSku) {
			productParams.put("productIdentifier", productSku);
		}

		public void setProductTitle(String productTitle) {
			productParams.put("localizedTitle", productTitle);
		}

		public void setProductDescription(String productDescription) {
			productParams.put("localizedDescription", productDescription);
		}

		public void setProductType(String productType) {
			productParams.put("type", productType);
		}

		/**
		 * Numeric price; the currency code is stored under localeIdentifier.
		 */
		public void setPrice(double price, String currencyCode) {
			productParams.put("price", price);
			productParams.put("localeIdentifier", currencyCode);
		}

		/**
		 * Price as the store's display text, when no numeric price and currency are known.
		 */
		public void setPrice(String priceText) {
			productParams.put("priceString", priceText);
		}

		public void setUserId(String userId) {
			postParams.put("userId", userId);
		}

		/**
		 * The transaction id also serves as the request's sequence key sq.
		 */
		public void setTransactionId(String transactionId) {
			getParams.put("sq", transactionId);
			postParams.put("transactionIdentifier", transactionId);
		}

		public void setTransactionReceipt(String transactionReceipt) {
			postParams.put("transactionReceipt", transactionReceipt);
		}

		/**
		 * The store's own user id of the purchase.
		 */
		public void setTransactionUser(String transactionUser) {
			postParams.put("transactionUser", transactionUser);
		}

		public void setBilling(String billing) {
			postParams.put("billing", billing);
		}

		public void setQuantity(int quantity) {
			postParams.put("quantity", quantity);
			sendingParams.put("quantity", quantity);
		}

		public void setCarrierId(String carrierId) {
			postParams.put("carrierId", carrierId);
		}

		public void setVerifyUrl(String verifyUrl) {
			postParams.put("verifyUrl", verifyUrl);
		}

		public void setGooglePurchaseInfo(String skuDetails, String purchaseData, String dataSignature) {
			sendingParams.put("GOOGLE_ITEM", skuDetails);
			sendingParams.put("GOOGLE_DATA", purchaseData);
			sendingParams.put("GOOGLE_SIGNATURE", dataSignature);
		}

		public void setHuaweiPurchaseInfo(String productId, String orderId, String productType,
										  long priceMicros, String currencyCode) {
			sendingParams.put("HUAWEI_ITEM", storeItem(productId, orderId, productType, priceMicros, currencyCode));
		}

		public void setSamsungPurchaseInfo(String productId, String paymentId, String productType,
										   String priceMicros, String currencyCode) {
			sendingParams.put("SAMSUNG_ITEM", storeItem(productId, paymentId, productType, priceMicros, currencyCode));
		}

		private static MRGSMap storeItem(String productId, String transactionId, String productType,
										 Object priceMicros, String currencyCode) {
			return new MRGSMap()
					.addObject("productId", productId)
					.addObject("transaction_id", transactionId)
					.addObject("type", productType)
					.addObject("price_amount_micros", priceMicros)
					.addObject("price_currency_code", currencyCode);
		}
	}
}
