/*
 * Resumes AdRepository.step3 after it suspends: the delivered result is saved, label flagged, and
 * step3 re-entered with null arguments and this continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step3Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step3Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step3(null, null, this);
        // Returns the suspension marker as is when step3 suspends again; otherwise wraps the value
        // in r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
