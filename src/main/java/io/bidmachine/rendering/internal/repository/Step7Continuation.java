/*
 * Resumes AdRepository.step7 after it suspends: the delivered result is stored, label flagged, and
 * step7 re-entered with null arguments and this continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step7Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step7Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step7(null, null, this);
        // Passes the suspension marker up when step7 suspends again; any other value is wrapped in
        // r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
