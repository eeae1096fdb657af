/*
 * Receives the server reply to a payment-check upload, builds a PaymentCheck from it and passes
 * each checked product to the analytics singleton as a purchase, trial or subscription event.
 * Control runs from uploadFinished through a chain of early returns before it picks
 * trackSubscription or trackPurchase. Those returns cover a missing body, unparsable JSON, a
 * non-200 status, a missing response object, server-side reporting and a repeated validation. The
 * billingName given at construction is stamped on every trial and subscription event.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSMap
import games.my.mrgs.analytics.MRGSAnalytics
import games.my.mrgs.analytics.internal.events.SubscriptionEvent
import games.my.mrgs.analytics.internal.events.TrialEvent
import games.my.mrgs.internal.MRGSTransferManager

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
class PaymentCheckHandler(private val billingName: String) : MRGSTransferManager.MRGSTransferManagerDelegate {

    companion object {
        const val ACTION_CATAPPULT_ADD_PAYMENT = "payments_catappult_add"
        const val ACTION_GOOGLE_ADD_PAYMENT = "payments_android_add"
    }

    override fun uploadFinished(loadData: String?, originalParams: MRGSMap?) {
        if (loadData == null) return
        val response = try {
            JSONObject(loadData)
        } catch (e: Exception) {
            MRGSLog.d("MRGSAnalytics - payment handler error: $e")
            null
        } ?: return

        // optInt gives 0 when "status" is missing, so a reply without a status is dropped like any
        // other non-200 reply.
        if (response.optInt("status") != 200) return

        val paymentResponse = response.optJSONObject("response")
        if (paymentResponse == null) {
            MRGSLog.d("MRGSAnalytics trackPurchase failed, cause: response is null.")
            return
        }
        // Exceptions from building the PaymentCheck or from trackPurchase end here. So one failing
        // product in a plain purchase stops the remaining products of that transaction.
        try {
            val paymentCheck = PaymentCheck(paymentResponse)
            if (!paymentCheck.shouldSendToAppsflyer) {
                MRGSLog.d("MRGSAnalytics Purchase won't be reported to AppsFlyer from client. It's reported via S2S.")
                return
            }

            if (!paymentCheck.isFirstClientValidation()) {
                MRGSLog.d("MRGSAnalytics trackPurchase was sent before: $paymentCheck")
                return
            }
            MRGSLog.d("MRGSAnalytics trackPurchase: $paymentCheck")
            if (paymentCheck.isSubscription) {
                trackSubscription(paymentCheck)
            } else {
                trackPurchase(paymentCheck)
            }
        } catch (e: Exception) {
            MRGSLog.error("MRGSAnalytics trackPurchase failed, cause: ${e.message}", e)
        }
    }

    override fun uploadFailed(item: MRGSMap?, error: String?, originalParams: MRGSMap?) {
    }

    private fun trackPurchase(paymentCheck: PaymentCheck) {
        // Nothing is reported when the singleton is not an AnalyticsImpl.
        val analytics = MRGSAnalytics.getInstance() as? AnalyticsImpl ?: return
        val eventId = paymentCheck.transactionId
        paymentCheck.products.forEach { product ->
            val productId = product.productId
            val currency = product.currency
            val quantity = product.quantity
            // Test purchases are sent with price 0.0, so they add no revenue, while currency and
            // quantity still come from the product.
            val price = if (paymentCheck.isTestPurchase) 0.0 else product.price
            analytics.trackPurchase(productId, eventId, currency, quantity, price)
        }
    }

    private fun trackSubscription(paymentCheck: PaymentCheck) {
        val analytics = MRGSAnalytics.getInstance() as? AnalyticsImpl ?: return
        val eventId = paymentCheck.transactionId
        paymentCheck.products.forEach { product ->
            try {
                if (paymentCheck.isTrialPeriod) {
                    val event = TrialEvent.newEvent(billingName, eventId, product)
                    analytics.trackTrial(event)
                } else {
                    // Success means PaymentStatus.OK only; any other status still sends a
                    // subscription event, flagged as not successful.
                    val isPurchaseSuccess = paymentCheck.paymentStatus == PaymentCheck.PaymentStatus.OK
                    val isTestPurchase = paymentCheck.isTestPurchase
                    val event = SubscriptionEvent.newEvent(billingName, eventId, product, isPurchaseSuccess, isTestPurchase)
                    analytics.trackSubscription(event)
                }
            } catch (e: Exception) {
                MRGSLog.d("MRGSAnalytics trackSubscription failed: $e")
            }
        }
    }
}
