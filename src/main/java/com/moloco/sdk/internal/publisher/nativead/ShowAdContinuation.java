/*
 * Resume object for `TimestampHolder.showAd`. It saves the resumed value, sets the sign bit of
 * `label`, and calls `showAd` on `owner` with nulls and itself.
 */
package com.moloco.sdk.internal.publisher.nativead;

import ef.r_2;

// Continuation для suspend-функции `TimestampHolder.showAd`
public final class ShowAdContinuation extends lf.c_2 {
    // Ссылка на владельца
    public final TimestampHolder owner;
    public Object result;
    public int label;

    public ShowAdContinuation(TimestampHolder timestampHolder, lf.c_2 completion) {
        super(completion);
        owner = timestampHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = owner.showAd(null, null, null, this);
        // Only the `COROUTINE_SUSPENDED` marker skips wrapping. Every other outcome, including
        // null, is wrapped in a new `r_2`.
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
