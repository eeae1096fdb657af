/*
 * Resume object for `TimestampHolder.releaseAd`. It stores the resumed value, sets the sign bit of
 * `label`, and returns whatever `releaseAd` gives for null, 0L and itself, with no wrapping.
 */
package com.moloco.sdk.internal.publisher.nativead;

public final class ReleaseAdContinuation extends lf.c_2 {
    public final TimestampHolder owner;
    public Object result;
    public int label;

    public ReleaseAdContinuation(TimestampHolder timestampHolder, lf.c_2 completion) {
        super(completion);
        owner = timestampHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return owner.releaseAd(null, 0L, this);
    }
}
