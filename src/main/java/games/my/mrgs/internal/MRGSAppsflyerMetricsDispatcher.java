/*
 * Forwards MRGS metric and ad-revenue events to AppsFlyer's logEvent. Each dispatch first looks up
 * the AnalyticsState registered in IntegrationLocator and returns silently when it is absent or
 * disabled; metrics also require isForwardMetricsEnabled. Both paths then build a value map and
 * share logEvent, which also stops when there is no app context or the AppsFlyer class is not on
 * the classpath.
 */
package games.my.mrgs.internal;

import android.content.Context;

import androidx.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.analytics.internal.AnalyticsState;
import games.my.mrgs.internal.integration.IntegrationLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs metrics and ad revenue as AppsFlyer events while the analytics module runs AppsFlyer:
 * metrics only when its params enable metric forwarding. The module's state is read from
 * IntegrationLocator, where the module keeps its AnalyticsState.
 */
public final class MRGSAppsflyerMetricsDispatcher {

	private static final String AD_REVENUE_EVENT = "af_ad_revenue";

	private MRGSAppsflyerMetricsDispatcher() {
	}

	public static void dispatchMetricEvent(int metric, int value, int level, int objectId) {
		// Numeric metric ids become their decimal text, so metric 42 is logged as the event named
		// "42".
		dispatchMetricEvent(String.valueOf(metric), value, level, objectId);
	}

	public static void dispatchMetricEvent(String metric, int value, int level, int objectId) {
		AnalyticsState state = analyticsState();
		if (state == null || !state.isEnabled || !state.isForwardMetricsEnabled) return;

		Map<String, Object> values = new HashMap<>(4);
		values.put("value", String.valueOf(value));
		values.put("level", String.valueOf(level));
		// The level goes in twice, under level and under af_level, both as strings.
		values.put("af_level", String.valueOf(level));
		values.put("objectId", String.valueOf(objectId));
		logEvent(metric, values);
	}

	public static void dispatchAdRevenue(String monetizationNetwork, String mediationNetwork, String currencyCode,
										 double revenue, @Nullable Map<String, String> params) {
		AnalyticsState state = analyticsState();
		if (state == null || !state.isEnabled) return;

		Map<String, Object> values = new HashMap<>();
		if (params != null) {
			// Caller params go in first, so the four fixed keys below overwrite any params entry
			// with the same name.
			values.putAll(params);
		}
		values.put("af_revenue", revenue);
		values.put("af_currency", currencyCode);
		values.put("monetization_network", monetizationNetwork);
		values.put("mediation_network", mediationNetwork);
		logEvent(AD_REVENUE_EVENT, values);
	}

	@Nullable
	private static AnalyticsState analyticsState() {
		// Both dispatch methods treat a null result here as analytics being off.
		return (AnalyticsState) IntegrationLocator.getInstance().externalSdks.get(AnalyticsState.class);
	}

	private static void logEvent(String eventName, Map<String, Object> values) {
		Context context = MRGService.getAppContext();
		// Checked by name so that a build without the AppsFlyer library skips the call instead of
		// failing on AppsFlyerLib below.
		if (context == null || !ReflectionUtils.isClassAvailable("com.appsflyer.AppsFlyerLib")) return;
		MRGSLog.vp("MRGSAppsflyerMetricsDispatcher logEvent " + eventName + " " + values);
		AppsFlyerLib.getInstance().logEvent(context, eventName, values);
	}
}
