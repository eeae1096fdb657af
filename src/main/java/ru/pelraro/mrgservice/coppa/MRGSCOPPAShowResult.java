package ru.pelraro.mrgservice.coppa;

public interface MRGSCOPPAShowResult {
    /**
     * @return The code describing the result of the show operation
     */
    int getCode();

    /**
     * @return The description of the result of the show operation
     */
    String getDescription();

    /**
     * @return The reason of the result of the show operation
     */
    Reason getResultReason();

    /**
     * The receiver code sends and reads these by ordinal, so reordering or inserting constants
     * changes what an earlier sent value decodes to.
     */
    enum Reason {

        UNKNOWN(0, "Unknown"),
        USER_OVERAGED(1, "UserIsOveraged"),
        AGREEMENT_ACCEPTED(2, "AgreementAccepted"),
        NO_AGREEMENT_UPDATES(3, "NoAgreementUpdates"),
        OUTSIDE_SCOPE_COPPA(4, "OutsideTheScopeOfCOPPA");

        public final int code;
        public final String description;

        Reason(int code, String description) {
            this.code = code;
            this.description = description;
        }
    }


}
