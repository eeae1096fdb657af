/*
 * Read-only request view built from a RequestEvent at construction, exposing its method, built
 * URL, attributes and headers through OutgoingRequest.
 */
package net.garrobex;

import androidx.compose.ui.platform.q1_2;

import java.util.Map;

import kotlin.coroutines.CoroutineContext;

import request.OutgoingRequest;
import request.RequestEvent;
import http.HeaderValues;
import http.MapHeaderValues;
import http.RequestMethod;
import http.RequestUrl;
import attrs.AttributeMap;

public final class HttpCallRequest implements OutgoingRequest {
   public final RequestMethod method;
   public final RequestUrl url;
   public final AttributeMap attributes;
   public final MapHeaderValues headers;

   public HttpCallRequest(RequestEvent event) {
      this.method = event.method;
      // The URL is built once here, so later changes to the event's urlBuilder do not show in this
      // request.
      this.url = event.urlBuilder.build();
      // The attribute map is the event's own object, so attributes added later through either one
      // are seen by both.
      this.attributes = event.attributes;
      q1_2 headerSource = event.headers;
      this.headers = new MapHeaderValues((Map)headerSource.a);
   }

   @Override
   public final HeaderValues getHeaders() {
      return this.headers;
   }

   @Override
   public final AttributeMap getAttributes() {
      return this.attributes;
   }

   @Override
   public final CoroutineContext getCoroutineContext() {
      // Always throws, so callers must not ask this request for a coroutine context.
      throw new IllegalStateException("Call is not initialized");
   }

   @Override
   public final RequestMethod getMethod() {
      return this.method;
   }

   @Override
   public final RequestUrl getUrl() {
      return this.url;
   }
}
