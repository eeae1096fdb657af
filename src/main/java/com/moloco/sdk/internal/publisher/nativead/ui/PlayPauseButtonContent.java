/*
 * Three-argument function that draws a play/pause image button through
 * `ControlButtons.imageButton`. It picks one of two resource ids from `isPlaying` and attaches the
 * stored `onClick`.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import com.moloco.sdk.internal.publisher.PublisherUtils;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.ui.ControlButtons;

import j0.a1_2;
import j0.x_2;
import j0.y_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import z0.q_2;

public final class PlayPauseButtonContent implements uf.d_2 {
    public final Function0 onClick;

    public PlayPauseButtonContent(Function0 onClick) {
        this.onClick = onClick;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        // Unboxes the `Boolean` and `Number` arguments; passing other types throws
        // `ClassCastException`.
        invoke(((Boolean) obj).booleanValue(), (j0.j_2) obj2, ((Number) obj3).intValue());
        return Unit.a;
    }

    public final void invoke(boolean isPlaying, j0.j_2 composer, int i) {
        // If neither bit 2 nor bit 4 is set, `f(isPlaying)` decides which to add. For example, `i`
        // = 0 becomes 4 when `f` returns true and 2 when it returns false.
        if ((i & 6) == 0) {
            i |= (((x_2) composer).f(isPlaying) ? 4 : 2);
        }
        // The `(i & 19) == 18` check holds only when bits 2 and 16 are set and bits 1 and 4 are
        // clear. For example, 18 passes but 22 does not. Only then, and only if `w()` is true, is
        // `L()` called instead of drawing.
        if ((i & 19) == 18 && ((x_2) composer).w()) {
            ((x_2) composer).L();
        } else {
            a1_2 composeMarker = y_2.a;
            // The resource id flips with `isPlaying`. The `"play/pause"` string and `q_2.e_2` are
            // fixed for both states, as are the trailing int flags.
            ControlButtons.imageButton(PublisherUtils.loadPainter(composer, isPlaying ? 2131231177 : 2131231178), onClick, null, false, "play/pause", q_2.e_2, 0L, 0L, null, 0L, composer, 221184, 972);
        }
    }
}
