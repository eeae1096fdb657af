/*
 * Entry point to analytics: a lazily created shared instance whose concrete type provides
 * AppsFlyer access and event sending.
 */
package games.my.mrgs.analytics;

import games.my.mrgs.analytics.internal.DefaultMRGSAnalytics;

import java.util.Map;

public abstract class MRGSAnalytics {

    public static volatile DefaultMRGSAnalytics instance;

    public static MRGSAnalytics getInstance() {
        // Reads the volatile field once into a local so the check and the return see the same
        // instance; the second read under the lock stops two threads from each creating one.
        DefaultMRGSAnalytics tracker = instance;
        if (tracker == null) {
            synchronized (MRGSAnalytics.class) {
                tracker = instance;
                if (tracker == null) {
                    tracker = new DefaultMRGSAnalytics();
                    instance = tracker;
                }
            }
        }
        return tracker;
    }

    public abstract MRGSAppsFlyer getAppsFlyer();

    public abstract void sendEvent(String eventName, Map<String, Object> eventValues);

}
