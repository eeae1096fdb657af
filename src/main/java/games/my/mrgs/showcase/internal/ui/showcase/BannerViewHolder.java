/*
 * View holder for one carousel item; it looks up the banner ImageView by R.id.banner once, when
 * the holder is created, and keeps it for binding.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.showcase.internal.common.BaseViewHolder;

public final class BannerViewHolder extends BaseViewHolder {

    public final ImageView bannerView;

    public BannerViewHolder(ViewGroup parent) {
        super(parent);
        bannerView = itemView.findViewById(R.id.banner);
    }
}
