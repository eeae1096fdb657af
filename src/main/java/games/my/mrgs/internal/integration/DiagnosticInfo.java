package games.my.mrgs.internal.integration;

import androidx.annotation.NonNull;

/** What a module reports to the integration check: its state, advice and settings. */
public abstract class DiagnosticInfo {
    @NonNull
    public abstract String getIntegrationResult();

    @NonNull
    public abstract String getRecommendations();

    @NonNull
    public abstract String getSettingsInfo();

    public abstract boolean hasSettings();
}
