/*
 * Binds each campaign banner to the image already cached for it and triggers the next load that is
 * missing. Binding looks for the HIGH image file first and then the LOW one. A decoded bitmap is
 * read from the ShowcaseLoader memory cache. A file on disk that has no decoded bitmap yet is
 * handed to loadBitmap. A file missing from disk is requested through the CampaignLoader. When a
 * download finishes, ShowcaseLoader calls back into this adapter, which rebinds the item and picks
 * up the newer image.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.showcase.internal.ui.graphics.BannerDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.GravityBannerDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.RoundedBannerDrawable;
import games.my.mrgs.showcase.internal.ui.showcase.BannerViewHolder;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.io.File;
import java.util.ArrayList;

public final class ShowcaseDataSource extends BannerAdapter implements ShowcaseLoader.Host {

    /**
     * Fixed to false in the constructor; when true, each item also shows a label naming the cache
     * its bitmap came from.
     */
    public final boolean showResolution;
    public final Context context;
    public final ShowcaseLoader imageController;

    public ShowcaseDataSource(Context context, ShowcaseLoader imageController) {
        this.context = context;
        this.imageController = imageController;
        // Registering as the loader's listener lets its callbacks reach notifyItemChanged and
        // reportLoadError on this adapter.
        this.imageController.listener = this;
        showResolution = false;
    }

    /**
     * Called after a broken campaign was removed. It logs and records a metric keyed by the
     * numeric campaign id, then refreshes the whole list, because the removal shifts the positions
     * of later items.
     */
    public final void reportLoadError(AdCampaign campaign, String cause) {
        if (campaign != null) {
            MRGSLog.error("AdsEvents campaign not loaded: " + campaign.id + " " + cause);
            MRGSMetrics.addMetric(-10, 1, 0, Integer.parseInt(campaign.id));
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        // The count follows the live campaign list, so it shrinks when ShowcaseLoader removes a
        // broken campaign.
        return imageController.ads.campaignCount();
    }

    @Override
    public final void onBindViewHolder(BannerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Prefer the cached high quality bitmap, fall back to the low quality one and request what is missing
        BitmapResult result;
        AdsImageUtils.QUALITY quality = AdsImageUtils.QUALITY.LOW;
        ArrayList<AdCampaign> campaigns = imageController.ads.copyCampaigns();
        // A position past the snapshot, for example after a campaign was removed, binds an empty
        // banner.
        if (!(position < campaigns.size())) {
            MRGSLog.vp("d trying to get bitmap at position: " + position + " but has only: " + campaigns.size());
            result = BitmapResult.EMPTY;
        } else {
            AdCampaign campaign = campaigns.get(position);
            File file = AdsImageUtils.getImageFile(campaign, imageController.cacheDir, AdsImageUtils.QUALITY.HIGH);
            if (file != null && file.exists()) {
                Bitmap bitmap = imageController.bitmapCache.get(file.getAbsolutePath());
                if (bitmap != null) {
                    result = new BitmapResult(bitmap, AdsImageUtils.QUALITY.HIGH);
                } else {
                    // The HIGH file is on disk but not decoded yet, so decoding starts at the
                    // current item size while the LOW bitmap, if cached, is shown meanwhile.
                    imageController.loadBitmap(file, width, height, position);
                    File lowFile = AdsImageUtils.getImageFile(campaign, imageController.cacheDir, quality);
                    Bitmap lowBitmap = null;
                    if (lowFile != null && lowFile.exists()) {
                        lowBitmap = imageController.bitmapCache.get(lowFile.getAbsolutePath());
                    }
                    result = lowBitmap != null ? new BitmapResult(lowBitmap, quality) : BitmapResult.EMPTY;
                }
            } else {
                File lowFile = AdsImageUtils.getImageFile(campaign, imageController.cacheDir, quality);
                if (lowFile != null && lowFile.exists()) {
                    Bitmap bitmap = imageController.bitmapCache.get(lowFile.getAbsolutePath());
                    if (bitmap != null) {
                        // LOW is shown while the HIGH file is requested; CampaignLoader ignores
                        // this if a task for the same campaign is still running.
                        imageController.fileLoader.loadAdvert(campaign, imageController.cacheDir, AdsImageUtils.QUALITY.HIGH);
                        result = new BitmapResult(bitmap, quality);
                    } else {
                        // The LOW file exists but is not decoded yet, so the banner stays empty
                        // until decoding finishes.
                        imageController.loadBitmap(lowFile, width, height, position);
                        result = BitmapResult.EMPTY;
                    }
                } else {
                    // Neither file is on disk, so the LOW image is downloaded first; the HIGH one
                    // is requested on a later bind once LOW is cached.
                    imageController.fileLoader.loadAdvert(campaign, imageController.cacheDir, quality);
                    result = BitmapResult.EMPTY;
                }
            }
        }

        Resources res = context.getResources();
        final float radius = res.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius);
        // From Android P on, the bitmap, which may be null, goes into a BannerDrawable; older
        // versions use elevation plus either the placeholder or a RoundedBitmapDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BannerDrawable drawable;
            Bitmap bitmap = result.bitmap;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = new RoundedBannerDrawable(res, bitmap);
            } else {
                drawable = new GravityBannerDrawable(res, bitmap);
            }
            drawable.setCornerRadius(radius);
            holder.bannerView.setImageDrawable(drawable);
        } else {
            float shadowRadius = res.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius);
            ViewCompat.setElevation(holder.bannerView, shadowRadius);
            if (result.bitmap == null) {
                holder.bannerView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner);
            } else {
                RoundedBitmapDrawable roundedBitmapDrawable;
                Resources resources = context.getResources();
                Bitmap bitmap = result.bitmap;
                roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
                roundedBitmapDrawable.setCornerRadius(radius);
                holder.bannerView.setImageDrawable(roundedBitmapDrawable);
            }
        }

        if (showResolution) {
            String res2;
            // Null quality marks the EMPTY result, so "Default" means no cached bitmap was shown.
            if (result.quality == null) {
                res2 = "Default";
            } else if (result.quality == AdsImageUtils.QUALITY.LOW) {
                res2 = "lq cache";
            } else {
                res2 = "hq cache";
            }
            ViewStub infoStub = holder.itemView.findViewById(R.id.resolution_stub);
            // The stub is inflated only on the first bind; afterwards it is no longer in the view
            // tree, findViewById returns null and only the text is updated.
            if (infoStub != null) {
                infoStub.inflate();
            }
            TextView infoView = holder.itemView.findViewById(R.id.resolution_text);
            if (infoView != null) {
                infoView.setText(res2);
            }
        }
    }

}
