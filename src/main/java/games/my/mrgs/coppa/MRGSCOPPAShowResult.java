/*
 * Describes a successful COPPA show call. A Reason constant carries the numeric code and the text
 * that getCode and getDescription expose.
 */
package games.my.mrgs.coppa;

/**
 * Object which describes result of MRGSCOPPA.showCoppaFlowIfNeed
 */
public interface MRGSCOPPAShowResult {
    /**
     * Returns result code of operation.
     */
    int getCode();

    /**
     * Returns description of the result.
     */
    String getDescription();

    /**
     * Returns reason describing why {@link MRGSCOPPA#showCoppaFlowIfNeed} succeeded.
     */
    Reason getResultReason();

    /**
     * ResultHandler sends a reason as its ordinal, not its code. The two match here (0 to 4), but
     * reordering the constants changes the ordinals while each code stays fixed.
     */
    enum Reason {
        /**
         * Reason was not specified.
         */
        UNKNOWN(0, "Unknown"),

        /**
         * User was already accepted as an adult.
         */
        USER_OVERAGED(1, "UserIsOveraged"),

        /**
         * Agreement was already accepted.
         */
        AGREEMENT_ACCEPTED(2, "AgreementAccepted"),

        /**
         * Email was already processed and the agreement has no updates.
         */
        NO_AGREEMENT_UPDATES(3, "NoAgreementUpdates"),

        /**
         * User is outside the scope of COPPA.
         */
        OUTSIDE_SCOPE_COPPA(4, "OutsideTheScopeOfCOPPA");

        public final int code;
        public final String description;

        Reason(int code, String description) {
            this.code = code;
            this.description = description;
        }

    }
}
