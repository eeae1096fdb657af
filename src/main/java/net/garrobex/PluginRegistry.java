/*
 * Holds an insertion-ordered key set and map, both empty at construction, plus a charset fixed to
 * UTF-8 by the constructor.
 */
package net.garrobex;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import kotlin.text.Charsets;

public final class PluginRegistry {
   public final LinkedHashSet orderedKeys = new LinkedHashSet();
   public final LinkedHashMap orderedValues = new LinkedHashMap();
   public final Charset charset;

   public PluginRegistry() {
      Charset utf8 = Charsets.UTF_8;
      this.charset = utf8;
   }
}
