/*
 * Coordinates image loading for the showcase list. It holds the campaign list, the cache folder
 * and a small in-memory bitmap cache. Bitmap decoding runs as ScaleBitmapTask jobs, started at
 * most once per file path. It receives download results from its CampaignLoader and turns them
 * into updates on the ShowcaseDataSource registered as listener. That listener rebinds a changed
 * item, or drops a campaign whose file is broken.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.showcase.internal.utils.BitmapLoadListener;
import games.my.mrgs.showcase.internal.utils.Cancellable;
import games.my.mrgs.showcase.internal.utils.ScaleBitmapTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ShowcaseLoader implements BitmapLoadListener, CampaignLoader.LoadManagerCallback {

    public interface Host { }

    public final RollerAds ads;
    public final File cacheDir;
    public final ExecutorService executor = Executors.newFixedThreadPool(3);
    public final HashMap<String, Cancellable> tasks = new HashMap<>();
    /**
     * Holds at most ten bitmaps, keyed by the image file's absolute path, evicting the least
     * recently used.
     */
    public final androidx.collection.LruCache<String, Bitmap> bitmapCache = new androidx.collection.LruCache<>(10);
    public final CampaignLoader fileLoader = new CampaignLoader(this);
    /**
     * Sized at construction to the campaign count as initial capacity.
     */
    public final androidx.collection.SparseArrayCompat<Integer> pendingPositions;
    public Host listener;

    public ShowcaseLoader(RollerAds ads, File cacheDir) {
        this.ads = ads;
        this.cacheDir = cacheDir;
        pendingPositions = new androidx.collection.SparseArrayCompat<>(ads.campaignCount());
    }

    @Override
    public void onContentLoaded(String campaignId) {
        if (listener != null) {
            ArrayList<AdCampaign> campaigns = ads.copyCampaigns();
            int index = -1;
            for (int i = 0; i < ads.campaignCount(); i++) {
                // Campaign ids are matched against a snapshot; when no campaign matches, such as
                // for the empty id sent when there are none, index stays -1.
                if (campaignId.equals(campaigns.get(i).id)) {
                    index = i;
                    break;
                }
            }
            ((ShowcaseDataSource) listener).notifyItemChanged(index);
        }
    }

    @Override
    public void onContentLoadingFailed(String campaignId, FileLoader$LoadingStatus cause) {
        MRGSLog.vp("d onContentLoadingFailed campaignId: " + campaignId + ", cause: " + cause.name());

        if (listener == null) {
            return;
        }
        // Only BROKEN_FILE and INVALID_LINK drop a campaign; other failures such as NO_CONNECTION
        // keep it, so a later bind can request it again.
        if (cause == FileLoader$LoadingStatus.BROKEN_FILE || cause == FileLoader$LoadingStatus.INVALID_LINK) {
            ArrayList<AdCampaign> campaigns = ads.copyCampaigns();
            int index = -1;
            for (int i = 0; i < ads.campaignCount(); i++) {
                if (campaignId.equals(campaigns.get(i).id)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                // The campaign is removed from the live list, which is what getItemCount and later
                // binds read, before the adapter is fully refreshed.
                AdCampaign campaign = ads.campaigns.remove(index);
                ((ShowcaseDataSource) listener).reportLoadError(campaign, "cannot load file");
            }
        }
    }

    public final void loadBitmap(File target, int w, int h, int position) {
        HashMap<String, Cancellable> tasks = this.tasks;
        String absolutePath = target.getAbsolutePath();
        // Tasks are keyed by file path, so a second request for the same path while an entry
        // exists starts no new decode.
        Cancellable task = tasks.get(absolutePath);
        if (task == null) {
            task = new ScaleBitmapTask(target, w, h, position);
            tasks.put(absolutePath, task);
            ((ScaleBitmapTask) task).listener = this;
            ((ScaleBitmapTask) task).campaign = ads.campaigns.get(position);
            ((ScaleBitmapTask) task).executeOnExecutor(executor, new String[0]);
        }
    }
}
