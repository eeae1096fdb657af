package games.my.mrgs.showcase.internal;

import games.my.mrgs.internal.integration.IntegrationInfo;

/**
 * Debug snapshot of showcase usage; isEnabled is always reported as true.
 */
public final class ShowcaseState extends IntegrationInfo {

    /**
     * Both flags default to false until set elsewhere.
     */
    public boolean isLoadContentCalled;
    public boolean isShowContentCalled;

    @Override
    public final String getDebugInfo() {
        return new StringBuilder("MRGSShowcase{")
                .append("\n\tisEnabled: true")
                .append("\n\tisLoadContentCalled: ").append(isLoadContentCalled)
                .append("\n\tisShowContentCalled: ").append(isShowContentCalled)
                .append("\n}").toString();
    }
}
