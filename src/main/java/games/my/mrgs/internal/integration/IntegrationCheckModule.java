package games.my.mrgs.internal.integration;

/**
 * Contribution of a module to the integration check report.
 */
public abstract class IntegrationCheckModule {
    /**
     * The empty defaults add nothing to the report; subclasses only have to supply getStatusInfo.
     */
    public String getSettingsInfo() {
        return "";
    }

    public abstract String getStatusInfo();

    public String getProblemMessage() {
        return "";
    }
}
