/*
 * Ties the showcase to the service lifecycle and to network transfer results. init takes the
 * shared ShowcaseImpl and registers this module for two transfer command names. The first resumed
 * activity triggers one content reload. Transfer results that carry showcase sending params are
 * parsed into a SliderContent and reconciled with the slider already held. The result is saved to
 * preferences as JSON with a timestamp, its images are downloaded, and the impl is told the
 * content has loaded. Failures clear the loading flag and post a reload task.
 */
package ru.pelraro.mrgservice.showcase.internal;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.ModuleRegistry;
import ru.pelraro.mrgservice.internal.integration.IntegrationLogger;
import ru.pelraro.mrgservice.showcase.MRGSShowcase;
import ru.pelraro.mrgservice.showcase.internal.data.ShowcaseImage;
import ru.pelraro.mrgservice.showcase.internal.data.SliderContent;
import ru.pelraro.mrgservice.showcase.internal.data.storage.AdsStorage;
import ru.pelraro.mrgservice.showcase.internal.utils.AdsImageUtils;
import ru.pelraro.mrgservice.utils.MRGSJson;
import ru.pelraro.mrgservice.utils.ThreadUtils;

final class MRGSShowcaseModule extends MRGSLifecycleModule implements MRGSTransferManager.TransferCallback {

    /**
     * This stays null until init runs, and every handler checks it before use.
     */
    public ShowcaseImpl showcase;

    /**
     * A latch: only the first onActivityResumed with a showcase present reloads content, and later
     * resumes do nothing.
     */
    public boolean showcaseShown = false;

    public MRGSShowcaseModule() {}

    @Override
    public String getVersion() {
        return "5.1.1" + ":" + 11352;
    }

    @Override
    public boolean init(ModuleRegistry registry, MRGServiceParams params, MRGSExternalSDKParams externalSdkParams) {
        IntegrationLogger.getInstance().showcaseEnabled = true;

        showcase = (ShowcaseImpl) MRGSShowcase.getInstance();

        registry.registerTransferCallback("iuas_check_campaign", this);
        registry.registerTransferCallback("iuas_test_campaign", this);

        return true;
    }

