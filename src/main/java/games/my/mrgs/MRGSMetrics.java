/*
 * Public entry point for game metrics and purchase events. Every addMetric overload fills missing
 * arguments with value 1, level 0 and optionId 0. Each then reaches one of two four-argument
 * methods that build a MetricEvent, give it to MetricsCenter and forward the same numbers to
 * MRGSMobTrackingDispatcher and MRGSAppsflyerMetricsDispatcher. The integer-metric path does this
 * on a background thread through MRGSThreadUtil, while the string-metric path runs on the caller's
 * thread. addPurchase routes a purchase by its subclass: custom revenue goes to MetricsCenter, and
 * every other kind becomes a request queued with MRGSTransferManager.
 */
package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.MRGSAppsflyerMetricsDispatcher;
import games.my.mrgs.internal.MRGSMobTrackingDispatcher;
import games.my.mrgs.internal.MRGSRequest;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.internal.integration.PurchaseIntegrationCheck;
import games.my.mrgs.metrics.MetricEvent;
import games.my.mrgs.metrics.MetricsCenter;
import games.my.mrgs.utils.MRGSThreadUtil;

import java.util.Locale;

final public class MRGSMetrics {

	static private final String LOG_TAG = "[METRICS] ";

	public final static int APP_RUN_REG_OBJECT = 1;
	public final static int APP_RUN_RESUME_OBJECT = 2;
	public final static int APP_RUN_CLEAN_START_OBJECT = 3;

	public final static int APP_RUN = -1;

	static public final int NOTIFICATION_SHOW = -6;
	static public final int NOTIFICATION_CLICK = -7;

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 */
	static public void addMetric(int metric) {

		// Defaults are value 1, level 0 and optionId 0, and every shorter overload below uses the
		// same defaults.
		addMetric(metric, 1, 0, 0);
	}

	/**
	 * Добавит покупку.
	 */
	static public void addPurchase(@NonNull final MRGSPurchaseEvent purchaseEvent) {

		MRGSLog.function();
		try {
			// A GooglePurchaseEvent is dispatched to MRGSMobTrackingDispatcher here. Because it is
			// not custom, it is also converted and queued below, so it takes both paths.
			if (purchaseEvent instanceof MRGSPurchaseEvent.GooglePurchaseEvent) {
				final MRGSPurchaseEvent.GooglePurchaseEvent googlePurchaseEvent = (MRGSPurchaseEvent.GooglePurchaseEvent) purchaseEvent;
				MRGSMobTrackingDispatcher.dispatchPurchase(googlePurchaseEvent.skuDetails, googlePurchaseEvent.purchaseData,
						googlePurchaseEvent.dataSignature);
			}

			// CustomPurchaseEvent.toRequest always throws, so custom events must take this branch
			// and never reach toRequest.
			if (purchaseEvent instanceof MRGSPurchaseEvent.CustomPurchaseEvent) {
				final MRGSPurchaseEvent.CustomPurchaseEvent customPurchaseEvent = (MRGSPurchaseEvent.CustomPurchaseEvent) purchaseEvent;
				MetricsCenter.getInstance().addPurchaseEvent(customPurchaseEvent.revenue);
			} else {
				// toRequest throws IllegalArgumentException on empty input and can also fail while
				// parsing. Either failure is caught below and logged, and the diagnostic count is
				// then skipped.
				final MRGSRequest request = purchaseEvent.toRequest();
				MRGSTransferManager.addToSendingBuffer(request);
			}
			// Reached only when the steps above did not throw, so the integration check sees the
			// billing API as used only for events that were handed on.
			((PurchaseIntegrationCheck) IntegrationLocator.getExternalSdk(PurchaseIntegrationCheck.class)).usesBillingApi = true;
		} catch (Throwable t) {
			// Every Throwable is caught here, so callers never see a failure from this method.
			MRGSLog.error("MRGSMetrics.addPurchase(), exception: " + t);
		}
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 */
	static public void addMetric(String metric) {

		addMetric(metric, 1, 0, 0);
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 */
	static public void addMetric(int metric, int value) {

		addMetric(metric, value, 0, 0);
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 */
	static public void addMetric(String metric, int value) {

		addMetric(metric, value, 0, 0);
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 * level - уровень игрока при получении метрики
	 */
	static public void addMetric(int metric, int value, int level) {

		addMetric(metric, value, level, 0);
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 * level - уровень игрока при получении метрики
	 */
	static public void addMetric(String metric, int value, int level) {

		addMetric(metric, value, level, 0);
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 * level - уровень игрока при получении метрики
	 * optionId - мб ньюанс, который нужно чем-то идентифицировать дополнительно к метрике,
	 * 			 например id какого-л предмета или куда-то перешел
	 */
	static public void addMetric(final int metric, final int value, final int level, final int optionId) {

		// The whole body, logging included, runs later on a background thread, so this call
		// returns before the event is recorded. The parameters are final so the lambda can capture
		// them.
		MRGSThreadUtil.invokeInBackground(() -> {
			MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metric, value, level, optionId));

			final MetricEvent event = MetricEvent.newEvent(metric).setValue(value).setLevel(level).setObjectId(optionId).build();

			MetricsCenter.getInstance().addEvent(event);

			// The dispatchers are called only after MetricsCenter has the event, with
			// MRGSMobTrackingDispatcher always first.
			MRGSMobTrackingDispatcher.dispatchMetricEvent(metric, value, level, optionId);
			MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metric, value, level, optionId);
		});
	}

	/**
	 * Добавит значение метрики metric.
	 *
	 * metric - имя метрики
	 * value - значение метрики
	 * level - уровень игрока при получении метрики
	 * optionId - мб ньюанс, который нужно чем-то идентифицировать дополнительно к метрике,
	 * 			 например id какого-л предмета или куда-то перешел
	 */
	static public void addMetric(final String metric, final int value, final int level, final int optionId) {

		// Unlike the int overload, this one runs synchronously on the calling thread, in the same
		// order: log, MetricsCenter, then both dispatchers.
		MRGSLog.v(LOG_TAG + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metric, value, level, optionId));

		final MetricEvent event = MetricEvent.newEvent(metric).setValue(value).setLevel(level).setObjectId(optionId).build();

		MetricsCenter.getInstance().addEvent(event);

		MRGSMobTrackingDispatcher.dispatchMetricEvent(metric, value, level, optionId);
		MRGSAppsflyerMetricsDispatcher.dispatchMetricEvent(metric, value, level, optionId);
	}
}
