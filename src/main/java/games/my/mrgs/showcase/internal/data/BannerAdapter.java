/*
 * Sizes and draws banner cards in a horizontal RecyclerView. The first holder created fixes one
 * item width from the parent height and a ratio resource. Every item then gets that width and the
 * parent's full height. Binding gives each item a rounded, bitmap-less banner drawable, or an
 * elevated placeholder background before Android P.
 */
package games.my.mrgs.showcase.internal.data;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.showcase.internal.common.StoreLinkAdapter;
import games.my.mrgs.showcase.internal.ui.graphics.BannerDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.GravityBannerDrawable;
import games.my.mrgs.showcase.internal.ui.graphics.RoundedBannerDrawable;
import games.my.mrgs.showcase.internal.ui.showcase.BannerViewHolder;

public class BannerAdapter extends StoreLinkAdapter<BannerViewHolder> {

    /**
     * Guards the width computation so it runs only for the first holder created; later parent size
     * changes do not alter computedWidth.
     */
    public boolean sizeComputed = false;
    public int computedWidth = 0;
    /**
     * The last item size used, in pixels; subclasses read width and height as the target size for
     * decoding banner bitmaps.
     */
    public int width;
    public int height;

    @NonNull
    @Override
    public final BannerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item width is computed once from the parent size
        if (!sizeComputed) {
            sizeComputed = true;
            boolean isLandscape = parent.getHeight() < parent.getWidth();
            final Context context = parent.getContext();
            float ratio;
            if (isLandscape) {
                ratio = context.getResources().getFloat(R.dimen.mrgs_showcase_banner_ratio);
                // Landscape multiplies the height by the ratio, portrait divides by it: with ratio
                // 1.5 and height 400, landscape gives 600 and portrait gives 266 after int
                // truncation.
                computedWidth = (int) (ratio * parent.getHeight());
            } else {
                ratio = context.getResources().getFloat(R.dimen.mrgs_showcase_banner_ratio);
                computedWidth = (int) (parent.getHeight() / ratio);
            }
        }
        width = computedWidth;
        height = parent.getHeight();
        BannerViewHolder holder = new BannerViewHolder(parent);
        // LinearLayout params give the item the fixed computed width while its height follows the
        // parent.
        holder.itemView.setLayoutParams(new LinearLayout.LayoutParams(computedWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BannerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        Resources res = holder.itemView.getContext().getResources();
        final float radius = res.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_corner_radius);
        // From Android P on, the banner is a BannerDrawable with no bitmap, clipped to the corner
        // radius; older versions get an elevation shadow and a rounded placeholder background
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BannerDrawable drawable;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = new RoundedBannerDrawable(res, null);
            } else {
                drawable = new GravityBannerDrawable(res, null);
            }
            drawable.setCornerRadius(radius);
            holder.bannerView.setImageDrawable(drawable);
        } else {
            ImageView view = holder.bannerView;
            float shadowRadius = res.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius);
            ViewCompat.setElevation(view, shadowRadius);
            holder.bannerView.setBackgroundResource(R.drawable.mrgs_banner_placeholder_corner);
        }

    }

    @Override
    public int getItemCount() {
        // A fixed count of three items, each bound with no bitmap.
        return 3;
    }

}
