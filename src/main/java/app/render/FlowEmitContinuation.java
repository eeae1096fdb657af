/*
 * Continuation for a suspended emit on collector: result holds the resumed value, label the
 * suspension point, and invokeSuspend resumes by calling collector.emit again with itself, just as
 * EmitContinuation does.
 */
package app.render;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.m_2;

public final class FlowEmitContinuation extends lf.c_2 {
    public Object result;
    public int label;
    public final m_2 collector;

    public FlowEmitContinuation(m_2 collector, jf.c_2 completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the continuation as resumed before re-entering emit.
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
