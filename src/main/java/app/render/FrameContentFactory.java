/*
 * Stateless m1.n_2 whose a forwards the receiver and two values unpacked from constraints to
 * i0.e.k with PlacementBlocks.DEFAULT; args is unused.
 */
package app.render;

import androidx.emoji2.text.s_2;

import k0.c_2;

import o1.r_2;

public final class FrameContentFactory implements m1.n_2 {
    public static final FrameContentFactory INSTANCE = new FrameContentFactory();

    @Override
    public final s_2 a(r_2 $receiver, c_2 args, long constraints) {
        return i0.e.k($receiver, f2.a_2.g(constraints), f2.a_2.f(constraints), PlacementBlocks.DEFAULT);
    }
}
