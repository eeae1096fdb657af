/*
 * Holds a fixed snapshot of the user's accepted agreement (version, acceptance time, advertising
 * consent, publisher and hash) and prints every field for logging.
 */
package games.my.mrgs.gdpr.internal

import androidx.annotation.RestrictTo

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class AcceptedAgreement(
    override val version: Int,
    override val date: Long,
    override val isAdvertisingAccepted: Boolean,
    override val publisher: String,
    override val GDPRHash: String,
) : MRGSGDPRAcceptedAgreement {
    override fun toString(): String =
        "AcceptedAgreement(version=$version, date=$date, isAdvertisingAccepted=$isAdvertisingAccepted, publisher='$publisher', hash='$GDPRHash')"
}
