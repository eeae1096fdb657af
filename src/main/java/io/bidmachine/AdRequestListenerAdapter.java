/*
 * Passes request outcomes to a BidMachineAd, but only for the request the ad currently holds.
 * Callbacks from an older or replaced request are dropped.
 */
package io.bidmachine;

import io.bidmachine.models.AdResult;
import io.bidmachine.utils.AdError2;

public final class AdRequestListenerAdapter implements AdRequest.AdRequestListener {

    public final BidMachineAd bidMachineAd;

    public AdRequestListenerAdapter(BidMachineAd bidMachineAd) {
        this.bidMachineAd = bidMachineAd;
    }

    // AdRequestListener methods

    @Override
    public final void onRequestSuccess(AdRequest adRequest, AdResult adResult) {
        // The identity check drops results from any request other than the ad's current one.
        if (adRequest == bidMachineAd.adRequest) {
            bidMachineAd.processRequestSuccess(adRequest);
        }
    }

    @Override
    public final void onRequestFailed(AdRequest adRequest, AdError2 adError) {
        if (adRequest == bidMachineAd.adRequest) {
            bidMachineAd.processRequestFail(adError);
        }

    }

    @Override
    public final void onRequestExpired(AdRequest adRequest) {
        if (adRequest == bidMachineAd.adRequest) {
            // Expiry goes to the ad's process callback instead of a method on the ad itself.
            bidMachineAd.adProcessCallback.processExpired();
        }
    }
}
