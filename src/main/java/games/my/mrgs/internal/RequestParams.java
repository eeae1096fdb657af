/*
 * Collects the three maps a server request is made of: query parameters, body parameters and
 * sending options. buildParams wraps them under the keys "GET", "POST" and "SENDING_PARAMS".
 * BankCheckReceiptParams fills them for a "BankCheckReceipt" action. Its constructor places
 * productParams in the POST map under "product". Its setters then write price, currency and
 * identifiers into those same maps.
 */
package games.my.mrgs.internal;

import games.my.mrgs.MRGSMap;

public abstract class RequestParams {

  public final MRGSMap getParams = new MRGSMap();
  public final MRGSMap postParams = new MRGSMap();
  public final MRGSMap sendingParams = new MRGSMap();

  /**
   * Each call returns a new outer map holding the three instance maps under the key names
   * RestRequestTask looks up.
   */
  public final MRGSMap buildParams() {
    return new MRGSMap()
        .addObject("GET", getParams)
        .addObject("POST", postParams)
        .addObject("SENDING_PARAMS", sendingParams);
  }

  public static final class BankCheckReceiptParams extends RequestParams {

    public final MRGSMap productParams = new MRGSMap();

    public BankCheckReceiptParams(boolean statOnly) {
      getParams.put("action", "BankCheckReceipt");
      postParams.put("product", productParams);
      postParams.put("platform", "Android");
      // statOnly is sent twice: as 1 or 0 in the POST body, and as a boolean option under
      // PAYMENT_STAT_ONLY.
      postParams.put("stat_only", statOnly ? 1 : 0);

      sendingParams.put("SEND_NOW", true);
      sendingParams.put("SECURE", true);
      sendingParams.put("PAYMENT_STAT_ONLY", statOnly);
    }

    public final void setProductPriceAndLocale(double price, String currencyCode) {
      productParams.put("price", price);
      productParams.put("localeIdentifier", currencyCode);
    }

    /**
     * One value fills three slots: "sq" in the query, transactionIdentifier in the body and
     * productIdentifier in the product map.
     */
    public final void setTransactionAndProductId(String productId) {
      getParams.put("sq", productId);
      postParams.put("transactionIdentifier", productId);
      productParams.put("productIdentifier", productId);
    }
  }
}
