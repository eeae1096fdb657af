/*
 * Exposes only the defaultTransformers key, created once at class load.
 */
package net.garrobex;

import io.bidmachine.c1_2;

import logging.PluginLogger;

public abstract class DefaultTransformersPlugin {
   public static final PluginLogger key = c1_2.c("io.ktor.client.plugins.defaultTransformers");
}
