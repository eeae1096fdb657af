/*
 * Each instance owns a fresh ValuesBuilder, HeaderListBuilder and AttributeMap, all created once
 * in the constructor. getPipeline returns that same ValuesBuilder every time, so changes made
 * through it persist on this owner.
 */
package net.garrobex;

import http.HeaderListBuilder;
import http.PipelineOwner;
import http.ValuesBuilder;
import attrs.AttributeMap;

public final class HttpPipelineProvider implements PipelineOwner {
   public final ValuesBuilder pipeline;
   public final HeaderListBuilder cookieStore;
   public final AttributeMap attributes;

   public HttpPipelineProvider() {
      ValuesBuilder builder = new ValuesBuilder(12);
      this.pipeline = builder;
      HeaderListBuilder store = new HeaderListBuilder();
      this.cookieStore = store;
      this.attributes = new AttributeMap();
   }

   @Override
   public final ValuesBuilder getPipeline() {
      return this.pipeline;
   }
}
