/*
 * Adds a purchase-tracking hint to the integration check recommendations unless billing use is
 * recorded; contributes no status line.
 */
package games.my.mrgs.internal.integration;

/**
 * Integration check for purchase tracking.
 */
public final class PurchaseIntegrationCheck extends IntegrationCheckModule {
    public boolean usesBillingApi;

    @Override
    public String getStatusInfo() {
        return "";
    }

    @Override
    public String getProblemMessage() {
        // usesBillingApi starts false, so the hint, and with it a FAILED status, appears until the
        // flag is set to true.
        if (!usesBillingApi) {
            return "If You are not using MRGS Billing API, please provide purchase info with method " +
                    "MRGSMetrics#addPurchase(MRGSPurchaseEvent).\n";
        }
        return "";
    }
}
