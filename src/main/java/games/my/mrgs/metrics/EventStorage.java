package games.my.mrgs.metrics;

import android.content.Context;

/**
 * Holds the context used to reach the metric SharedPreferences; instances are used as the lock for
 * every read-modify-write of that file.
 */
public final class EventStorage {


    public final Context context;

    public EventStorage(Context context) {
        this.context = context;
    }

}
