/*
 * Two-argument function that runs a stored `q0.e` content in one of three ways chosen by `id`.
 * Every branch reads the second argument's low two bits, and when they equal 2 and `w()` is true,
 * it calls `L()` instead of the content.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import com.facebook.appevents.k_2;

import j0.a1_2;
import j0.x_2;
import j0.y_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import z.l0_2;

public final class ComposableSlotLambda implements Function2 {
    // Этот класс сгенерирован для вызовов лямбд из компоуз-функций
    public final int id;
    public final q0.e content;

    public ComposableSlotLambda(q0.e content, int id) {
        this.id = id;
        this.content = content;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {

        if (id != 0) {
            if (id != 1) {
                // Any `id` other than 0 or 1 calls `content` directly with the composer and 0.
                j0.j_2 composer = (j0.j_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((x_2) composer).w()) {
                    a1_2 composeMarker = y_2.a;
                    content.invoke(composer, 0);
                } else {
                    ((x_2) composer).L();
                }
            } else {
                j0.j_2 composer2 = (j0.j_2) obj;
                if ((((Number) obj2).intValue() & 3) != 2 || !((x_2) composer2).w()) {
                    a1_2 composeMarker = y_2.a;
                    // The `id` 1 branch nests a new `id` 0 instance inside `k_2.j`, so the stored
                    // content ends up being run by the `id` 0 path.
                    pe.h_2.a(null, null, null, k_2.j(composer2, -964093233, new ComposableSlotLambda(content, 0)), composer2, 3072, 7);
                } else {
                    ((x_2) composer2).L();
                }
            }
        } else {
            j0.j_2 composer3 = (j0.j_2) obj;
            if ((((Number) obj2).intValue() & 3) != 2 || !((x_2) composer3).w()) {
                a1_2 composeMarker = y_2.a;
                // `id` 0 passes `content` an extra first argument built by `l0_2.a(u0.j_2.a)`,
                // along with the composer and 6.
                content.invoke(l0_2.a(u0.j_2.a), composer3, 6);
            } else {
                ((x_2) composer3).L();
            }
        }

        return Unit.a;
    }
}