    @Override
    public void onTransferFailed(MRGSMap eventParams, String errorMessage, MRGSMap transfer) {
        // Only transfers whose SENDING_PARAMS hold a showcase entry belong to this module; all
        // other transfers are ignored.
        boolean isCommandRequest = transfer != null && transfer.getFromPath("SENDING_PARAMS", "showcase") != null;

        if (!isCommandRequest) {
            return;
        }

        if (showcase != null) {
            MRGSLog.vp("MRGSShowcase onRequestFailure, cause: " + errorMessage);
            // Clearing loading marks the request as finished, and the reload is posted through
            // ThreadUtils rather than run inline.
            showcase.loading = false;
            ThreadUtils.post(new ReloadContentTask(showcase));
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (showcase != null && !showcaseShown) {
            showcase.reloadContent(false);
            showcaseShown = true;
        }
    }

    @Override
    public String getName() { 
        return MRGSModules.SHOWCASE.moduleName;
    }

    @Override
    public void onTransferResult(String response, MRGSMap transfer) {
        boolean isCommandRequest = transfer != null && transfer.getFromPath("SENDING_PARAMS", "showcase") != null;

        if (!isCommandRequest) {
            return;
        }

        // A body that does not parse, or that lacks a "response" key, goes to onTransferFailed
        // with null eventParams, so it gets the same reload as a network failure.
        MRGSMap params = MRGSJson.mapWithString(response);
        if (params == null || !params.containsKey("response")) {
            onTransferFailed(null, "Response is null", transfer);
            return;
        }

        if (showcase != null) {
            Object respBody = params.get("response");
            // A "response" value that is not a map is ignored: loading is left unchanged and no
            // reload is posted.
            if (respBody instanceof MRGSMap) {
                MRGSMap content = (MRGSMap) respBody;
                showcase.loading = false;
                SliderContent slider = SliderContent.fromMap(content);
                SliderContent current = showcase.currentSlider;
                if (current != null) {
                    // This is a null-safe id comparison. The ids differ when exactly one is null
                    // or both are non-null and unequal. For example, current "a" and new "b" take
                    // the full-drop branch, while null and null take the partial branch.
                    if (current.getId() == null ? slider.getId() != null : !current.getId().equals(slider.getId())) {
                        // another slider arrived: drop the cached one completely
                        showcase.storage.getPreferences().edit().remove("roller_ads").remove("timestamp").apply();
                        MRGSLog.function();
                        if (showcase.currentSlider != null) {
                            MRGSLog.vp("MRGSShowcase" + " sliderComplete id: " + showcase.currentSlider.getId());
                            for (ShowcaseImage campaign : showcase.currentSlider.getCampaigns()) {
                                showcase.removeCampaign(campaign);
                            }
                            showcase.currentSlider = null;
                        }
                    } else {
                        // same slider: drop only campaigns missing from the new content
                        HashSet<Object> newIds = new HashSet<>();
                        for (ShowcaseImage campaign : slider.getCampaigns()) {
                            newIds.add(campaign.id);
                        }
                        // Removals are gathered first, so the loop over the current campaigns
                        // finishes before any removeCampaign call.
                        ArrayList<ShowcaseImage> removed = new ArrayList<>();
                        for (ShowcaseImage campaign : current.getCampaigns()) {
                            if (!newIds.contains(campaign.id)) {
                                removed.add(campaign);
                            }
                        }
                        for (ShowcaseImage campaign : removed) {
                            showcase.removeCampaign(campaign);
                        }
                    }
                }
                // In every branch the new slider becomes the current one; when no slider was held,
                // nothing is removed first.
                showcase.currentSlider = slider;
                MRGSLog.vp("MRGSShowcase" + " processContent for slider id: " + slider.getId());

                AdsStorage storage = showcase.storage;
                MRGSMap sliderMap = new MRGSMap();
                // The id is left out of the stored JSON when it is null, and the click and skip
                // times are stored as strings.
                String sliderId = slider.id;
                if (sliderId != null) {
                    sliderMap.put("id", sliderId);
                }
                sliderMap.put("click_time", String.valueOf(slider.clickTime));
                sliderMap.put("skip_time", String.valueOf(slider.skipTime));
                // The campaigns key is written only for a non-empty list, so an empty slider
                // stores only its id and times.
                if (slider.campaigns.size() > 0) {
                    MRGSList campaigns = new MRGSList(slider.campaigns.size());
                    for (ShowcaseImage campaign : slider.campaigns) {
                        MRGSMap campaignMap = new MRGSMap();
                        campaignMap.put("id", campaign.id);
                        campaignMap.put("link", campaign.link);
                        campaignMap.put("recipient_id", campaign.recipientId);
                        campaignMap.put("creative_file", campaign.creativeFile);
                        campaignMap.put("creative_file_hash", campaign.creativeFileHash);
                        String file800 = campaign.creativeFile800;
                        // Each sized creative is stored only when both its file and its hash are
                        // present; a file without a hash, or a hash without a file, is left out.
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
                    sliderMap.put("campaigns", campaigns);
                }
                // The snapshot and the current time are written in one editor with apply(), which
                // writes to disk asynchronously.
                storage.getPreferences().edit().putString("roller_ads", sliderMap.asJsonString())
                        .putLong("timestamp", System.currentTimeMillis()).apply();

                Context context = showcase.context;
                // Without a context no images are downloaded, but onContentLoaded still runs.
                if (context != null) {
                    File imagesDir = AdsImageUtils.getShowcaseCacheDir(context);
                    showcase.imageDownloader.download(slider, imagesDir);
                }
                showcase.onContentLoaded();
            }
        }

    }

}
