/*
 * Resume object for `HttpRequestClient.load`. When resumed, it records the incoming value and
 * re-enters `load` with null arguments and itself. A suspension marker is passed through
 * unchanged; any finished outcome is wrapped in `r_2`.
 */
package com.moloco.sdk.acm.http;

import ef.r_2;

// Continuation для suspend-функции `HttpRequestClient.load`
public final class LoadContinuation extends lf.c_2 {
    // Ссылка на владельца
    public final HttpRequestClient owner;
    public Object result;
    public int label;

    public LoadContinuation(HttpRequestClient owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit and keeps the other bits, so a label of 1 becomes `Integer.MIN_VALUE +
        // 1`.
        this.label |= Integer.MIN_VALUE;
        Object outcome = owner.load(null, null, this);
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
