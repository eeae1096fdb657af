/*
 * Zero-argument function tied to a `SecondaryIlrdProvider`. With `id` 0 it wraps the owner's
 * `stateFlow` in a new `v0_2`. Any other `id` wraps its `sharedFlow` in a new `u0_2`.
 */
package com.moloco.sdk.internal.ilrd.provider;

import hg.a1_2;
import hg.n1_2;
import hg.u0_2;
import hg.v0_2;

import kotlin.jvm.functions.Function0;

public final class SecondaryProviderLambda implements Function0 {
    public final int id;
    public final SecondaryIlrdProvider owner;

    public SecondaryProviderLambda(SecondaryIlrdProvider owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Only 0 selects the `stateFlow` branch; negative or large ids fall to `default`. The
        // field is read at call time, and a new wrapper is built on each call.
        switch (id) {
            case 0: {
                n1_2 entity = owner.stateFlow;

                return new v0_2(entity);
            }
            default: {
                a1_2 entity = owner.sharedFlow;

                return new u0_2(entity);
            }
        }
    }
}
