/*
 * Downloads and checks campaign banner images into a per-campaign cache folder. Each request
 * becomes a TitleLoadTask run on a three-thread pool. The tasks map holds at most one task in
 * flight per campaign id. Task results come back through the LoadCallback methods, which drop the
 * map entry and forward to the LoadManagerCallback.
 */
package games.my.mrgs.showcase.internal.data;

import android.os.AsyncTask;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CampaignLoader implements LoadCallback {

    /**
     * Three worker threads shared by all download tasks of this loader.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Keyed by campaign id; an entry lives from submission until its task reports back, which
     * blocks duplicate submissions meanwhile.
     */
    public final TreeMap<String, TitleLoadTask> tasks = new TreeMap<>();

    public final LoadManagerCallback callback;
    public boolean loading;

    public CampaignLoader(LoadManagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onContentLoaded(String campaignId) {
        loading = true;
        // The entry is removed before forwarding, so the callback can submit a new request for the
        // same campaign.
        tasks.remove(campaignId);
        callback.onContentLoaded(campaignId);
    }

    @Override
    public void onContentLoadingFailed(String campaignId, FileLoader$LoadingStatus cause) {
        tasks.remove(campaignId);
        callback.onContentLoadingFailed(campaignId, cause);
    }

    public void loadAdvert(AdCampaign campaign, File cacheRoot, AdsImageUtils.QUALITY quality) {
        if (loading) {
            loading = false;
        }
        // A campaign with no image name for the asked quality fails at once with INVALID_REQUEST,
        // without creating a task.
        if (MRGSStringUtils.isEmpty(AdsImageUtils.getImageFileName(campaign, quality))) {
            loading = false;
            callback.onContentLoadingFailed(campaign.id, FileLoader$LoadingStatus.INVALID_REQUEST);
            return;
        }

        MRGSLog.function();

        final String imageName = AdsImageUtils.getImageFileName(campaign, quality);
        final String campaignId = campaign.id;
        // Images are stored under cacheRoot/<campaignId>; mkdirs does nothing if the folder
        // already exists.
        File file = new File(cacheRoot, campaignId);
        file.mkdirs();

        ArrayList<TitleRequest> requests = new ArrayList<>();
        if (imageName != null) {
            games.my.mrgs.showcase.internal.utils.ImageInfo scaledImage = AdsImageUtils.getSuitableImage(campaign, quality);
            requests.add(new TitleRequest(scaledImage.url, scaledImage.hash, new File(file, imageName)));
        }

        final TitleLoadTask task = new TitleLoadTask(campaignId, requests, this);
        // A second request for a campaign already in flight is dropped, even for another quality:
        // a HIGH request made while the LOW download runs starts nothing.
        if (!tasks.containsKey(campaignId)) {
            tasks.put(campaignId, task);
            task.executeOnExecutor(executor);
        }
    }

    public void loadAds(RollerAds ads, File cacheRoot) {
        ArrayList<AdCampaign> copy = ads.copyCampaigns();
        if (!copy.isEmpty()) {
            // Only the first three campaigns are preloaded at LOW quality: with five campaigns,
            // indexes 0 to 2 are requested.
            int size = Math.min(copy.size(), 3);
            for (AdCampaign campaign : copy.subList(0, size)) {
                loadAdvert(campaign, cacheRoot, AdsImageUtils.QUALITY.LOW);
            }
        } else {
            loading = true;
            // With no campaigns, success is reported at once with an empty campaign id.
            callback.onContentLoaded("");
        }
    }

    public interface LoadManagerCallback {

        void onContentLoadingFailed(String campaignId, FileLoader$LoadingStatus cause);

        void onContentLoaded(String campaignId);

    }

}
