/*
 * Resume object for `TimestampHolder.loadAd`. It stores the resumed value, sets the sign bit of
 * `label`, and calls the static `loadAd` with `owner2`, null, 0L and itself.
 */
package com.moloco.sdk.internal.publisher.nativead;

import com.moloco.sdk.acm.TimerMetric;

public final class LoadAdContinuation extends lf.c_2 {
    public String adId;
    public TimerMetric adSettings;
    /**
     * This mutable `owner` is a separate field from the final `owner2`. Only `owner2` is given to
     * `loadAd` here.
     */
    public TimestampHolder owner;
    public Object result;
    public int label;

    public final TimestampHolder owner2;

    public LoadAdContinuation(TimestampHolder owner, lf.c_2 completion) {
        super(completion);
        this.owner2 = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        // Unlike most resume objects here, the result of `loadAd` is returned as is, with no `r_2`
        // wrapping.
        return TimestampHolder.loadAd(this.owner2, null, 0L, this);
    }
}
