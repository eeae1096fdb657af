/*
 * Building a presenter links it into the fragment through fragment.presenter, and each callback
 * returns early while the fragment is null or has no activity. Every load replaces rollerAds and
 * dataSource. The error path unsubscribes from showcase.listeners, and the closed flag lets only
 * one completion broadcast go out per presenter.
 */
package games.my.mrgs.showcase.internal.ui.showcase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sellevan.steamcity.android.R;

import games.my.mrgs.showcase.internal.ShowcaseImpl;
import games.my.mrgs.showcase.internal.common.StoreLinkAdapter;
import games.my.mrgs.showcase.internal.data.RollerAds;
import games.my.mrgs.showcase.internal.data.ShowcaseDataSource;
import games.my.mrgs.showcase.internal.data.ShowcaseLoader;
import games.my.mrgs.showcase.internal.metrics.CampaignClickReporter;
import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the showcase fragment to the loaded roller: fills the carousel when the roller is loaded,
 * offers a retry when loading fails, and reports the end of the show.
 */
public final class ShowcasePresenter implements ShowcaseCallbacks, StoreLinkAdapter.ClickListener, ShowcaseImpl.AdsLoadListener {

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process that registered for
     * this action get it.
     */
    public static final String SHOW_COMPLETED_ACTION = "games.my.mrgs.showcase.action.SHOW_COMPLETED";

    public ShowcaseFragment fragment;
    public final ShowcaseImpl showcase;
    public ShowcaseDataSource dataSource;
    public RollerAds rollerAds;
    public boolean clickEnabled;
    public final Map<String, CampaignClickReporter> reporters = new HashMap<>();
    public boolean resumed;
    private boolean closed;

    public ShowcasePresenter(ShowcaseFragment fragment, ShowcaseImpl showcase) {
        this.fragment = fragment;
        this.showcase = showcase;
        fragment.presenter = this;
    }

    @Override
    public void onRollerLoaded(RollerAds roller) {
        // A roller that arrives after the fragment has lost its activity is dropped, since
        // requireContext below would throw.
        if (fragment == null || roller == null || fragment.getActivity() == null) {
            return;
        }
        final Context context = fragment.requireContext();
        rollerAds = roller;
        // Each load builds a fresh data source over the roller, which reads images from this
        // context's cache directory.
        dataSource = new ShowcaseDataSource(context, new ShowcaseLoader(roller, AdsImageUtils.getCacheDirectory(context)));
        dataSource.clickListener = this;
        fragment.recyclerView.setAdapter(dataSource);
        // Clicks are enabled only once the carousel has its adapter.
        clickEnabled = true;
    }

    @Override
    public void onAdvertisingLoadingError() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        showcase.listeners.remove(this);
        // Held in a local so the posted lambda uses this fragment even if the field changes before
        // the lambda runs.
        final ShowcaseFragment fragment = this.fragment;
        // Back or an outside touch can't dismiss the dialog, so the user must pick retry, close or
        // cancel.
        fragment.requireActivity().runOnUiThread(() -> new AlertDialog.Builder(fragment.requireActivity())
                .setMessage(R.string.mrgs_showcase_loading_error)
                .setPositiveButton(R.string.mrgs_showcase_retry, new ShowcaseEnableListener(fragment))
                .setNegativeButton(R.string.mrgs_showcase_close, new ShowcaseCloseListener(fragment))
                .setNeutralButton(android.R.string.cancel, new ShowcaseCancelListener(fragment))
                .setCancelable(false)
                .show());
    }

    /**
     * Tells the showcase that the show ended, once, and finishes the activity.
     */
    public void close() {
        if (!closed) {
            closed = true;
            // Uses showcase.context rather than the fragment, so the broadcast still goes out
            // after the fragment is gone.
            LocalBroadcastManager.getInstance(showcase.context).sendBroadcast(new Intent(SHOW_COMPLETED_ACTION));
        }
        final FragmentActivity activity = fragment != null ? fragment.getActivity() : null;
        // Skipping an activity that is already finishing makes a repeated close harmless.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
