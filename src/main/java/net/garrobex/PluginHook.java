/*
 * Plugin contract: create from a configure function, install into a ClientSession, and identify by
 * a TypedKey.
 */
package net.garrobex;

import kotlin.jvm.functions.Function1;

import session.ClientSession;
import attrs.TypedKey;

public interface PluginHook {
   void install(Object plugin, ClientSession client);

   Object create(Function1 configure);

   TypedKey getKey();
}
