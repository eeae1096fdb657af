/*
 * Wraps a billing PurchaseHistoryRecord together with a purchase type string so that history
 * entries can be saved and restored. One constructor takes a live record. The other rebuilds one
 * from the JSON that toJson produces, so both must keep using the same three keys. The accessors
 * read straight through to the record, and equals and hashCode let repeated history entries be
 * recognised.
 */
package games.my.mrgs.internal.payautotracker

import com.android.billingclient.api.PurchaseHistoryRecord

import org.json.JSONObject

class InAppHistoryPurchase {
    private val record: PurchaseHistoryRecord
    private val type: String

    constructor(record: PurchaseHistoryRecord, type: String) {
        this.record = record
        this.type = type
    }

    /**
     * Expects a string written by toJson; if any of the three keys is missing, getString throws
     * JSONException.
     */
    constructor(historyPurchaseString: String) {
        val json = JSONObject(historyPurchaseString)
        type = json.getString(PURCHASE_TYPE)
        record = PurchaseHistoryRecord(
            json.getString(PURCHASE_RECORD_ORIGINAL),
            json.getString(PURCHASE_SIGNATURE)
        )
    }

    val originalJson: String
        get() = record.originalJson

    val signature: String
        get() = record.signature

    val productIds: List<String>
        get() = record.products

    val purchaseToken: String
        get() = record.purchaseToken

    val developerPayload: String
        get() = record.developerPayload

    val purchaseTime: Long
        get() = record.purchaseTime

    val purchaseType: String
        get() = type

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put(PURCHASE_RECORD_ORIGINAL, originalJson)
        json.put(PURCHASE_SIGNATURE, signature)
        json.put(PURCHASE_TYPE, type)
        return json
    }

    /**
     * Purchase type and developer payload are not compared. Two entries match when this one's
     * product ids contain the other's and the token, time and signature are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) {
            return false
        }
        other as InAppHistoryPurchase
        return (productIds.containsAll(other.productIds)
                && purchaseToken == other.purchaseToken
                && purchaseTime == other.purchaseTime
                && signature == other.signature)
    }

    override fun hashCode(): Int {
        return (productIds + purchaseToken + purchaseTime + signature).hashCode()
    }

    companion object {
        private const val PURCHASE_RECORD_ORIGINAL = "jsonOriginalPurchaseInfo"
        private const val PURCHASE_SIGNATURE = "purchaseSignature"
        private const val PURCHASE_TYPE = "type"
    }
}
