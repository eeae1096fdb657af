/*
 * Keeps a BidMachineAd reference. No AdCallback methods are overridden here.
 */
package io.bidmachine;

public final class AdCallbackImpl implements AdCallback {

    public final BidMachineAd bidMachineAd;

    public AdCallbackImpl(BidMachineAd bidMachineAd) {
        this.bidMachineAd = bidMachineAd;
    }

}
