package ru.pelraro.mrgservice.advertising;

import ru.pelraro.mrgservice.advertising.internal.AdvertisingProvider;

public final class MRGSAdvertisingFactory {

    private MRGSAdvertisingFactory(){
        // not instantiable
    }

    /**
     * Возвращает текущий экземпляр {@link MRGSAdvert}
     */
    public static MRGSAdvert getMRGSAdvertising() {
        return AdvertisingProvider.getInstance();
    }

    /**
     * Создаёт новый экземпляр {@link MRGSAdvert}
     */
    public static MRGSAdvert createMRGSAdvertising(boolean forceOnline) {
        return AdvertisingProvider.createInstance(forceOnline);
    }
}
