/*
 * Wraps a payment-check JSON response. transactionId is required and checked at construction, and
 * the flags are read once with defaults. Status and products are parsed again from the held
 * JSONObject on every access.
 */
package games.my.mrgs.analytics.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.MRGSLog

import org.json.JSONObject

/**
 * Internal usage only
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class PaymentCheck(private val json: JSONObject) {

    /**
     * Construction fails when the key is missing, because getString throws JSONException. It also
     * fails when the value is empty, because require throws IllegalArgumentException.
     */
    val transactionId: String = json.getString("transactionId").also {
        require(!it.isNullOrEmpty()) { "transactionId cannot be null or empty" }

    }
    /**
     * optBoolean yields false when the key is missing or not boolean-like; the same default holds
     * for the two flags below.
     */
    val isTrialPeriod: Boolean = json.optBoolean("isTrialPeriod")

    val isTestPurchase: Boolean = json.optBoolean("isTestPurchase")

    val isSubscription: Boolean = json.optBoolean("isSubscription")

    /**
     * If the flag is missing or true, this transaction is sent to AppsFlyer.
     * If false - it is not sent.
     */
    val shouldSendToAppsflyer: Boolean = json.optBoolean("sendToAf", true)

    enum class PaymentStatus(val code: Int) {
        UNKNOWN(-1),
        OK(0),
        ALREADY_EXIST(1),
        EXIST_AND_CLOSED(2);
    }

    class Product(json: JSONObject) {
        val productId: String = json.getString("productId")
        val price: Double = json.getDouble("price")
        val currency: String = json.getString("currency")
        /**
         * A missing quantity counts as 1, while the other three fields are required and throw when
         * absent.
         */
        val quantity: Int = json.optInt("quantity", 1)
    }

    /**
     * Any status code without a match, for example 7 or a missing status, maps to UNKNOWN.
     */
    val paymentStatus: PaymentStatus
        get() {
            val code = json.optInt("status", -1)
            return PaymentStatus.values().firstOrNull { it.code == code } ?: PaymentStatus.UNKNOWN

        }

    /**
     * Returns a new list on each access. A non-array "products" gives an empty list. An element
     * that fails to parse, such as one missing its price, is skipped with a debug log.
     */
    val products: List<Product>
        get() {
            val products = mutableListOf<Product>()
            if (json.has("products")) {
                json.optJSONArray("products")?.let {
                    for (i in 0 until it.length()) {
                        try {
                            val product = it.optJSONObject(i)
                            products.add(Product(product))
                        } catch (ex: Exception) {
                            MRGSLog.d("MRGSAppsflyer error: $ex")
                        }
                    }
                }
            }
            return products
        }

    /**
     * A missing or negative status gives false. Otherwise an explicit isFirstClientValidation flag
     * wins; without one, only OK counts, so status 1 gives false.
     */
    fun isFirstClientValidation(): Boolean {
        val code = json.optInt("status", PaymentStatus.UNKNOWN.code)
        if (code < 0) return false
        if (json.has("isFirstClientValidation")) {
            return json.optBoolean("isFirstClientValidation", false)
        }
        return code == PaymentStatus.OK.code
    }

    /**
     * Returns the whole raw JSON, including fields this class does not read.
     */
    override fun toString(): String {
        return json.toString()
    }
}
