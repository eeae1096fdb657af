/* Stand-in for Google Play Billing (not served here): a listener the code gives the client. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult result, String purchaseToken);
}
