/*
 * The agreement that the user accepted: its version, when it was accepted, whether advertising
 * was accepted with it, its publisher and its hash.
 */
package games.my.mrgs.gdpr

interface MRGSGDPRAcceptedAgreement {
    val version: Int
    val date: Long
    val isAdvertisingAccepted: Boolean
    val publisher: String
    val GDPRHash: String
}
