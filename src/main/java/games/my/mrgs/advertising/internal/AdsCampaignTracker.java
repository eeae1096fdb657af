/*
 * Builds requests for one campaign and enqueues them through MRGSTransferManager, marked to send
 * at once. A click is reported by sendClickEvent. A show is reported by either sendShowEvent,
 * which goes through CampaignRequest, or sendWatchedEvent, which adds viewing details. The two
 * show methods share the showSent flag, so whichever is called first is the only one sent, and
 * both tell AdvertHistoryManager that the campaign was shown. watchStartTime and pauseCount are
 * filled in by BackgroundAdsFragment during playback.
 */
package games.my.mrgs.advertising.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.advertising.internal.history.AdvertHistoryManager;
import games.my.mrgs.advertising.internal.requests.CampaignRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.optional.Optional;

/**
 * Reports clicks and shows of a campaign, each of them only once.
 */
public final class AdsCampaignTracker {

    public final MRGSAdvertisingCampaign campaign;
    /**
     * Set before the click request is built, so any later call only logs.
     */
    public boolean clickSent;
    /**
     * Shared by sendShowEvent and sendWatchedEvent; once it is set, neither method sends again.
     */
    public boolean showSent;

    /**
     * -1 means watching has not started; BackgroundAdsFragment.onResume sets it on the first
     * resume.
     */
    public long watchStartTime = -1L;
    /**
     * Incremented on each BackgroundAdsFragment.onPause and reported as number_of_pauses.
     */
    public int pauseCount = 0;

    /**
     * sendWatchedEvent sends this as payload only when it is present and non-empty; sendShowEvent
     * always passes it, as an empty string if absent.
     */
    public Optional<String> payload;

    public AdsCampaignTracker(MRGSAdvertisingCampaign campaign, Optional<String> payload) {
        this.campaign = campaign;
        this.payload = payload;
    }

    /**
     * Sends the click event of the campaign to the server.
     *
     * @param activity Activity
     */
    public final void sendClickEvent(Activity activity) {
        if (!clickSent) {
            clickSent = true;
            MRGSLog.vp("MRGSAdvertisingLifeCycle advertisingClicked id: " + campaign.id);
            // A missing user agent becomes an empty string and is then left out of the request,
            // and an empty sub_id is left out the same way.
            String userAgent = DeviceIdentifierUtils.getUserAgent(activity).orElse("");
            String action = "iuas_click_campaign";
            String campaignId = campaign.id;
            String subId = campaign.subId;
            MRGSMap getParams = new MRGSMap();
            MRGSMap postParams = new MRGSMap();
            MRGSMap settingsParams = new MRGSMap();
            getParams.put("action", action);
            postParams.put("campaign_id", campaignId);
            settingsParams.put("SEND_NOW", true);
            if (MRGSStringUtils.isNotEmpty(subId)) {
                postParams.put("sub_id", subId);
            }
            if (!MRGSStringUtils.isEmpty(userAgent)) {
                postParams.put("userAgent", userAgent);
            }
            // The request is a single map: GET holds the action, POST holds the fields and
            // SENDING_PARAMS holds SEND_NOW.
            MRGSTransferManager.enqueueRequest(new MRGSMap().addObject("GET", getParams).addObject("POST", postParams)
                    .addObject("SENDING_PARAMS", settingsParams));
        } else {
            MRGSLog.vp("MRGSAdvertisingLifeCycle advertisingClicked already sent id: " + campaign.id);
        }
    }

    public final void sendShowEvent(Context context) {
        if (!showSent) {
            showSent = true;
            MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent id: " + campaign.id);
            // A plain show is always reported as not skipped.
            boolean skipped = false;
            String userAgent = DeviceIdentifierUtils.getUserAgent(context).orElse("");
            String payload_ = payload.orElse("");
            MRGSTransferManager.enqueueRequest(CampaignRequest.createCampaignRequest(campaign.id, campaign.subId, payload_, skipped, userAgent));
            AdvertHistoryManager.getInstance().onCampaignShown(campaign);
        } else {
            MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent already sent id: " + campaign.id);
        }
    }

    public final void sendWatchedEvent(Context context, long currentVideoTime, boolean fromTimer) {
        if (!showSent) {
            showSent = true;
            MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent id: " + campaign.id);
            MRGSLog.vp("MRGSAdvertisingLifeCycle currentVideoTime: " + currentVideoTime);
            MRGSLog.vp("MRGSAdvertisingLifeCycle fromTimer: " + fromTimer);
            int skipped = 0;
            String campaignId = campaign.id;
            String payload_ = payload.orElse("");
            MRGSMap getParams = new MRGSMap();
            MRGSMap postParams = new MRGSMap();
            MRGSMap settingsParams = new MRGSMap();
            getParams.put("action", "iuas_show_campaign");
            postParams.put("campaign_id", campaignId);
            if (MRGSStringUtils.isNotEmpty(campaign.subId)) {
                postParams.put("sub_id", campaign.subId);
            }
            postParams.put("skipped", skipped);
            if (!MRGSStringUtils.isEmpty(payload_)) {
                postParams.put("payload", payload_);
            }
            settingsParams.put("SEND_NOW", true);
            // Time fields go through CampaignRequest.formatSeconds: the video position, the moment
            // of queueing and the watch start.
            postParams.put("watched_till", CampaignRequest.formatSeconds(currentVideoTime));
            // sent_by_timer is sent as the string 1 or 0, not as a boolean.
            postParams.put("sent_by_timer", fromTimer ? "1" : "0");
            postParams.put("queue_adding_date", CampaignRequest.formatSeconds(System.currentTimeMillis()));
            // If onResume never recorded a start, the current time is used instead, so
            // start_watch_time is never the -1 marker.
            long startWatchTime = watchStartTime == -1 ? System.currentTimeMillis() : watchStartTime;
            postParams.put("start_watch_time", CampaignRequest.formatSeconds(startWatchTime));
            postParams.put("number_of_pauses", pauseCount);
            String userAgent = DeviceIdentifierUtils.getUserAgent(context).orElse("");
            if (!MRGSStringUtils.isEmpty(userAgent)) {
                postParams.put("userAgent", userAgent);
            }
            MRGSTransferManager.enqueueRequest(new MRGSMap().addObject("GET", getParams).addObject("POST", postParams)
                    .addObject("SENDING_PARAMS", settingsParams));

            AdvertHistoryManager.getInstance().onCampaignShown(campaign);
        } else {
            MRGSLog.vp("MRGSAdvertisingLifeCycle sendShowCampaignEvent already sent id: " + campaign.id);
        }
    }
}
