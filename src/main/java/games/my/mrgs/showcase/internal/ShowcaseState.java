/*
 * Integration-status record for the showcase. It holds two public flags for whether content
 * loading and showing were requested, and getStatusInfo formats them in a multi-line block with
 * isEnabled fixed to true.
 */
package games.my.mrgs.showcase.internal;

import games.my.mrgs.internal.integration.IntegrationCheckModule;

public final class ShowcaseState extends IntegrationCheckModule {

    public boolean isLoadContentCalled;
    public boolean isShowContentCalled;

    @Override
    public final String getStatusInfo() {
        return new StringBuilder("MRGSShowcase{")
                .append("\n\tisEnabled: true")
                .append("\n\tisLoadContentCalled: ").append(isLoadContentCalled)
                .append("\n\tisShowContentCalled: ").append(isShowContentCalled)
                .append("\n}").toString();
    }
}
