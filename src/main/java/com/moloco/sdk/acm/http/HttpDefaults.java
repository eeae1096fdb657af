/*
 * Static HTTP defaults: at class load, `httpConfig` is built once by passing `i_2(2)` to `l_2.b`.
 * `userAgent` and `httpClient` start as null until something assigns them.
 */
package com.moloco.sdk.acm.http;

import app.functions.i_2;

import ef.l_2;
import ef.u_2;

public abstract class HttpDefaults {
    public static final u_2 httpConfig;
    public static String userAgent;
    public static be.f_2 httpClient;

    static {
        httpConfig = l_2.b(new i_2(2));
    }
}
