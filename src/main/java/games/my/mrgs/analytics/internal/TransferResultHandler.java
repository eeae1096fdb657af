/*
 * Handles server replies for purchase-tracking transfers and, when a reply shows the purchase has
 * not been reported before, sends it to AppsFlyer as an af_purchase event. onLoadData parses the
 * reply and uses status and isFirstClientValidation to decide whether to send. It then picks the
 * first store with usable data under SENDING_PARAMS, checking Google, then Samsung, then Huawei.
 * Each store helper reads the product id, the price in micros, the currency and the type, converts
 * the price to whole units and calls sendPurchase on the appsFlyer of the DefaultMRGSAnalytics
 * instance. Failed uploads are ignored.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;

public final class TransferResultHandler implements MRGSTransferManager.Listener {

	@Override
	public void onLoadData(final MRGSMap transferInfo, final String result) {

		if (transferInfo == null) {
			return;
		}

		MRGSMap jsonResult = MRGSJson.mapWithString(result);
		// A reply that is not JSON, has no action, or carries errorText is dropped without
		// sending.
		if (jsonResult == null || jsonResult.valueForKey("action") == null) {
			return;
		}

		if (jsonResult.valueForKey("errorText") != null) {
			return;
		}

		// wasSent starts true. It becomes false only for status 0 with no isFirstClientValidation
		// key, or for status >= 0 with isFirstClientValidation true. A missing status reads as -1
		// and is never sent. For example, status 1 without the key stays true, so the method
		// returns without sending.
		boolean wasSent = true;
		int status = (Integer) jsonResult.get("status", -1);
		MRGSLog.vp("MRGSAnalytics status: " + status);
		if (status >= 0) {

			if (jsonResult.containsKey("isFirstClientValidation")) {
				boolean isFirstClientValidation = (Boolean) jsonResult.get("isFirstClientValidation", false);
				MRGSLog.vp("MRGSAnalytics isFirstClientValidation: " + isFirstClientValidation);
				wasSent = !isFirstClientValidation;
			} else if (status == 0) {
				wasSent = false;
			}
		}

		if (wasSent) {
			MRGSLog.vp("MRGSAnalytics trackPurchase was sent before: " + jsonResult);
			return;
		} else {
			MRGSLog.vp("MRGSAnalytics trackPurchase: " + jsonResult);
		}

		// Without SENDING_PARAMS there is nothing to build the purchase from.
		final MRGSMap sendingParams = (MRGSMap) transferInfo.get("SENDING_PARAMS");
		if (sendingParams == null) {
			return;
		}

		{
			final String googleItem     = (String) sendingParams.get("GOOGLE_ITEM");
			final String googleData     = (String) sendingParams.get("GOOGLE_DATA");
			final String googleSignature     = (String) sendingParams.get("GOOGLE_SIGNATURE");
			// Quantity defaults to 1 when the key is absent.
			final int quantity              = (Integer) sendingParams.get("quantity", 1);
			final boolean googleValid       = checkPurchaseParams(googleItem, googleData, googleSignature);

			// The method returns here even if sendPurchaseEventGoogle later stops on bad sku data,
			// so a request with valid Google strings never falls through to the Samsung or Huawei
			// paths.
			if (googleValid) {
				sendPurchaseEventGoogle(googleItem, googleData, quantity);
				return;
			}
		}

		{
			final MRGSMap samsungItem = (MRGSMap) sendingParams.get("SAMSUNG_ITEM");
			if (samsungItem != null) {
				sendPurchaseEventSamsung(samsungItem);
				return;
			}
		}

		{
			final MRGSMap huaweiItem = (MRGSMap) sendingParams.get("HUAWEI_ITEM");
			if (huaweiItem != null) {
				sendPurchaseEventHuawei(huaweiItem);
				return;
			}
		}

		// Reached only when neither the Google strings nor a Samsung or Huawei item map is usable.
		MRGSLog.error("MRGSAnalytics unknown params: " + sendingParams);
	}

	@Override
	public void onUploadFailed(final MRGSMap transferInfo, final String id, final MRGSMap params) {
		// do nothing
	}



	/**
	 * Checks item, data and signature in that order and logs only the first empty one.
	 */
	private boolean checkPurchaseParams(String skuDetails, String purchaseData, String dataSignature) {
		if (MRGSStringUtils.isEmpty(skuDetails)) {
			MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: skuDetails is empty");
			return false;
		}
		if (MRGSStringUtils.isEmpty(purchaseData)) {
			MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: purchaseData is empty");
			return false;
		}
		if (MRGSStringUtils.isEmpty(dataSignature)) {
			MRGSLog.vp("MRGSAnalyticsModule:checkPurchaseParams error: dataSignature is empty");
			return false;
		}
		return true;
	}

	/**
	 * All four sku fields must be present or nothing is sent; type is only checked, not sent.
	 * orderId becomes empty when purchaseData does not parse, has no orderId, or parsing throws.
	 */
	private void sendPurchaseEventGoogle(String skuDetails, String purchaseData, int quantity) {
		final DefaultMRGSAnalytics analytics = (DefaultMRGSAnalytics) MRGSAnalytics.getInstance();
		final MRGSMap sku = MRGSJson.mapWithString(skuDetails);
		if (sku == null) {
			return;
		}
		final Object productId = sku.get("productId");
		final Object priceMicros = sku.get("price_amount_micros");
		final Object currencyCode = sku.get("price_currency_code");
		final Object type = sku.get("type");
		if (productId == null || priceMicros == null || currencyCode == null || type == null) {
			return;
		}
		String orderId;
		try {
			final MRGSMap purchase = MRGSJson.mapWithString(purchaseData);
			if (purchase != null) {
				orderId = (String) purchase.get("orderId", "");
			} else {
				orderId = "";
			}
		} catch (Exception e) {
			orderId = "";
		}
		// prices come in micro units
		final double price = Double.valueOf(priceMicros.toString()) * 1e-06;
		// For example, price_amount_micros 990000 gives 990000 * 1e-06 = 0.99.
		analytics.appsFlyer.sendPurchase(productId.toString(), orderId, currencyCode.toString(), quantity, price);
	}

	/**
	 * Uses the same field rules as the Google path but reads them from the item map itself.
	 * Quantity defaults to 1 and a missing transaction_id to an empty string.
	 */
	private void sendPurchaseEventSamsung(MRGSMap item) {
		final DefaultMRGSAnalytics analytics = (DefaultMRGSAnalytics) MRGSAnalytics.getInstance();
		final Object productId = item.get("productId");
		final Object priceMicros = item.get("price_amount_micros");
		final Object currencyCode = item.get("price_currency_code");
		final Object type = item.get("type");
		final int quantity = (Integer) item.get("quantity", 1);
		if (productId != null && priceMicros != null && currencyCode != null && type != null) {
			String transactionId = "";
			try {
				transactionId = (String) item.get("transaction_id", "");
			} catch (Exception e) {
				// an unreadable transaction id is sent as empty
			}
			// prices come in micro units
			final double price = Double.valueOf(priceMicros.toString()) * 1e-06;
			analytics.appsFlyer.sendPurchase(productId.toString(), transactionId, currencyCode.toString(), quantity, price);
		}
	}

	/**
	 * Follows the same steps as the Samsung path, for a Huawei item map.
	 */
	private void sendPurchaseEventHuawei(MRGSMap item) {
		final DefaultMRGSAnalytics analytics = (DefaultMRGSAnalytics) MRGSAnalytics.getInstance();
		final Object productId = item.get("productId");
		final Object priceMicros = item.get("price_amount_micros");
		final Object currencyCode = item.get("price_currency_code");
		final Object type = item.get("type");
		final int quantity = (Integer) item.get("quantity", 1);
		if (productId != null && priceMicros != null && currencyCode != null && type != null) {
			String transactionId = "";
			try {
				transactionId = (String) item.get("transaction_id", "");
			} catch (Exception e) {
				// an unreadable transaction id is sent as empty
			}
			// prices come in micro units
			final double price = Double.valueOf(priceMicros.toString()) * 1e-06;
			analytics.appsFlyer.sendPurchase(productId.toString(), transactionId, currencyCode.toString(), quantity, price);
		}
	}
}
