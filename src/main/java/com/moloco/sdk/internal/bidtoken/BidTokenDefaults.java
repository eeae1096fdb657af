/*
 * Exposes `defaultConfig`, set once at class load to the shared `d_2.b` instance after `q0_2.a` is
 * read.
 */
package com.moloco.sdk.internal.bidtoken;

import eg.q0_2;

import lg.d_2;
import lg.e;

public abstract class BidTokenDefaults {
    public static final d_2 defaultConfig;

    static {
        e scheduler = q0_2.a;
        defaultConfig = d_2.b;
    }
}
