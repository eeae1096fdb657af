/*
 * Builds server requests for advert campaigns: an integration check tagged with a platform, and
 * show or click reports whose parameters are packed into a map ready to queue.
 */
package games.my.mrgs.advertising.internal.requests;

import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.utils.MRGSStringUtils;

import java.util.Locale;

public final class CampaignRequest extends MRGSRequest {

    public CampaignRequest(String platform) {
        this.getParams.put("action", "checkIntegration");
        this.postParams.put("platform", platform);
    }

    /**
     * Converts milliseconds to seconds with three decimals; Locale.US keeps a dot as the
     * separator. Example: 1500 gives 1.500, and zero or negative input gives 0.000.
     */
    public static String formatSeconds(long milliseconds) {
        double result = milliseconds > 0 ? 0.001D * (double) milliseconds : 0.0D;
        return String.format(Locale.US, "%.3f", result);
    }

    /**
     * An argument of 2 selects the click action; any other value, including 0, selects the show
     * action.
     */
    public CampaignRequest(int i) {
        super();
        switch (i) {
            default:
                this.getParams.put("action", "iuas_show_campaign");
                return;
            case 2:
                this.getParams.put("action", "iuas_click_campaign");
                return;
        }
    }

    public static MRGSMap createCampaignRequest(String campaignId, String subId, String payload, boolean skipped, String imid) {
        // Passing 0 makes this a show report.
        CampaignRequest request = new CampaignRequest(0);
        request.postParams.put("campaign_id", campaignId);
        request.postParams.put("skipped", skipped ? 1 : 0);
        request.postParams.put("queue_adding_date", formatSeconds(System.currentTimeMillis()));
        // Each optional field is sent only when it is non-empty.
        if (MRGSStringUtils.isNotEmpty(payload)) {
            request.postParams.put("payload", payload);
        }
        if (MRGSStringUtils.isNotEmpty(subId)) {
            request.postParams.put("sub_id", subId);
        }
        if (MRGSStringUtils.isNotEmpty(imid)) {
            request.postParams.put("userAgent", imid);
        }
        request.sendingParams.put("SEND_NOW", true);
        return request.build();
    }

}
