/*
 * Concrete analytics singleton that owns one AppsFlyerTracker; both the tracker getter and
 * sendEvent go through that one object.
 */
package games.my.mrgs.analytics.internal;

import games.my.mrgs.analytics.MRGSAnalytics;
import games.my.mrgs.analytics.MRGSAppsFlyer;

import java.util.Map;

public final class DefaultMRGSAnalytics extends MRGSAnalytics {

    public final AppsFlyerTracker appsFlyer = new AppsFlyerTracker();

    @Override
    public final MRGSAppsFlyer getAppsFlyer() {
        return appsFlyer;
    }

    public final void sendEvent(String eventName, Map<String, Object> eventValues) {
        appsFlyer.sendEvent(eventName, eventValues);
    }
}
