/*
 * Fixed byte-array request body whose content type falls back to ContentTypeDefaults.defaultType
 * when null.
 */
package net.garrobex;

import http.ContentTypeDefaults;
import http.ContentTypeInfo;
import payload.BinaryContent;

public final class ByteArrayBody extends BinaryContent {
   public final ContentTypeInfo contentType;
   public final Object content;
   public final long length;

   public ByteArrayBody(ContentTypeInfo contentType, Object content) {
      ContentTypeInfo resolved = contentType;
      this.content = content;
      if (contentType == null) {
         ContentTypeInfo fallback = ContentTypeDefaults.defaultType;
         resolved = ContentTypeDefaults.defaultType;
      }

      this.contentType = resolved;
      // The cast makes any non-byte[] content fail here with ClassCastException. Length is taken
      // once, and getBytes hands back this same array, so later edits to it change the bytes but
      // not the reported length.
      this.length = (long)((byte[])content).length;
   }

   @Override
   public final Long getContentLength() {
      return this.length;
   }

   @Override
   public final ContentTypeInfo getContentType() {
      return this.contentType;
   }

   @Override
   public final byte[] getBytes() {
      return (byte[])this.content;
   }
}
