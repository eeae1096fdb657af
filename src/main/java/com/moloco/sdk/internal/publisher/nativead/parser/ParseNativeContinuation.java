/*
 * Resume object for `PublisherUtils.parseNativeAd`. It stores the resumed value, sets the sign bit
 * of `label`, and returns the result of re-calling `parseNativeAd` with two nulls and itself,
 * unwrapped.
 */
package com.moloco.sdk.internal.publisher.nativead.parser;

import com.moloco.sdk.internal.publisher.PublisherUtils;
import com.moloco.sdk.internal.publisher.nativead.model.NativeAsset;

public final class ParseNativeContinuation extends lf.c_2 {
    /**
     * `model` is not written in this class.
     */
    public NativeAsset model;
    public Object result;
    public int label;

    public ParseNativeContinuation(jf.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PublisherUtils.parseNativeAd(null, null, this);
    }
}
