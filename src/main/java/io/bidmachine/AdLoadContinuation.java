/*
 * Continuation object for CacheParamsTask.collectCacheParams, holding a step counter in label and
 * fields that keep values between suspension points.
 */
package io.bidmachine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

@SuppressWarnings("ConstantConditions")
public final class AdLoadContinuation extends ContinuationImpl {

    public final CacheParamsTask owner;

    public AdLoadContinuation(CacheParamsTask owner, ContinuationImpl completion) {
        super(completion);
        this.owner = owner;
    }

    public Object result;

    public int label;

    public CacheParamsTask task;

    public Map extras;

    public Object value;

    public ff.i_2 firstStep;

    public ff.i_2 secondStep;

    @Nullable
    @Override
    public final Object invokeSuspend(@NonNull Object result) {
        this.result = result;
        // Sets the sign bit of label while keeping its low bits, then re-enters collectCacheParams
        // with this continuation so it can resume from the stored step.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collectCacheParams(null, this);
    }
}
