/*
 * Stand-in for Firebase Analytics (not served here): only the members the code calls. It keeps
 * what it is given (collection flag, user id, user properties, events, consent), prints each as
 * "firebase <- ...", and answers the
 * app-instance id, which it makes once per process as the real SDK makes one per install.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {
    public enum ConsentType { AD_STORAGE, ANALYTICS_STORAGE, AD_USER_DATA, AD_PERSONALIZATION }

    public enum ConsentStatus { GRANTED, DENIED }

    private static FirebaseAnalytics instance;

    public volatile boolean collectionEnabled;
    public volatile String userId;
    public final List<Object[]> events = new ArrayList<>();
    public final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);
    public final Map<String, String> userProperties = new HashMap<>();
    private final String appInstanceId = UUID.randomUUID().toString().replace("-", "");

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
        System.out.println("firebase <- user id " + id);
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
        System.out.println("firebase <- user property " + name + "=" + value);
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Object[]{name, params});
        }
        Map<String, Object> values = new HashMap<>();
        if (params != null)
            for (String key : params.keySet())
                values.put(key, params.get(key));
        System.out.println("firebase <- event " + name + " " + values);
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        synchronized (consent) {
            consent.putAll(consentSettings);
        }
        System.out.println("firebase <- consent " + consentSettings);
    }

    public Task<String> getAppInstanceId() {
        return collectionEnabled ? Tasks.forResult(appInstanceId) : Tasks.forResult(null);
    }
}
