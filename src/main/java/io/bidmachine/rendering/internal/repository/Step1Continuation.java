/*
 * Resumes AdRepository.step1 after it suspends: invokeSuspend saves the delivered result, flags
 * label and calls step1 again with this object as its continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step1Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step1Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step1(null, null, this);
        // A repeated suspension passes the marker up unchanged; any other value comes back wrapped
        // in r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
