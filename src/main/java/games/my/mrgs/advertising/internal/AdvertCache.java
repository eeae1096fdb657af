package games.my.mrgs.advertising.internal;

import java.util.TreeMap;

public final class AdvertCache implements AdvertStateListener {

    public AdvertCacheListener listener;

    /**
     * The TreeMap keeps content loaders sorted by their string key.
     */
    public TreeMap<String, AdvertContentLoader> entries = new TreeMap<>();

    public boolean ready;

    public AdvertCache(AdvertCacheListener listener) {
        this.listener = listener;
    }

    public interface AdvertCacheListener {
        // no methods
    }
}
