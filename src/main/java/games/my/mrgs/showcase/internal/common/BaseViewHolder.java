/*
 * Provides the RecyclerView holder for one showcase banner item, built from the mrgs_view_banner
 * layout.
 */
package games.my.mrgs.showcase.internal.common;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sellevan.steamcity.android.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(ViewGroup parent) {
        // The layout is inflated with attachToRoot false because RecyclerView adds the item view
        // to the parent itself.
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.mrgs_view_banner, parent, false));
    }

}
