package games.my.mrgs.advertising;

import games.my.mrgs.advertising.internal.AdvertisingFactory;

public final class MRGSAdvertisingFactory {

    private MRGSAdvertisingFactory(){
        // not instantiable
    }

    /**
     * The current {@link MRGSAdvert}.
     */
    public static MRGSAdvert getMRGSAdvertising() {
        return AdvertisingFactory.getInstance();
    }

    /**
     * Creates a new {@link MRGSAdvert}.
     */
    public static MRGSAdvert createMRGSAdvertising(boolean forceOnline) {
        return AdvertisingFactory.createInstance(forceOnline);
    }
}
