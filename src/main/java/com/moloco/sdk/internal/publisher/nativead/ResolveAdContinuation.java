/*
 * Resume object for `TimestampHolder.resolveAd`. It stores the resumed value, sets the sign bit of
 * `label`, and calls `resolveAd` on `owner` with nulls, 0L and itself. It then returns the
 * suspension marker directly or wraps a finished outcome in `r_2`.
 */
package com.moloco.sdk.internal.publisher.nativead;

import com.moloco.sdk.internal.ortb.model.RenderData;
import com.moloco.sdk.internal.publisher.AdLoadListener;

import ef.r_2;

public final class ResolveAdContinuation extends lf.c_2 {
    public Object result;
    public int label;
    /**
     * The resumed value is stored here, in `value`; `result` is never written by this class.
     */
    public Object value;
    public final TimestampHolder owner;
    public AdLoadListener request;
    public RenderData response;

    public ResolveAdContinuation(TimestampHolder timestampHolder, lf.c_2 completion) {
        super(completion);

        owner = timestampHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = this.owner.resolveAd(null, null, null, 0L, this);
        // Identity check against the marker: a suspended call must reach the caller unwrapped,
        // while anything else becomes an `r_2`.
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
