/*
 * Drives a BidMachineAd through its lifecycle: each process method checks ad.currentState, may
 * update it, logs, and posts a notifier, so the listener is called later rather than inside the
 * process call. It also owns an optional AdCridThreadHandler built from the response's crid, which
 * is released on expiry and destroy.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import java.util.Map;

import io.bidmachine.core.ConnectivityUtils;
import io.bidmachine.core.VisibilitySource;
import io.bidmachine.utils.AdError2;

public final class BidMachineAdProcessCallback implements AdProcessCallback {

    @NonNull
    public final BidMachineAd ad;
    /**
     * Null until a load success whose response sets useCridHandler.
     */
    public AdCridThreadHandler cridHandler;

    public BidMachineAdProcessCallback(@NonNull BidMachineAd ad) {
        this.ad = ad;
    }

    @Override
    public void processFillAd() {
        // Events arriving when the state ordinal is above 3 are dropped; otherwise a fill is only
        // logged.
        if (ad.currentState.ordinal() > 3) {
            return;
        }
        ad.log("processFillAd");
    }

    @Override
    public void processLoadSuccess() {
        // Only states with ordinal 0 to 2 may move to Success; later states skip both the loaded
        // event and the handler setup.
        if (ad.currentState.ordinal() <= 2) {
            ad.log("processLoadSuccess");
            ad.currentState = AdState.Success;
            ConnectivityUtils.post(new AdEventNotifier(this, AdEventNotifier.TYPE_LOADED));

            AdResponse adResponse = ad.getAdResponse();
            if (adResponse != null) {
                if (cridHandler != null) {
                    // The previous handler is destroyed before a new one may be created.
                    cridHandler.destroy();
                }
                if (adResponse.useCridHandler) {
                    cridHandler = new AdCridThreadHandler(adResponse.creativeInfo.crid);
                }
            }
        }
    }

    @Override
    public void processLoadFail(@NonNull AdError2 error) {
        ad.log("processLoadFail - " + error);
        // Failure is recorded without any state check, so it replaces whatever state the ad is in.
        ad.currentState = AdState.Failed;
        ConnectivityUtils.post(new AdFailureNotifier(this, error, 0));
    }

    @Override
    public void processShowFail(@NonNull AdError2 error) {
        ad.log("processShowFail - " + error);
        // Show failures leave the state unchanged and use kind 1, which AdFailureNotifier maps to
        // onAdShowFailed.
        ConnectivityUtils.post(new AdFailureNotifier(this, error, 1));
    }

    @Override
    public void processShown() {
        if (ad.currentState.ordinal() > 3) {
            return;
        }
        ad.log("processShown");
        ConnectivityUtils.post(new AdEventNotifier(this, AdEventNotifier.TYPE_IMPRESSION));
    }

    @Override
    public void processClicked() {
        if (ad.currentState.ordinal() > 3) {
            return;
        }
        ad.log("processClicked");
        ConnectivityUtils.post(new AdEventNotifier(this, AdEventNotifier.TYPE_CLICKED));
    }

    @Override
    public void processFinished() {
        if (ad.currentState.ordinal() > 3
                || !ad.isFinishTracked.compareAndSet(false, true)) {
            return;
        }
        ad.log("processFinished");
        ConnectivityUtils.post(new AdEventNotifier(this, AdEventNotifier.TYPE_FINISHED));
    }

    @Override
    public void processClosed() {
        if (ad.currentState.ordinal() > 3
                || !ad.isCloseTracked.compareAndSet(false, true)) {
            return;
        }
        ad.log("processClosed (" + ad.isFinishTracked.get() + ")");
        ConnectivityUtils.post(new AdNotifier(this, 0));
    }

    @Override
    public void processExpired() {
        if (ad.currentState.ordinal() > 3) {
            return;
        }
        ad.log("processExpired");
        ad.currentState = AdState.Expired;
        ConnectivityUtils.post(new AdEventNotifier(this, AdEventNotifier.TYPE_EXPIRED));

        // Expiry releases the handler and clears the field so that a later destroy skips it.
        if (cridHandler != null) {
            cridHandler.destroy();
        }
        cridHandler = null;
    }

    @Override
    public void processDestroy() {
        ad.log("destroy requested");
        ad.currentState = AdState.Destroyed;
        AdResponse info = ad.getAdResponse();
        if (info != null) {
            CallbackRegistry registry = info.callbackRegistry;
            // The removal holds registry.lock, so it does not interleave with other code that
            // locks the same registry.
            synchronized (registry.lock) {
                registry.callbacks.remove(this);
            }
        }
        ad.destroyAdRequest();
        if (cridHandler != null) {
            cridHandler.destroy();
        }
        cridHandler = null;
    }

    /**
     * The visibility hooks do nothing here, and processVisibilityTrackerShown always reports
     * false.
     */
    @Override
    public void setVisibilitySource(@NonNull VisibilitySource source) {
        // do nothing
    }

    @Override
    public void processStartVisibilityTracker() {
        // do nothing
    }

    @Override
    public boolean processVisibilityTrackerShown() {
        return false;
    }

    @Override
    public void processVisibilityTrackerImpression() {
        if (ad.currentState.ordinal() > 3) {
            return;
        }
        ad.log("processImpression");
    }

    @Override
    public void onBrokenCreativeEvent(Map<String, String> customParams) {
    }

}
