/*
 * Wires AppsFlyer into the MRGS lifecycle. initialize resolves settings, records them in
 * AnalyticsState and initialises the tracker; on success it also registers listeners for payment
 * receipts and metric uploads. onLoadData turns uploaded metrics into AppsFlyer events, and
 * onAppStart starts the SDK and sends each cumulative session time milestone once. setAppsFlyerId
 * passes the customer user id to AppsFlyer unless the app forced its own id or chose the device
 * id, and every method reaches the shared tracker through the MRGSAnalytics singleton.
 */
package games.my.mrgs.analytics.internal;

import android.app.Activity;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.appsflyer.AppsFlyerIdHolder;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.Prefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

final class MRGSAnalyticsModule extends MRGSLifecycleModule implements MRGSTransferManager.Listener, AppsFlyerIdHolder {

    /**
     * Preferences file that holds the opt-in flag for session time events.
     */
    private static final String MRGS_ANALYTICS_SHARED_PREFERENCES = "mrgservice.comon.analytics_shared_preferences";

    public MRGSAnalyticsModule() {
    }

    @Override
    public String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @Override
    public boolean initialize(MRGServiceImpl context, MRGServiceParams initParams,
                        HashMap moduleParams,
                        HashMap config) {
        AnalyticsState state = (AnalyticsState) IntegrationLocator.getExternalSdk(AnalyticsState.class);

        MRGSAppsFlyerParams appsFlyerParams = null;
        // Params passed in code take priority; the JSON config is read only when none were given.
        if (moduleParams.containsKey(MRGSAppsFlyerParams.class)) {
            appsFlyerParams = (MRGSAppsFlyerParams) moduleParams.get(MRGSAppsFlyerParams.class);
        } else {
            JSONObject appsFlyer = (JSONObject) config.get("AppsFlyer");
            // Without an AppsFlyer section whose enable is true, the params stay null and
            // initialisation fails below.
            if (appsFlyer != null && appsFlyer.optBoolean("enable", false)) {
                appsFlyerParams = MRGSAppsFlyerParams.init(appsFlyer.optString("app_key"));
                appsFlyerParams.setAppInviteOneLink(appsFlyer.optString("appInviteOneLinkID"));
                appsFlyerParams.setDebuggable(appsFlyer.optBoolean("debug", false));
                appsFlyerParams.setForwardMetricsEnabled(appsFlyer.optBoolean("forwardMetrics", false));
                // The config stores the negation, so payments are forwarded unless
                // dontForwardReportedPayments is true.
                appsFlyerParams.setForwardPaymentsEnabled(!appsFlyer.optBoolean("dontForwardReportedPayments", false));
                appsFlyerParams.setUseDeviceIdAsUserId(appsFlyer.optBoolean("useDeviceIdAsUserId", false));
                appsFlyerParams.setWaitForCustomerUserIdEnabled(appsFlyer.optBoolean("userIdWaitEnabled", false));
            }
        }
        // Stored even when null, so the state can report the missing settings.
        state.appsFlyerParams = appsFlyerParams;

        DefaultMRGSAnalytics analytics = (DefaultMRGSAnalytics) MRGSAnalytics.getInstance();
        boolean enabled;
        if (appsFlyerParams == null) {
            IntegrationLocator.getInstance().addSdkProblem("MRGSAnalytics", "AppsFlyerParams is null");
            MRGSLog.error("MRGSAnalytics initialisation failed, cause: AppsFlyerParams is null");
            enabled = false;
        } else {
            AppsFlyerTracker tracker = analytics.appsFlyer;
            tracker.isHuawei = initParams.getPlatform() == MRGSPlatform.HUAWEI;
            // A RuntimeException from either call disables the module; if the second call throws,
            // init2 has already run but the state is still marked disabled.
            try {
                tracker.init2(MRGService.getAppContext(), appsFlyerParams);
                new AppsFlyerKt().initialize(MRGService.getAppContext(), appsFlyerParams);
                enabled = true;
            } catch (RuntimeException e) {
                IntegrationLocator.getInstance().addSdkProblem("MRGSAnalytics", "init error: " + e);
                MRGSLog.error("MRGSAnalytics init error", e);
                enabled = false;
            }
        }
        state.isEnabled = enabled;
        // Listeners are registered only on success, and the check reads the tracker's own params
        // rather than the local ones.
        if (enabled && analytics.appsFlyer.params != null && analytics.appsFlyer.params.isForwardPaymentsEnabled()) {
            state.isForwardPaymentsEnabled = true;
            // Payment receipts go to a separate handler.
            context.addActionListener("BankCheckReceipt", new TransferResultHandler());
        }
        if (enabled && analytics.appsFlyer.params != null && analytics.appsFlyer.params.isForwardMetricsEnabled()) {
            state.isForwardMetricsEnabled = true;
            // Metric upload results come back to this module through onLoadData.
            context.addActionListener("event_metrics_add", this);
        }

        return enabled;
    }

