/*
 * Single callback handling a request event within a coroutine continuation frame.
 */
package net.garrobex;

import request.RequestEvent;
import coroutine.ContinuationFrame;

public interface RequestInterceptor {
   Object intercept(RequestEvent event, ContinuationFrame continuation);
}
