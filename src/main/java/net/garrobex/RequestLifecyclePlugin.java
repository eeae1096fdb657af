/*
 * Class-load constants for HttpRequestLifecycle: its key, and a plugin from
 * ErrorLogger.createHookPlugin, which takes the setup first and the name second.
 */
package net.garrobex;

import io.bidmachine.c1_2;

import lambdas.PluginSetup;
import logging.PluginLogger;
import plugin.LegacyDownloader;
import util.ErrorLogger;

public abstract class RequestLifecyclePlugin {
   public static final PluginLogger key = c1_2.c("io.ktor.client.plugins.HttpRequestLifecycle");
   public static final LegacyDownloader plugin = ErrorLogger.createHookPlugin(new PluginSetup(18), "RequestLifecycle");
}
