/*
 * Two-argument suspend body that reports a loaded ad. It captures a listener, the owning
 * `TimestampHolder`, a `Bid` and a creation time. `create` clones those captures with a new
 * completion, `invoke` runs that clone, and `invokeSuspend` builds a `MolocoAd` from the bid and
 * hands it to the listener.
 */
package com.moloco.sdk.internal.publisher.nativead;

import com.moloco.sdk.internal.ortb.model.Bid;
import com.moloco.sdk.internal.ortb.model.RenderData;
import com.moloco.sdk.internal.publisher.AdLoadListener;
import com.moloco.sdk.internal.publisher.AdLoadListenerImpl;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdKt;

import eg.d0_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class AdInfoSuspendLambda extends lf.i_2 implements Function2 {
    public final AdLoadListener listener;
    public final TimestampHolder owner;
    public final Bid bidResponse;
    /**
     * Passed unchanged to `onAdLoadSuccess`, so the listener receives the time taken when this
     * lambda was built.
     */
    public final long createdAt;

    public AdInfoSuspendLambda(AdLoadListener listener,
                        TimestampHolder timestampHolder,
                        Bid bid, long createdAt,
                        jf.c_2 completion) {
        super(2, completion);

        this.listener = listener;
        owner = timestampHolder;
        this.bidResponse = bid;
        this.createdAt = createdAt;
    }

    @Override
    public final jf.c_2 create(Object obj, jf.c_2 completion) {
        return new AdInfoSuspendLambda(this.listener, owner, this.bidResponse, this.createdAt, completion);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The first argument is cast to `d0_2` and the second to the completion type, so any other
        // types raise `ClassCastException`. The new instance then runs with `Unit`.
        return ((AdInfoSuspendLambda) create((d0_2) obj, (jf.c_2) obj2)).invokeSuspend(Unit.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kf.a_2 suspended = kf.a_2.COROUTINE_SUSPENDED;
        tb.b_2.k0(obj);
        // The price is boxed as a `Float`; together with `owner`'s `adUnitId` and the bid's `ext`,
        // it forms the ad info.
        MolocoAd createAdInfo = MolocoAdKt.createAdInfo(owner.adUnitId, new Float(this.bidResponse.price), this.bidResponse.ext);
        // A bid whose `content` is null throws `NullPointerException` here, before the listener is
        // called.
        RenderData renderData = this.bidResponse.content.renderData;
        ((AdLoadListenerImpl) this.listener).onAdLoadSuccess(createAdInfo, this.createdAt, renderData);
        // Always completes in one step; this body never returns the suspension marker.
        return Unit.a;
    }
}
