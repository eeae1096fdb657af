/*
 * Adapts an owner's state to s5.g: each call to a wraps the owner's stateFlow in an n_2 with
 * argument 4 and collects it into the given collector via b1_2.o.
 */
package app.render;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.n_2;

import hg.b1_2;
import hg.n1_2;

public final class StateCollectorAdapter implements s5.g {
    public final StateFlowOwner owner;

    public StateCollectorAdapter(StateFlowOwner owner) {
        this.owner = owner;
    }

    @Override // s5.g
    public final Object a(h5.g collector) {
        n1_2 state = owner.stateFlow;
        return b1_2.o(new n_2(state, 4), collector);
    }
}
