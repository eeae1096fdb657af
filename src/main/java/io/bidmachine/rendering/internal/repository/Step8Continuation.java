/*
 * Resumes AdRepository.step8 after it suspends, storing the delivered result and calling step8
 * again with null arguments and this object as continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step8Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step8Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step8(null, null, this);
        // A renewed suspension returns the marker as is; a finished value comes back wrapped in
        // r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
