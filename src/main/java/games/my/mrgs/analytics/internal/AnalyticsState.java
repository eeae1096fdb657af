/*
 * Holds the analytics module's settings and flags, filled in by MRGSAnalyticsModule. It renders
 * them as text for the integration check: the status flags, a problem message when no AppsFlyer
 * params were supplied, and the settings themselves.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.integration.IntegrationCheckModule;

/**
 * Module state
 */
public final class AnalyticsState extends IntegrationCheckModule {

    /**
     * Stays null when neither the module params nor an enabled config section supplied settings.
     */
    public MRGSAppsFlyerParams appsFlyerParams;
    public boolean isEnabled;
    public boolean isInitialized;
    /**
     * Set once AppsFlyer start has been called from onAppStart.
     */
    public boolean isStartCalled;
    public boolean isForwardPaymentsEnabled;
    public boolean isForwardMetricsEnabled;

    @Override
    public final String getStatusInfo() {
        return "MRGSAnalytics{" + '\n'
                + "\tisEnabled: " + isEnabled + '\n'
                + "\tisInitialized:: " + isInitialized + '\n'
                + "\tisStartCalled: " + isStartCalled + '\n'
                + "\tisForwardPaymentsEnabled: " + isForwardPaymentsEnabled + '\n'
                + "\tisForwardMetricsEnabled: " + isForwardMetricsEnabled + '\n'
                + "}";
    }

    @Override
    public final String getProblemMessage() {
        // An empty string means there is no problem to report.
        return appsFlyerParams == null ? "MRGSAnalytics: Module was added to the project, MRGSAppsFlyerParams is null. Maybe, did you forget to add settings for MRGSAnalytics module?\n" : "";
    }

    @Override
    public final String getSettingsInfo() {
        return appsFlyerParams != null ? appsFlyerParams.toString() : "MRGSAppsFlyerParams:{ <empty> }";
    }
}
