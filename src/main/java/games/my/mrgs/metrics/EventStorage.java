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

    // number of stored events, kept beside the array by every write
    public int count() {
        return context.getSharedPreferences("mrgs_metric_event_storage", 0).getInt("count", 0);
    }

}
