package ru.pelraro.mrgservice.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import ru.pelraro.mrgservice.analytics.internal.AnalyticsImpl;

/**
 * Public gateway for interaction with the module
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class MRGSAnalytics {

    // Volatile so that a thread reading a non-null value also sees a fully built AnalyticsImpl.
    public static volatile AnalyticsImpl instance;

    /**
     *  @return An instance of MRGSAnalytics singleton
     */
    public static MRGSAnalytics getInstance() {
        // Double-checked locking. The local copy keeps the fast path to one volatile read, and the
        // second check under the lock stops two threads from each creating an instance.
        AnalyticsImpl localInstance = instance;
        if (localInstance == null) {
            synchronized (MRGSAnalytics.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new AnalyticsImpl();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Sends an event
     * @param eventName The name of the event
     * @param values The event attributes
     */
    public abstract void sendEvent(@NonNull String eventName, @Nullable Map<String, Object> values);

    /**
     * A set of commands for appsFlyer
     * @return Instance of AppsFlyer
     */
    @NonNull
    public abstract MRGSAppsFlyer getAppsFlyer();

}
