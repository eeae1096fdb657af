/*
 * Holds `lazyModel`, built once at class load by passing `i_2(6)` to `l_2.b`.
 */
package com.moloco.sdk.internal.ortb;

import app.functions.i_2;

import ef.l_2;
import ef.u_2;

public abstract class OrtbDefaults {
    public static final u_2 lazyModel;

    static {
        lazyModel = l_2.b(new i_2(6));
    }
}
