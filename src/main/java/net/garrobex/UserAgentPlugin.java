/*
 * Class-load constants: the UserAgent key and a plugin built by ErrorLogger.createPlugin from
 * UserAgentConfig.factory and PluginSetup(21).
 */
package net.garrobex;

import io.bidmachine.c1_2;

import lambdas.PluginSetup;
import logging.PluginLogger;
import plugin.LegacyDownloader;
import util.ErrorLogger;

public abstract class UserAgentPlugin {
   public static final PluginLogger key = c1_2.c("io.ktor.client.plugins.UserAgent");
   public static final LegacyDownloader plugin = ErrorLogger.createPlugin("UserAgent", UserAgentConfig.factory, new PluginSetup(21));
}