    /**
     * Failed uploads are ignored and nothing is forwarded.
     */
    @Override
    public final void onUploadFailed(MRGSMap serverResponse, String requestAction, MRGSMap parameters) {

    }

    /**
     * Forwards successfully uploaded metrics to AppsFlyer as events.
     */
    @Override
    public final void onLoadData(MRGSMap serverResponse, String error) {
        if (serverResponse == null) {
            return;
        }

        // The error argument carries a JSON description of the finished request: its action
        // selects the handler, and an errorText entry marks a failure, which is skipped.
        MRGSMap errorMap = MRGSJson.mapWithString(error);
        if (errorMap == null || errorMap.valueForKey("action") == null) {
            return;
        }

        if (errorMap.valueForKey("errorText") != null) {
            return;
        }

        if ("event_metrics_add".equals(errorMap.valueForKey("action"))) {
            MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            if (analytics != null) {
                MRGSLog.d("MRGSAnalytics trackMetrics: " + errorMap);
                // The original POST params of the request hold the metrics list.
                MRGSMap postParams = (MRGSMap) serverResponse.get("POST");
                if (postParams == null || !postParams.containsKey("metrics")) return;
                MRGSList metrics = (MRGSList) postParams.get("metrics");
                if (metrics == null) return;
                // Entries that are not maps are skipped.
                for (Object m : metrics) {
                    if (m instanceof MRGSMap) {
                        MRGSMap metric = (MRGSMap) m;
                        // A negative metric id stops forwarding of the remaining metrics
                        Integer metricId = (Integer) metric.get("metricId");
                        if (metricId != null && metricId < 0) return;

                        String eventName = null;
                        // The event name is the numeric id as text, or else the metric code.
                        // Example: metricId 42 gives event 42; without an id, metricCode is used.
                        if (metricId != null) {
                            eventName = String.valueOf(metricId);
                        }
                        if (eventName == null) {
                            eventName = (String) metric.get("metricCode");
                        }
                        if (eventName == null) {
                            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
                            // A metric with no name ends the whole loop, so later metrics in the
                            // list are not sent.
                            return;
                        } else {
                            Map<String, String> eventValues = new HashMap<>(4);
                            // String.valueOf turns missing values into the text null, and the
                            // level is sent under two keys.
                            eventValues.put("value", String.valueOf(metric.get("value")));
                            eventValues.put("level", String.valueOf(metric.get("level")));
                            eventValues.put("af_level", String.valueOf(metric.get("level")));
                            eventValues.put("objectId", String.valueOf(metric.get("objectId")));
                            analytics.getAppsFlyer().sendEvent(eventName, eventValues);
                        }
                    }
                }
            }
        }
    }

    @Override
    public final String getDescription() {
        // Returns the version and build number joined by a colon.
        return "6.0.0-b02" + ":" + String.valueOf(11366);
    }

