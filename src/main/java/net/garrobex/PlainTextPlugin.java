/*
 * Class-load-time constants: the HttpPlainText key and a plugin built by ErrorLogger.createPlugin
 * from PlainTextConfig.factory and PluginSetup(16).
 */
package net.garrobex;

import io.bidmachine.c1_2;

import lambdas.PluginSetup;
import logging.PluginLogger;
import plugin.LegacyDownloader;
import util.ErrorLogger;

public abstract class PlainTextPlugin {
   public static final PluginLogger key = c1_2.c("io.ktor.client.plugins.HttpPlainText");
   public static final LegacyDownloader plugin = ErrorLogger.createPlugin("HttpPlainText", PlainTextConfig.factory, new PluginSetup(16));
}
