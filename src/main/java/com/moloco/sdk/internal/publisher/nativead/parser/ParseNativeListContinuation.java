/*
 * Resume object for `PublisherUtils.parseNativeAssets`. It records the resumed value, sets the
 * sign bit of `label`, and returns whatever `parseNativeAssets` yields for nulls, 0L and itself.
 */
package com.moloco.sdk.internal.publisher.nativead.parser;

import com.moloco.sdk.internal.publisher.PublisherUtils;

import java.util.List;

public final class ParseNativeListContinuation extends lf.c_2 {
    /**
     * `timeoutMillis`, `source` and `items` are not written in this class.
     */
    public long timeoutMillis;
    public Object result;
    public int label;
    public Object source;
    public List items;

    public ParseNativeListContinuation(jf.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PublisherUtils.parseNativeAssets(null, null, 0L, this);
    }
}
