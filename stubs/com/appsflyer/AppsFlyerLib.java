/*
 * Stand-in for the AppsFlyer attribution SDK (not served here): only the members the code calls.
 * It keeps what it is given (customer user id, logged events) and makes the device id once per
 * process, as the real SDK makes one per install.
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String uid;
    public String customerUserId;
    public final List<Object[]> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public String[] sharingFilter;

    public void setSharingFilterForAllPartners() {
        sharingFilter = new String[]{"all"};
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        System.out.println("appsflyer <- " + eventName + " " + values);
        synchronized (events) {
            events.add(new Object[]{eventName, values});
        }
    }
}
