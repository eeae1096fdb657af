package games.my.mrgs.internal;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The started activities, most recent first.
 */
public final class ActivityStack {
    public final List<Activity> items = new ArrayList<>();
}
