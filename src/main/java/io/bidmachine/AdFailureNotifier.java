/*
 * Delivers a load or show failure to the ad's listener as a posted Runnable;
 * BidMachineAdProcessCallback creates it with kind 0 for load failures and kind 1 for show
 * failures.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

import io.bidmachine.utils.AdError2;

public final class AdFailureNotifier implements Runnable {

    // 0: load failure, any other value: show failure
    public final int kind;

    @NonNull
    public final BidMachineAdProcessCallback callback;

    @NonNull
    public final AdError2 error;

    public AdFailureNotifier(@NonNull BidMachineAdProcessCallback callback, @NonNull AdError2 error, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        // The listener is read when run executes, not when the notifier is built, so a null
        // listener at that moment drops the event; any kind other than 0, including negatives, is
        // reported as a show failure.
        switch (kind) {
            case 0: {
                BidMachineAd ad = callback.ad;
                if (ad.listener != null) {
                    ad.log("notify AdLoadFailed");
                    ad.listener.onAdLoadFailed(ad, error);
                }
                break;
            }
            default: {
                BidMachineAd ad = callback.ad;
                if (ad.listener != null) {
                    ad.log("notify AdShowFailed");
                    ad.listener.onAdShowFailed(ad, error);
                }
                break;
            }
        }
    }
}