    @Override
    public final void onAppStart(Activity activity) {
        // Does nothing unless the tracker is enabled.
        AppsFlyerTracker tracker = ((DefaultMRGSAnalytics) MRGSAnalytics.getInstance()).appsFlyer;
        if (tracker.isEnabled()) {
            AppsFlyerLib.getInstance().start(activity);
            ((AnalyticsState) IntegrationLocator.getExternalSdk(AnalyticsState.class)).isStartCalled = true;

            SharedPreferences preferences = Prefs.open(MRGS_ANALYTICS_SHARED_PREFERENCES);
            // Session milestone events stay off unless this flag was stored as true.
            boolean allowSendSessionTimeToUser = preferences.getBoolean("allow_send_session_time_to_user", false);

            if (!allowSendSessionTimeToUser) {
                MRGSLog.d("MRGSAppsFlyer sending session time is disabled.");
            } else {
                // Total session time in seconds; the log shows it in minutes.
                long totalSessionTime = EncryptionUtils.getStoredInt("allSessionKey");

                MRGSLog.vp(String.format(Locale.ENGLISH,
                        "Received cumulative session time AppsFlyer - %d min. Last reported - %d min.",
                        totalSessionTime / 60,
                        AppsFlyerTracker.getLastReportedTotalSessionTime() / 60));

                // Each milestone fires when the total has reached its threshold while the last
                // reported total was still below it, so a milestone is sent once, when it is
                // crossed. Several can fire on one start: if the last report was below SHORT and
                // the total is past MEDIUM, both the 10 and 30 minute events go out.
                if (totalSessionTime >= AppsFlyerTracker.SHORT_DELAY_SECONDS &&
                        AppsFlyerTracker.getLastReportedTotalSessionTime() < AppsFlyerTracker.SHORT_DELAY_SECONDS) {
                    tracker.sendEvent("mrgs_cumulative_session_time_10min", (Map<String, Object>) null);
                }

                if (totalSessionTime >= AppsFlyerTracker.MEDIUM_DELAY_SECONDS &&
                        AppsFlyerTracker.getLastReportedTotalSessionTime() < AppsFlyerTracker.MEDIUM_DELAY_SECONDS) {
                    tracker.sendEvent("mrgs_cumulative_session_time_30min", (Map<String, Object>) null);
                }

                if (totalSessionTime >= AppsFlyerTracker.HOUR_DELAY_SECONDS &&
                        AppsFlyerTracker.getLastReportedTotalSessionTime() < AppsFlyerTracker.HOUR_DELAY_SECONDS) {
                    tracker.sendEvent("mrgs_cumulative_session_time_60min", (Map<String, Object>) null);
                }

                if (totalSessionTime >= AppsFlyerTracker.LONG_DELAY_SECONDS &&
                        AppsFlyerTracker.getLastReportedTotalSessionTime() < AppsFlyerTracker.LONG_DELAY_SECONDS) {
                    tracker.sendEvent("mrgs_cumulative_session_time_90min", (Map<String, Object>) null);
                }

                if (totalSessionTime >= AppsFlyerTracker.MAX_DELAY_SECONDS &&
                        AppsFlyerTracker.getLastReportedTotalSessionTime() < AppsFlyerTracker.MAX_DELAY_SECONDS) {
                    tracker.sendEvent("mrgs_cumulative_session_time_180min", (Map<String, Object>) null);
                }

                // Stores the total as the last reported time in a different preferences file from
                // the opt-in flag, using commit, which writes synchronously.
                preferences = Prefs.open("UserDefaultsKey");
                preferences.edit()
                        .putLong("mrgs.analytics.last_reported_total_session_time", totalSessionTime)
                        .commit();
            }
        }
    }

    @Override
    public final String getAppsFlyerId() {
        // Delegates to the shared tracker.
        return ((DefaultMRGSAnalytics) MRGSAnalytics.getInstance()).appsFlyer.getAppsFlyerId();
    }

    @Override
    public final void setAppsFlyerId(String value) {
        AppsFlyerTracker tracker = ((DefaultMRGSAnalytics) MRGSAnalytics.getInstance()).appsFlyer;
        // Skipped after forceCustomerUserId, and also when the settings use the device id as the
        // user id.
        if (MRGSAppsFlyer.customerUserIdAllowed) {
            if (!tracker.params.shouldUseDeviceIdAsUserId()) {
                MRGSLog.d("MRGSAppsFlyer set customer user Id: " + value);
                // If the tracker is waiting for the customer user id, the flag is cleared and
                // AppsFlyer sets the id and logs the session in one call; otherwise only the id is
                // set.
                if (tracker.waitingForCustomerUserId) {
                    tracker.waitingForCustomerUserId = false;
                    AppsFlyerLib.getInstance().setCustomerIdAndLogSession(value, MRGService.getAppContext());
                } else {
                    AppsFlyerLib.getInstance().setCustomerUserId(value);
                }
            }
        }
    }

}
