/*
 * Queues a click event for one ad campaign so that MRGSTransferManager sends it. trackAdClick
 * builds three maps. The GET map carries the click action, the POST map carries the campaign id
 * and an optional userAgent, and the sending-options map asks for immediate delivery. It nests
 * them under the GET, POST and SENDING_PARAMS keys and adds the result to the shared sending
 * buffer.
 */
package games.my.mrgs.showcase.internal.metrics;

import android.content.Context;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.showcase.internal.data.AdCampaign;

import java.util.Map;

public final class CampaignClickReporter {

    public final AdCampaign campaign;

    public CampaignClickReporter(AdCampaign campaign) {
        this.campaign = campaign;
    }

    public final void trackAdClick(Context context) {
        MRGSLog.vp("AdsEvents advertisingClicked id: " + campaign.id);

        String campignIdString = campaign.id;

        // orElse("") turns a missing value into an empty string, so the isEmpty check below leaves
        // userAgent out of the POST map rather than sending it empty.
        String advertisingId = DeviceIdentifierUtils.getUserAgent(context).orElse("");

        final Map getParams = new MRGSMap();
        final Map postParams = new MRGSMap();
        final Map otherParams = new MRGSMap();

        getParams.put("action", "iuas_click_campaign");
        postParams.put("campaign_id", campignIdString);
        otherParams.put("SEND_NOW", true);

        if (!MRGSStringUtils.isEmpty(advertisingId)) {
            postParams.put("userAgent", advertisingId);
        }
        final MRGSMap pluggerParams = new MRGSMap()
                .addObject("GET", getParams)
                .addObject("POST", postParams)
                .addObject("SENDING_PARAMS", otherParams);

        MRGSTransferManager.addToSendingBuffer(pluggerParams);
    }
}
