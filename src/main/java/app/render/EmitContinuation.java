/*
 * Continuation used when a collector's emit suspends: result stores the value it resumes with,
 * label tracks the suspension point, and invokeSuspend re-enters collector.emit passing itself so
 * emit can continue from there.
 */
package app.render;

import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.mraid.m_2;

public final class EmitContinuation extends lf.c_2 {
    public Object result;
    public int label;
    public final m_2 collector;

    public EmitContinuation(m_2 collector, jf.c_2 completion) {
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
