/*
 * Runnable that turns one ad lifecycle event into the matching listener call;
 * BidMachineAdProcessCallback creates it with one of the TYPE_ constants after checking or
 * updating the ad state.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

public final class AdEventNotifier implements Runnable {

    static final int TYPE_LOADED = 0;

    static final int TYPE_IMPRESSION = 1;

    static final int TYPE_CLICKED = 2;

    static final int TYPE_FINISHED = 3;

    static final int TYPE_EXPIRED = 4;

    @NonNull
    public final BidMachineAdProcessCallback callback;

    /**
     * One of the TYPE_ constants; any value outside 0 to 3 falls through to the expired
     * notification.
     */
    public final int kind;

    public AdEventNotifier(@NonNull BidMachineAdProcessCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Each branch reads callback.ad.listener at run time and skips the call when it is absent,
        // so an event posted before a listener is set, or after it is cleared, is lost.
        switch (kind) {
            case TYPE_LOADED:
                if (this.callback.ad.listener != null) {
                    callback.ad.log("notify AdLoaded");
                    callback.ad.listener.onAdLoaded(callback.ad);
                }
                break;
            case TYPE_CLICKED:
                if (callback.ad.listener != null) {
                    callback.ad.log("notify AdClicked");
                    callback.ad.listener.onAdClicked(callback.ad);
                }
                break;
            case TYPE_IMPRESSION:
                if (callback.ad.listener != null) {
                    callback.ad.log("notify AdImpression");
                    callback.ad.listener.onAdImpression(callback.ad);
                }
                break;
            case TYPE_FINISHED:
                // The rewarded event needs an AdRewardedListener; a plain listener gets nothing,
                // and the instanceof test also rejects null.
                if (callback.ad.listener instanceof AdRewardedListener) {
                    callback.ad.log("notify AdRewarded");
                    ((AdRewardedListener) callback.ad.listener).onAdRewarded(callback.ad);
                }
                break;
            default:
                if (callback.ad.listener != null) {
                    callback.ad.log("notify AdExpired");
                    callback.ad.listener.onAdExpired(callback.ad);
                }
                break;
        }
    }
}
