package games.my.mrgs.advertising.internal;

/**
 * Told when the files of one advert (by key) finished loading.
 */
public interface AdvertStateListener {
    void onAdvertLoaded(String key);

    void onAdvertLoadingError(String key, FileLoader.LoadingStatus status);
}
