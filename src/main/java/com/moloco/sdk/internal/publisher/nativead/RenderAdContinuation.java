/*
 * Resume object for the static `TimestampHolder.renderAd`. It stores the resumed value in `value`,
 * sets the sign bit of `label`, and re-enters `renderAd` with `owner`, three nulls and itself. It
 * passes suspension through and wraps completed outcomes in `r_2`.
 */
package com.moloco.sdk.internal.publisher.nativead;

import com.moloco.sdk.acm.TimerMetric;
import com.moloco.sdk.internal.publisher.AdLoadListener;

import ef.r_2;

public final class RenderAdContinuation extends lf.c_2 {
    public final TimestampHolder owner;
    public Object result;
    public int label;
    public AdLoadListener request;
    public TimerMetric adSettings;
    /**
     * Receives the resumed value; `result`, `request` and `adSettings` are not written in this
     * class.
     */
    public Object value;

    public RenderAdContinuation(TimestampHolder timestampHolder, lf.c_2 completion) {
        super(completion);

        owner = timestampHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        // OR-ing with `Integer.MIN_VALUE` keeps the low bits, so a label of 2 becomes
        // `Integer.MIN_VALUE + 2`.
        this.label |= Integer.MIN_VALUE;
        Object outcome = TimestampHolder.renderAd(owner, null, null, null, this);
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
