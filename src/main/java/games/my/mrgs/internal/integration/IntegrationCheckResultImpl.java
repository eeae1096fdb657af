/*
 * Immutable pair of a pass or fail status and the report text, returned by the integration check.
 */
package games.my.mrgs.internal.integration;

import games.my.mrgs.MRGSIntegrationCheckResult;

/**
 * Result of an integration check.
 */
public final class IntegrationCheckResultImpl implements MRGSIntegrationCheckResult {
    public final Status status;
    /**
     * Holds the whole formatted report, not only the recommendations.
     */
    public final String checkResult;

    public IntegrationCheckResultImpl(Status status, String checkResult) {
        this.status = status;
        this.checkResult = checkResult;
    }

    @Override
    public String getCheckResult() {
        return checkResult;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MRGSIntegrationCheckResult{");
        sb.append("status=").append(status);
        sb.append(", checkResult='").append(checkResult).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
