/*
 * Connects the showcase to the service lifecycle and to server responses. initialize fetches the
 * ShowcaseImpl and registers this module for two campaign actions. The first resume triggers a
 * load, and config updates are forwarded. onLoadData takes a showcase response and reconciles the
 * new roller with the one held, deleting content of campaigns that are gone. It then saves the
 * roller to preferences with a timestamp, starts image loading into the cache directory and
 * updates the new-content count. Failures clear the loading flag and post a ShowcaseTask that
 * reports the error.
 */
package games.my.mrgs.showcase.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.config.ConfigHolder;
import games.my.mrgs.internal.config.GameConfig;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.showcase.MRGSShowcase;
import games.my.mrgs.showcase.internal.data.AdCampaign;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.data.storage.ShowcaseStorage;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

final class MRGSShowcaseModule extends MRGSLifecycleModule
        implements MRGSTransferManager.Listener, ConfigHolder.ConfigListener {

    public ShowcaseImpl showcase;
    /**
     * Set only after a resume that found showcase non-null, so a resume before initialize does not
     * use up the one-time load.
     */
    public boolean resumedOnce = false;

    public MRGSShowcaseModule() {}

    @Override
    public String getName() {
        return MRGSModules.SHOWCASE.moduleName;
    }

    @Override
    public String getDescription() {
        return "6.0.0-b02" + ":" + String.valueOf(11366);
    }

    @Override
    public boolean initialize(MRGServiceImpl service, MRGServiceParams appParams, HashMap globalParams, HashMap moduleParams) {
        IntegrationLocator.getExternalSdk(ShowcaseState.class);
        showcase = (ShowcaseImpl) MRGSShowcase.getInstance();
        // Registers this module as the listener for both campaign actions; initialize returns true
        // unconditionally.
        service.addActionListener("iuas_check_campaign", this);
        service.addActionListener("iuas_test_campaign", this);
        return true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (showcase != null && !resumedOnce) {
            showcase.loadIfNeeded(false);
            resumedOnce = true;
        }
    }

    @Override
    public void onConfigLoaded(GameConfig config) {
        // There is no null check here, so this relies on initialize having assigned showcase
        // before any config is delivered.
        showcase.onConfigLoaded(config);
    }

    @Override
    public void onLoadData(MRGSMap postBody, String response) {
        // Ignores any post body without a SENDING_PARAMS/showcase entry, so only showcase requests
        // are processed.
        if (postBody == null || postBody.getFromPath("SENDING_PARAMS", "showcase") == null) {
            return;
        }
        MRGSMap responseJson = MRGSJson.mapWithString(response);
        // A response that does not parse to a map, or that lacks the "response" key, goes to
        // onUploadFailed with "Response is null". That method clears loading and reports the
        // error.
        if (responseJson != null && responseJson.containsKey("response")) {
            ShowcaseImpl showcase = this.showcase;
            if (showcase != null) {
                Object responseData = responseJson.get("response");
                // A "response" value that is not a map leaves the roller and the loading flag
                // unchanged.
                if (responseData instanceof MRGSMap) {
                    MRGSMap data = (MRGSMap) responseData;
                    showcase.loading = false;
                    RollerAds rollerAds = RollerAds.fromMap(data);
                    RollerAds current = showcase.roller;
                    if (current != null) {
                        // Compares the showcase ids of the held roller and the new one. A
                        // different id discards all old content, while the same id deletes only
                        // campaigns missing from the new roller.
                        if (!current.getShowcaseId().equals(rollerAds.getShowcaseId())) {
                            // A new slider replaces the current one: drop the cached content
                            showcase.storage.getPreferences().edit().remove("roller_ads").remove("timestamp").apply();
                            MRGSLog.function();
                            // The preference entries are removed first. Then each campaign of the
                            // old roller has its content deleted, and the roller is cleared before
                            // the new one is assigned below.
                            if (showcase.roller != null) {
                                MRGSLog.vp("MRGSShowcase" + " sliderComplete id: " + showcase.roller.getShowcaseId());
                                for (AdCampaign campaign : (ArrayList<AdCampaign>) showcase.roller.copyCampaigns()) {
                                    showcase.deleteContent(campaign);
                                }
                                showcase.roller = null;
                            }
                        } else {
                            // Same slider: remove only campaigns that are no longer served
                            HashSet ids = new HashSet<>();
                            // Example: current campaigns a, b, c and new campaigns b, c, d delete
                            // only a; d is left to the loader started below.
                            for (AdCampaign campaign : (ArrayList<AdCampaign>) rollerAds.copyCampaigns()) {
                                ids.add(campaign.id);
                            }
                            ArrayList removed = new ArrayList<>();
                            for (AdCampaign campaign : (ArrayList<AdCampaign>) current.copyCampaigns()) {
                                if (!ids.contains(campaign.id)) {
                                    removed.add(campaign);
                                }
                            }
                            for (AdCampaign campaign : (ArrayList<AdCampaign>) removed) {
                                showcase.deleteContent(campaign);
                            }
                        }
                    }
                    // The new roller replaces the held one in both branches, and also when no
                    // roller was held.
                    showcase.roller = rollerAds;
                    MRGSLog.vp("MRGSShowcase" + " processContent for slider id: " + rollerAds.getShowcaseId());
                    ShowcaseStorage storage = showcase.storage;
                    // Rebuilds the roller as a map for the roller_ads preference. The id is
                    // included only when non-null, click and skip times are stored as strings, and
                    // campaigns are included only when there is at least one.
                    MRGSMap saved = new MRGSMap();
                    String id = rollerAds.showcaseId;
                    if (id != null) {
                        saved.put("id", id);
                    }
                    saved.put("click_time", String.valueOf(rollerAds.clickTime));
                    saved.put("skip_time", String.valueOf(rollerAds.skipTime));
                    if (rollerAds.campaigns.size() > 0) {
                        MRGSList campaigns = new MRGSList(rollerAds.campaigns.size());
                        for (AdCampaign campaign : rollerAds.campaigns) {
                            MRGSMap campaignMap = new MRGSMap();
                            campaignMap.put("id", campaign.id);
                            campaignMap.put("link", campaign.link);
                            campaignMap.put("recipient_id", campaign.recipientId);
                            campaignMap.put("creative_file", campaign.creativeFile);
                            campaignMap.put("creative_file_hash", campaign.creativeFileHash);
                            String file800 = campaign.creativeFile800;
                            // Each resolution variant (800, 1200, 1920, 2400) is saved only when
                            // both its file and its hash are non-null, so a half-filled variant is
                            // left out of the stored map.
                            if (file800 != null && campaign.creativeFileHash800 != null) {
                                campaignMap.put("creative_file_800", file800);
                                campaignMap.put("creative_file_hash_800", campaign.creativeFileHash800);
                            }
                            String file1200 = campaign.creativeFile1200;
                            if (file1200 != null && campaign.creativeFileHash1200 != null) {
                                campaignMap.put("creative_file_1200", file1200);
                                campaignMap.put("creative_file_hash_1200", campaign.creativeFileHash1200);
                            }
                            String file1920 = campaign.creativeFile1920;
                            if (file1920 != null && campaign.creativeFileHash1920 != null) {
                                campaignMap.put("creative_file_1920", file1920);
                                campaignMap.put("creative_file_hash_1920", campaign.creativeFileHash1920);
                            }
                            String file2400 = campaign.creativeFile2400;
                            if (file2400 != null && campaign.creativeFileHash2400 != null) {
                                campaignMap.put("creative_file_2400", file2400);
                                campaignMap.put("creative_file_hash_2400", campaign.creativeFileHash2400);
                            }
                            campaigns.add(campaignMap);
                        }
                        saved.put("campaigns", campaigns);
                    }
                    // The timestamp is in milliseconds and saved together with the roller; a
                    // showcase id change above removes both keys together.
                    storage.getPreferences().edit().putString("roller_ads", MRGSJson.stringWithMap(saved))
                            .putLong("timestamp", System.currentTimeMillis()).apply();
                    Context context = showcase.context;
                    // Without a context no images are requested, but the roller is still saved and
                    // the new-content count still updated.
                    if (context != null) {
                        File file = AdsImageUtils.getCacheDirectory(context);
                        showcase.campaignLoader.loadAds(rollerAds, file);
                    }
                    // Called last, after the roller, its stored copy and the image loader have
                    // been set.
                    showcase.updateNewContentCount();
                }
            }
        } else {
            String error = "Response is null";
            onUploadFailed(null, error, postBody);
        }
    }

    @Override
    public void onUploadFailed(MRGSMap errorMap, String errorMessage, MRGSMap postBody) {
        // Uses the same filter as onLoadData, so failures of other requests are ignored.
        if (postBody == null || postBody.getFromPath("SENDING_PARAMS", "showcase") == null) {
            return;
        }
        // Logs the cause, clears loading and posts a ShowcaseTask through TaskRunner to call
        // notifyLoadingError; nothing happens if showcase was never set.
        if (showcase != null) {
            MRGSLog.vp("MRGSShowcase onRequestFailure, cause: " + errorMessage);
            showcase.loading = false;
            TaskRunner.execute(new ShowcaseTask(showcase));
        }
    }
}
