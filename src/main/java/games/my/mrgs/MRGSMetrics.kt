/*
 * Public entry point for recording numeric metrics and purchases. Each addMetric overload fills a
 * MetricEvent builder with either an integer metricId or a string metricCode, plus value, level
 * and objectId. Shorter overloads default value to 1, level to 0 and objectId to 0. The built
 * event goes to the MetricsManager executor inside an AddEventTask instead of being added
 * directly. addPurchase turns a purchase event into request parameters, queues them with
 * MRGSTransferManager and marks that the billing API is in use.
 */
package games.my.mrgs

import games.my.mrgs.internal.MRGSTransferManager
import games.my.mrgs.internal.integration.IntegrationLocator
import games.my.mrgs.internal.integration.PurchaseIntegrationCheck
import games.my.mrgs.metrics.AddEventTask
import games.my.mrgs.metrics.MetricEvent
import games.my.mrgs.metrics.MetricsManager
import java.util.Locale
import kotlin.jvm.internal.i

object MRGSMetrics {

    const val APP_RUN = -1
    const val APP_RUN_REG_OBJECT = 1
    const val APP_RUN_RESUME_OBJECT = 2
    const val APP_RUN_CLEAN_START_OBJECT = 3
    const val NOTIFICATION_SHOW = -6
    const val NOTIFICATION_CLICK = -7

    @JvmStatic
    fun addMetric(metricId: Int, value: Int, level: Int, objectId: Int) {
        // Locale.US keeps the digits in the debug line ASCII whatever the device locale is.
        MRGSLog.debugMessage("[METRICS] " + String.format(Locale.US, "addMetric(%d, %d, %d, %d)", metricId, value, level, objectId))

        val eventBuilder = MetricEvent.MetricEventBuilder()
        eventBuilder.fields.put("metricId", metricId)
        eventBuilder.fields.put("value", value)
        eventBuilder.fields.put("level", level)
        eventBuilder.fields.put("objectId", objectId)

        val event = eventBuilder.build()
        val metricsManager = MetricsManager.getInstance()
        // Returns once the task is submitted; when the event is actually added depends on the
        // executor.
        metricsManager.executor.execute(AddEventTask(metricsManager, event))

        val app_listener = i.l()
        app_listener?.onAppDestroyed()
    }

    @JvmStatic
    fun addMetric(metricCode: String?, value: Int, level: Int, objectId: Int) {
        MRGSLog.debugMessage("[METRICS] " + String.format(Locale.US, "addMetric(%s, %d, %d, %d)", metricCode, value, level, objectId))

        val eventBuilder = MetricEvent.MetricEventBuilder()
        eventBuilder.fields.put("metricCode", metricCode)
        eventBuilder.fields.put("value", value)
        eventBuilder.fields.put("level", level)
        eventBuilder.fields.put("objectId", objectId)

        val event = eventBuilder.build()
        val metricsManager = MetricsManager.getInstance()
        metricsManager.executor.execute(AddEventTask(metricsManager, event))

        val app_listener = i.l()
        app_listener?.onAppResumed()
    }

    @JvmStatic
    fun addMetric(metricId: Int) {
        // Example: addMetric(5) records metricId 5 with value 1, level 0 and objectId 0.
        addMetric(metricId, 1, 0, 0)
    }

    @JvmStatic
    fun addMetric(metricCode: String?) {
        addMetric(metricCode, 1, 0, 0)
    }

    @JvmStatic
    fun addMetric(metricId: Int, value: Int) {
        addMetric(metricId, value, 0, 0)
    }

    @JvmStatic
    fun addMetric(metricCode: String?, value: Int) {
        addMetric(metricCode, value, 0, 0)
    }

    @JvmStatic
    fun addMetric(metricId: Int, value: Int, level: Int) {
        addMetric(metricId, value, level, 0)
    }

    @JvmStatic
    fun addMetric(metricCode: String?, value: Int, level: Int) {
        addMetric(metricCode, value, level, 0)
    }

    /** Отправить информацию о покупке из [MRGSPurchaseEvent]  */
    @JvmStatic
    fun addPurchase(purchaseEvent: MRGSPurchaseEvent?) {
        MRGSLog.function()
        try {
            if (purchaseEvent is MRGSPurchaseEvent.DetailedEvent) {
                purchaseEvent.details
                val app_listener = i.l()
                app_listener?.onAppStopped()
            }

            // A null purchaseEvent, or a null result from toRequestParams, throws here and is
            // caught below, so nothing is queued and the integration flag stays unset.
            val params = purchaseEvent!!.toRequestParams()
            MRGSTransferManager.enqueueRequest(params!!.buildParams())


            // Пометить интеграцию с SDK покупок
            val integration: PurchaseIntegrationCheck = IntegrationLocator.getExternalSdk(PurchaseIntegrationCheck::class.java) as PurchaseIntegrationCheck
            integration.usesBillingApi = true

        } catch (t: Throwable) {
            MRGSLog.error("MRGSMetrics.addPurchase(), exception: $t")
        }

    }
}
