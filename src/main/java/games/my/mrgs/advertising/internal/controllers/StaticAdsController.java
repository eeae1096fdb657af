/*
 * Holds the state of a dialog-based static ad. The constructor parses the campaign JSON from the
 * dialog's arguments, creates a tracker, and computes the expiry time and store URL. close()
 * dismisses the dialog and broadcasts the outcome locally. Both failure paths in the constructor
 * close the dialog at once with uncompleted set.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.internal.AdsCampaignTracker;
import games.my.mrgs.advertising.internal.HtmlAdvertDialog;
import games.my.mrgs.advertising.internal.MRGSAdvertisingCampaign;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.optional.Optional;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public final class StaticAdsController {

    public Optional<String> payload = (Optional<String>) Optional.EMPTY;
    public Optional<BitmapDrawable> bitmap = (Optional<BitmapDrawable>) Optional.EMPTY;
    /**
     * Weak so the controller does not keep the dialog alive; close() does nothing once the
     * reference has been cleared.
     */
    public WeakReference<HtmlAdvertDialog> dialogRef;

    public MRGSAdvertisingCampaign campaign;
    public AdsCampaignTracker tracker;
    public String storeUrl;

    public long expireTimeMillis;
    public boolean finished;

    public StaticAdsController(HtmlAdvertDialog dialog, Bundle arguments) {
        final String campaignJson = arguments.getString("campaign");
        if (campaignJson == null) {
            MRGSLog.vp("StaticAdsController can not extract campaign from intent");
            // dialogRef is set here so close() can dismiss the dialog.
            dialogRef = new WeakReference<>(dialog);
            close(true);
            return;
        }

        payload = Optional.ofNullable(arguments.getString("payload"));

        dialogRef = new WeakReference<>(dialog);

        // fromMap can yield null, which the branch below handles; the tracker is built before that
        // check, so it may receive a null campaign.
        campaign = MRGSAdvertisingCampaign.fromMap(MRGSJson.mapWithString(campaignJson));

        tracker = new AdsCampaignTracker(campaign, payload);

        if (campaign != null) {

            final long currentTime = System.currentTimeMillis();
            // Expiration is in seconds: with an expiration of 3600 the expiry lands 3,600,000 ms
            // after construction.
            this.expireTimeMillis = currentTime + TimeUnit.SECONDS.toMillis(campaign.expiration);
            this.storeUrl = campaign.url;

        } else {
            MRGSLog.vp("StaticAdsController can not extract campaign from json");
            close(true);
            return;
        }
    }

    public final void close(boolean uncompleted) {

        // The broadcast is sent only when the dialog is still reachable, since its activity
        // supplies the context for LocalBroadcastManager.
        final HtmlAdvertDialog view = dialogRef.get();

        if (view != null) {
            view.dismiss();

            final Intent result = new Intent("games.my.mrgs.advertising.callback");
            if (payload.isPresent()) {
                result.putExtra("games.my.mrgs.advertising.callback.payload", payload.get());
            }
            // skipped is always false here; uncompleted carries the caller's flag, which is true
            // on the constructor's failure paths.
            result.putExtra("games.my.mrgs.advertising.callback.skipped", false);
            result.putExtra("games.my.mrgs.advertising.callback.uncompleted", uncompleted);
            // campaign may be null when the campaign JSON was missing or could not be parsed.
            if (campaign != null) {
                result.putExtra("campaign_id", campaign.id);
            }
            LocalBroadcastManager.getInstance(view.getActivity()).sendBroadcast(result);
        }

    }

}
