package games.my.mrgs.advertising.internal;

import games.my.mrgs.internal.integration.IntegrationCheckModule;

/**
 * Debug snapshot of advert usage for the integration check.
 */
public final class AdvertState extends IntegrationCheckModule {

    public boolean loading;
    public boolean showing;

    @Override
    public final String getStatusInfo() {
        return "MRGSAdvertising{\n\tloading: " + loading + "\n\tshowing: " + showing + "\n}";
    }
}
