/*
 * Resumes AdRepository.step2 after it suspends, storing the delivered result and calling step2
 * again with its single argument null and this object as continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step2Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step2Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step2(null, this);
        // A repeated suspension passes the marker straight up; a finished value is wrapped in r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
