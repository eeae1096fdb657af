/*
 * Resume object for `HttpRequestClient.fetch`. It works like the `load` one: it stores the resumed
 * value, sets the sign bit of `label`, and calls `fetch` with 0L, nulls and itself.
 */
package com.moloco.sdk.acm.http;

import ef.r_2;

import oe.v_2;

// Continuation для suspend-функции `HttpRequestClient.fetch`
public final class FetchContinuation extends lf.c_2 {
    // Ссылка на владельца
    public final HttpRequestClient owner;
    public Object result;
    public int label;
    /**
     * `client` and `request` are never written by this class.
     */
    public HttpRequestClient client;
    public v_2 request;

    public FetchContinuation(HttpRequestClient owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object outcome = owner.fetch(0L, null, null, this);
        // Returning `COROUTINE_SUSPENDED` unwrapped tells the caller that `fetch` suspended again.
        // Only a completed outcome becomes an `r_2`.
        if (outcome == kf.a_2.COROUTINE_SUSPENDED) {
            return outcome;
        }
        return new r_2(outcome);
    }
}
