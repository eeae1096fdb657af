/*
 * Zero-argument function tied to an `IlrdProvider`. With `id` 0 it wraps the owner's `stateFlow`
 * in a new `v0_2`. Any other `id` wraps its `sharedFlow` in a new `u0_2`.
 */
package com.moloco.sdk.internal.ilrd.provider;

import hg.a1_2;
import hg.n1_2;
import hg.u0_2;
import hg.v0_2;

import kotlin.jvm.functions.Function0;

public final class ProviderLambda implements Function0 {
    public final int id;
    public final IlrdProvider owner;

    public ProviderLambda(IlrdProvider owner, int id) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // The owner's field is read on every `invoke`, not at construction, and each call returns
        // a fresh wrapper. For example, `id` 1 or 7 both take the `sharedFlow` branch.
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
