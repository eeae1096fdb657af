package games.my.mrgs.internal.integration;

import games.my.mrgs.advertising.internal.requests.CampaignRequest;

/**
 * Receives integration check settings and advertising responses.
 */
public interface IntegrationCheckListener {
    /**
     * Receives the server results parsed from the integration check response.
     */
    void onSettingsReceived(IntegrationCheckConfig integrationConfig);
    /**
     * Receives a campaign request for the integration report.
     */
    void onAdvertisingResponse(CampaignRequest response);
}
