/*
 * Resume object for `PublisherUtils.parseVastAsset`. It stores the resumed value and sets the sign
 * bit of `label`. It then returns the result of calling `parseVastAsset` again with nulls, 0L and
 * itself, without any wrapping.
 */
package com.moloco.sdk.internal.publisher.nativead.parser;

import com.moloco.sdk.internal.publisher.PublisherUtils;
import com.moloco.sdk.internal.publisher.nativead.model.VideoAsset;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.VastModel;

public final class ParseVastContinuation extends lf.c_2 {
    /**
     * `timeoutMillis`, `model` and `vast` are never assigned by this class.
     */
    public long timeoutMillis;
    public Object result;
    public int label;
    public VideoAsset model;
    public VastModel vast;

    public ParseVastContinuation(jf.c_2 completion) {
        super(completion);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PublisherUtils.parseVastAsset(null, null, 0L, this);
    }
}
