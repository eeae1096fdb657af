/*
 * Tracks outstanding content loaders by key. Each loaded key is removed, and once none remain,
 * ready is set and, only when the listener is an MRGSAdvertImpl, a LoadedNotifier is posted to the
 * main thread. A loading error removes its key, clears ready and notifies the listener directly on
 * the calling thread.
 */
package games.my.mrgs.advertising.internal;

import games.my.mrgs.utils.TaskRunner;

import java.util.TreeMap;

public final class AdvertCache implements AdvertStateListener {

    public AdvertCacheListener listener;

    public TreeMap<String, AdvertContentLoader> entries = new TreeMap<>();

    public boolean ready;

    public AdvertCache(AdvertCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdvertLoaded(String key) {
        entries.remove(key);
        ready = entries.isEmpty();
        if (ready && listener instanceof MRGSAdvertImpl) {
            TaskRunner.postToMainThread(new LoadedNotifier((MRGSAdvertImpl) listener));
        }
    }

    @Override
    public void onAdvertLoadingError(String key, FileLoader.LoadingStatus status) {
        entries.remove(key);
        ready = false;
        listener.onLoadingError(status);
    }

    public interface AdvertCacheListener {
        void onLoadingError(FileLoader.LoadingStatus loadingStatus);
    }
}
