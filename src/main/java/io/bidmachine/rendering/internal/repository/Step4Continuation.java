/*
 * Resumes AdRepository.step4 after it suspends, saving the delivered result and re-entering step4
 * with all three arguments null and this continuation.
 */
package io.bidmachine.rendering.internal.repository;

import ef.r_2;

public final class Step4Continuation extends lf.c_2 {
    public Object result;
    public int label;

    public final AdRepository owner;

    public Step4Continuation(AdRepository owner, lf.c_2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        Object object = owner.step4(null, null, null, this);
        // The suspension marker goes up unchanged when step4 suspends again; any other value is
        // wrapped in r_2.
        if (object == kf.a_2.COROUTINE_SUSPENDED) return object;
        return new r_2(object);
    }
}
