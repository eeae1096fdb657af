/*
 * Resumes AdRepository.step6 after it suspends, saving the delivered result and calling step6
 * again with null arguments and this object as continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step6Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step6Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step6(null, null, this);
        // A fresh suspension returns the marker unchanged; a completed value comes back wrapped in
        // r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
