/*
 * Adds a store-opening click handler to every item bound by a subclass adapter. On a click it
 * takes the campaign at the holder's current position from the presenter's RollerAds. It reports
 * the click through a CampaignClickReporter kept per campaign in the presenter. It then starts an
 * ACTION_VIEW intent for the campaign link. The presenter's clickEnabled flag makes only one click
 * per presenter go through.
 */
package games.my.mrgs.showcase.internal.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGService;
import games.my.mrgs.showcase.internal.data.AdCampaign;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.metrics.CampaignClickReporter;
import games.my.mrgs.showcase.internal.ui.showcase.ShowcasePresenter;

import java.util.ArrayList;

public abstract class StoreLinkAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface ClickListener { }

    /**
     * Must hold a ShowcasePresenter, because onClick casts it to one; while it is null, clicks do
     * nothing.
     */
    public ClickListener clickListener;

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // The position is read when the click happens rather than at bind time, so it
                    // reflects items moved or removed after binding.
                    final int p = holder.getBindingAdapterPosition();
                    final ShowcasePresenter listener = (ShowcasePresenter) clickListener;
                    RollerAds rollerAds = listener.rollerAds;
                    if (rollerAds != null) {
                        // only the first click opens the store
                        if (!listener.clickEnabled) return;
                        listener.clickEnabled = false;

                        // The index from the holder is applied to a fresh snapshot of the campaign
                        // list.
                        final ArrayList<AdCampaign> campaigns = rollerAds.copyCampaigns();
                        AdCampaign target = campaigns.get(p);
                        try {
                            MRGSLog.vp("j openStoreLink: " + target.link);
                            Context context = MRGService.getAppContext();
                            // Reporters are created lazily and cached by campaign id, so repeated
                            // clicks on one campaign reuse the same reporter.
                            CampaignClickReporter reporter = listener.reporters.get(target.id);
                            if (reporter == null) {
                                reporter = new CampaignClickReporter(target);
                                listener.reporters.put(target.id, reporter);
                            }
                            reporter.trackAdClick(context);
                            Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target.link));
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an Activity.
                            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(storeIntent);
                        } catch (ActivityNotFoundException e) {
                            MRGSLog.vp("j openStoreLink error: browser not found");
                            MRGSMetrics.addMetric(
                                -14,
                                1,
                                0,
                                Integer.parseInt(target.id)
                            );
                        }
                    }
                }
            }
        });
    }

}
