/*
 * Resume object for the static `TimestampHolder.trackAd`. It records the resumed value, sets the
 * sign bit of `label`, and re-enters `trackAd` with `owner`, nulls and itself.
 */
package com.moloco.sdk.internal.publisher.nativead;

import ef.r_2;

// Continuation для suspend-функции `TimestampHolder.trackAd`
public final class TrackAdContinuation extends lf.c_2 {
    // Ссылка на владельца
    public final TimestampHolder owner;
    public Object result;
    /**
     * `second` and `first` are never assigned by this class.
     */
    public Object second;
    public Object first;
    public int label;

    public TrackAdContinuation(TimestampHolder timestampHolder, lf.c_2 completion) {
        super(completion);
        owner = timestampHolder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = TimestampHolder.trackAd(owner, null, null, null, this);
        // The marker is returned unwrapped so the caller knows `trackAd` suspended; other outcomes
        // are wrapped in `r_2`.
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
