/*
 * Wraps a Reason so that its code, its description and the reason itself can be read through
 * MRGSCOPPAShowResult.
 */
package games.my.mrgs.coppa.internal;

import games.my.mrgs.coppa.MRGSCOPPAShowResult;

public final class CoppaShowResultImpl implements MRGSCOPPAShowResult {

    public final Reason reason;

    /**
     * A null reason makes getCode and getDescription throw NullPointerException.
     */
    public CoppaShowResultImpl(Reason reason) {
        this.reason = reason;
    }

    @Override
    public final int getCode() {
        return reason.code;
    }

    @Override
    public final String getDescription() {
        return reason.description;
    }

    @Override
    public final Reason getResultReason() {
        return reason;
    }

}
