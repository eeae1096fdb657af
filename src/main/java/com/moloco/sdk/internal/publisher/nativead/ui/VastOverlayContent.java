/*
 * Two-argument function that renders a VAST ad in a native slot. It reads the ad state from
 * `NativeVideoState` and routes close, and the other two callbacks, to `onClose`. It builds
 * default controls with two loaded painters and a play/pause overlay, then hands everything to
 * `VastComposables.vastAdContent` with the stored theme and `chunk`.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import com.moloco.sdk.internal.publisher.PublisherUtils;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.ad.VastAdState;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.OverlaySlots;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastAdCallbacks;
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.compose.VastComposables;

import j0.a1_2;
import j0.x_2;
import j0.y_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import u0.l_2;

import z0.q_2;

public final class VastOverlayContent implements Function2 {
    public final Function0 onClose;
    /**
     * Not read here; passed unchanged as a late argument to `vastAdContent`.
     */
    public final com.google.android.exoplayer2.source.chunk.b_2 chunk;

    public final NativeVideoState state;
    public final l_2 theme;

    public VastOverlayContent(NativeVideoState state, Function0 onClose, l_2 theme, com.google.android.exoplayer2.source.chunk.b_2 chunk) {
        this.state = state;
        this.onClose = onClose;
        this.theme = theme;
        this.chunk = chunk;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // When the low two bits of the flags are 2 and `w()` is true, only `L()` runs. For
        // example, flags 2 with `w()` true skip all of the building below.
        if ((((Number) obj2).intValue() & 3) != 2 || !((x_2) ((j0.j_2) obj)).w()) {
            a1_2 composeMarker = y_2.a;
            VastAdState adState = this.state.adState;
            long j = q_2.c;
            Function0 callback;
            // The same `onClose` function fills all three `VastAdCallbacks` slots, so each of
            // those callbacks runs the close action.
            VastAdCallbacks callbacks = new VastAdCallbacks(callback = this.onClose, callback, callback);
            x_2 composer = (x_2) ((j0.j_2) obj);
            // `defaultControls` is called between `R` with a fixed key and `p(false)`. Keep that
            // pairing and order intact when changing the controls.
            composer.R(-1062465295);
            long iconTint = q_2.e_2;
            // Icons are tinted with `q_2.e_2`, and two resource ids are loaded into painters for
            // the controls. The remaining values are fixed constants.
            uf.h_2 controls = VastComposables.defaultControls(0L, 0L, null, 0L, u0.a_2.a, null, iconTint,
                    PublisherUtils.loadPainter(composer, 2131231179), PublisherUtils.loadPainter(composer, 2131231180),
                    null, composer, 1597440, 559);
            composer.p(false);
            // The overlay comes from `PlayPauseIconProvider.playPauseIcon`, so building it
            // triggers that class's static initialisation.
            uf.h_2 overlay = OverlaySlots.overlaySlot(PlayPauseIconProvider.playPauseIcon, (j0.j_2) obj, 6, 0);
            // `j` is read from `q_2.c` and passed with the state, theme, controls, callbacks,
            // overlay and `chunk`. The trailing ints are fixed flags.
            VastComposables.vastAdContent(adState, this.theme, j, controls, null, null, null, callbacks, null, null, overlay, this.chunk, (j0.j_2) obj, 102457728, 0, 512);
        } else {
            ((x_2) ((j0.j_2) obj)).L();
        }
        return Unit.a;
    }
}
