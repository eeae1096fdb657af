/*
 * Parses a compliance JSON object into read-only fields once, at construction, keeping the source
 * object; absent keys give defaults instead of throwing.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo

import org.json.JSONObject

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class ComplianceInfo(val originalJson: JSONObject) {
    val country: String = originalJson.optString("country")
    val city: String = originalJson.optString("city")
    /**
     * Each flag is true only for a positive integer, so an absent key or 0 gives false.
     */
    val isUnderGDPR: Boolean = originalJson.optInt("showGDPR", 0) > 0
    val isUnderPIPA: Boolean = originalJson.optInt("showPIPA", 0) > 0
    val isUnderCCPA: Boolean = originalJson.optInt("showCCPA", 0) > 0
    val isUnderCOPPA: Boolean = originalJson.optInt("showCOPPA", 0) > 0
    /**
     * Defaults to 1 when absent, so an empty object still reports version 1;
     * publisherAgreementVersion defaults to 0.
     */
    val agreementVersion: Int = originalJson.optInt("gdprVersion", 1)
    val agreementTime: Long = originalJson.optLong("gdprDate", 0L)
    val publisher: String = originalJson.optString("newPublisher")
    val publisherAgreementVersion: Int = originalJson.optInt("changingGdprVersion", 0)
    override fun toString(): String {
        return "ComplianceInfo(country=$country, city=$city, isUnderGDPR=$isUnderGDPR" +
                ", isUnderPIPA=$isUnderPIPA, isUnderCCPA=$isUnderCCPA" +
                ", isUnderCOPPA=$isUnderCOPPA, agreementVersion=$agreementVersion" +
                ", agreementTime=$agreementTime, publisher='$publisher'" +
                ", publisherAgreementVersion=$publisherAgreementVersion)"
    }

}
