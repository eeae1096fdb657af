package games.my.mrgs.advertising.internal.history;

import android.content.Context;

import java.util.List;

/**
 * Keeps the context used to reach the advert history preferences.
 */
public final class AdvertHistoryStorage implements AdvertHistoryStore<List<AdvertHistoryItem>> {

    /**
     * Context used to open the "piligrim.history" preferences.
     */
    public final Context context;

    public AdvertHistoryStorage(Context context) {
        this.context = context;
    }

}
