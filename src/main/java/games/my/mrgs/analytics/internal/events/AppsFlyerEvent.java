/*
 * Base of the AppsFlyer events built from purchases (SubscriptionEvent, TrialEvent): each gives
 * its values as the map that goes to AppsFlyer.
 */
package games.my.mrgs.analytics.internal.events;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class AppsFlyerEvent {

    @NonNull
    public abstract Map<String, Object> toMap();
}
