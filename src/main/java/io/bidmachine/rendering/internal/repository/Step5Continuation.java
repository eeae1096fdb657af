/*
 * Resumes AdRepository.step5 after it suspends: stores the delivered result, flags label and
 * re-enters step5 with null arguments and this continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step5Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step5Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step5(null, null, this);
        // If step5 suspends again its marker is returned as is; otherwise the value is wrapped in
        // r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
