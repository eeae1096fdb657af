/*
 * Holds one static `clientConfig`, built once at class load by passing `i_2(3)` to `l_2.b`.
 */
package com.moloco.sdk.acm.http;

import app.functions.i_2;

import ef.l_2;
import ef.u_2;

public abstract class HttpClientHolder {
    public static final u_2 clientConfig;

    static {
        clientConfig = l_2.b(new i_2(3));
    }
}
