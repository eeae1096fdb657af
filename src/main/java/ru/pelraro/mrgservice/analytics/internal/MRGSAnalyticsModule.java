/*
 * Sets up the analytics singleton's AppsFlyer wrapper, starts AppsFlyer on activity resume, and
 * turns metric transfer results into AppsFlyer events. initialize runs first. It configures
 * AppsFlyer from the external SDK params. Then, based on the wrapper's resulting params, it may
 * register a bank-check receipt handler and subscribe this module to the "event_metrics_add"
 * event. Transfer results for that action reach onTransferResult, which reads the posted metrics
 * list and sends each usable entry to AppsFlyer as an event.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import ru.pelraro.mrgservice.MRGSExternalSDKParams;
import ru.pelraro.mrgservice.MRGSList;
import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.MRGSMap;
import ru.pelraro.mrgservice.MRGSPlatform;
import ru.pelraro.mrgservice.MRGService;
import ru.pelraro.mrgservice.MRGServiceParams;
import ru.pelraro.mrgservice.analytics.MRGSAnalytics;
import ru.pelraro.mrgservice.internal.EventRegistry;
import ru.pelraro.mrgservice.internal.MRGSLifecycleModule;
import ru.pelraro.mrgservice.internal.MRGSModules;
import ru.pelraro.mrgservice.internal.MRGSTransferManager;
import ru.pelraro.mrgservice.internal.integration.IntegrationLogger;
import ru.pelraro.mrgservice.utils.MRGSJson;

final class MRGSAnalyticsModule extends MRGSLifecycleModule implements MRGSTransferManager.TransferCallback {

    private final static String SDK_VERSION = "5.1.1";

    public MRGSAnalyticsModule() {}

    @NonNull
    @Override
    public final String getName() {
        return MRGSModules.ANALYTICS.moduleName;
    }

    @NonNull
    @Override
    public final String getSdkVersion() {
        // Joins the version constant and a fixed number, giving "5.1.1:11352".
        return SDK_VERSION + ":" + String.valueOf(11352);
    }

    /**
     * Returns true only when AppsFlyer params exist and init does not throw a RuntimeException.
     * Failures are logged to both the integration logger and MRGSLog instead of being propagated.
     */
    @Override
    public final boolean initialize(@NonNull final EventRegistry eventRegistry, @NonNull final MRGServiceParams params, @NonNull final MRGSExternalSDKParams externalSDKParams) {
        IntegrationLogger.getInstance().isAnalyticsEnabled = true;
        // The cast holds because MRGSAnalytics.getInstance only ever creates an AnalyticsImpl.
        AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();

        boolean initialized;
        if (externalSDKParams.appsFlyerParams == null) {
            IntegrationLogger.getInstance().logError("MRGSAnalytics", "AppsFlyerParams is null");
            MRGSLog.error("MRGSAnalytics initialisation failed, cause: AppsFlyerParams is null");
            initialized = false;
        } else {
            analytics.appsFlyer.isHuawei = params.getPlatform() == MRGSPlatform.HUAWEI;
            try {
                analytics.appsFlyer.init(MRGService.getAppContext(), externalSDKParams.appsFlyerParams);
                initialized = true;
            } catch (RuntimeException e) {
                IntegrationLogger.getInstance().logError("MRGSAnalytics", "init error: " + e);
                MRGSLog.error("MRGSAnalytics init error", e);
                initialized = false;
            }
        }
        // These checks read the wrapper's params rather than the external params, and they run
        // whether or not init succeeded.
        if (analytics.appsFlyer.params != null && analytics.appsFlyer.params.bankCheckEnabled) {
            IntegrationLogger.getInstance().isBankCheckEnabled = true;
            addBankCheckReceipt(eventRegistry);
        }
        if (analytics.appsFlyer.params != null && analytics.appsFlyer.params.metricsEnabled) {
            IntegrationLogger.getInstance().isMetricsEnabled = true;
            // Subscribes this module, as a TransferCallback, to the metrics action.
            eventRegistry.register("event_metrics_add", this);
        }
        return initialized;
    }

    private void addBankCheckReceipt(final EventRegistry eventRegistry) {
        eventRegistry.register("BankCheckReceipt", new BankCheckReceiptHandler());
    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
        AnalyticsImpl analytics = (AnalyticsImpl) MRGSAnalytics.getInstance();
        // Runs on every resume while the wrapper reports enabled, not only on the first one.
        if (analytics.appsFlyer.isEnabled()) {
            IntegrationLogger.getInstance().isAppsFlyerEnable = true;
            AppsFlyerLib.getInstance().start(activity);
        }
    }

    @Override
    public final void onTransferResult(String action, MRGSMap postMap) {
        // Without the posted data there are no metrics to read.
        if(postMap == null) {
            return;
        }
        // The action string is parsed as JSON. A result that fails to parse, lacks an action, or
        // carries errorText is ignored.
        MRGSMap actionMap = MRGSJson.mapWithString(action);
        if (actionMap == null || actionMap.valueForKey("action") == null || actionMap.valueForKey("errorText") != null){
            return;
        }
        if ("event_metrics_add".equals(actionMap.valueForKey("action"))) {
            MRGSAnalytics analytics = MRGSAnalytics.getInstance();
            if (analytics == null) {
                return;
            }
            MRGSLog.d("MRGSAnalytics trackMetrics: " + actionMap);
            // Expected layout: postMap["POST"]["metrics"] is a list. Only its map elements are
            // handled, and other element types are skipped.
            MRGSMap POST = (MRGSMap) postMap.get("POST");
            if (POST != null && POST.containsKey("metrics")) {
                MRGSList metrics = (MRGSList) POST.get("metrics");

                if (metrics == null) {
                    return;
                }

                for (Object object : metrics) {
                    if (object instanceof MRGSMap) {

                        MRGSMap metric = (MRGSMap) object;

                        Integer metricId = (Integer) metric.get("metricId");
                        // A negative id stops the whole loop, not just this entry. For example,
                        // ids 3, -1, 5 send only the event "3".
                        if (metricId != null && metricId < 0) {
                            break;
                        }

                        // The event name is the id as text, so 42 becomes "42". Without an id,
                        // metricCode is used. If neither is present, the loop also stops.
                        String eventName = metricId != null ? String.valueOf(metricId) : null;
                        if (eventName == null) {eventName = (String) metric.get("metricCode");}
                        if (eventName == null) {
                            MRGSLog.vp("MRGSAnalytics cannot send addMetric, cause eventName is null");
                            break;
                        }

                        @SuppressWarnings({"rawtypes", "unchecked"})
                        Map<String, Object> values = new HashMap<>(3);
                        // String.valueOf turns a missing key into the text "null" rather than
                        // leaving the attribute out.
                        values.put("value", String.valueOf(metric.get("value")));
                        values.put("level", String.valueOf(metric.get("level")));
                        values.put("objectId", String.valueOf(metric.get("objectId")));
                        analytics.getAppsFlyer().sendEvent(eventName, values);
                    }
                }
            }
        }
    }

    /**
     * Failed transfers send nothing.
     */
    @Override
    public final void onTransferFailed(MRGSMap postMap, String action, MRGSMap s) {
        //No-op
    }
}
