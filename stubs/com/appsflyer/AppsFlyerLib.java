/*
 * Stand-in for the AppsFlyer attribution SDK (not served here): only the members the code calls.
 * It sends nothing anywhere. It keeps what it is given (dev key, host, customer user id, currency,
 * consent, additional data, uninstall token, logged events and ad revenues, launches), prints the
 * launches, events, host, customer user id, ad revenues and consent as "appsflyer <- ...", and makes
 * the device id once per process, as the real SDK makes one per install. Listeners are called back
 * as the SDK does: the conversion listener given to init hears the (organic) install once the
 * first launch is logged, a request listener hears onSuccess once its event or launch is accepted.
 * waitForCustomerUserId(true) holds launches until setCustomerIdAndLogSession gives the id.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String uid;
    public String devKey;
    public String hostPrefix;
    public String host;
    public String customerUserId;
    public String currencyCode;
    public String appInviteOneLink;
    public boolean collectOaid;
    public boolean waitingForCustomerUserId;
    public AppsFlyerConsent consent;
    public Map<String, Object> additionalData;
    public String uninstallToken;
    /** Launches (sessions) logged; held ones are logged when the customer user id arrives. */
    public int launches;
    private boolean launchHeld;
    private AppsFlyerConversionListener conversionListener;
    /** The dev key of every init, in order. */
    public final List<String> initKeys = new ArrayList<>();
    public final List<Object[]> events = new ArrayList<>();
    public final List<Object[]> adRevenues = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized String getAppsFlyerUID(Context context) {
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getMostSignificantBits());
        }
        return uid;
    }

    public synchronized AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        initKeys.add(devKey);
        this.conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        start(context, devKey, null);
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        synchronized (this) {
            if (devKey != null) {
                this.devKey = devKey;
            }
            if (waitingForCustomerUserId) {
                launchHeld = true;
                return;
            }
        }
        logLaunch(listener);
    }

    private void logLaunch(AppsFlyerRequestListener listener) {
        AppsFlyerConversionListener conversion;
        synchronized (this) {
            launches++;
            conversion = launches == 1 ? conversionListener : null;
        }
        System.out.println("appsflyer <- launch " + devKey);
        if (listener != null) {
            listener.onSuccess();
        }
        if (conversion != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("af_status", "Organic");
            data.put("is_first_launch", true);
            conversion.onConversionDataSuccess(data);
        }
    }

    public synchronized void setHost(String hostPrefixName, String hostName) {
        hostPrefix = hostPrefixName;
        host = hostName;
        System.out.println("appsflyer <- host " + hostPrefixName + hostName);
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
        System.out.println("appsflyer <- customer user id " + id);
        AppsFlyerProperties.getInstance().set("AppUserId", id);
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        boolean held;
        synchronized (this) {
            setCustomerUserId(id);
            waitingForCustomerUserId = false;
            held = launchHeld;
            launchHeld = false;
        }
        if (held) {
            logLaunch(null);
        }
    }

    public synchronized void waitForCustomerUserId(boolean wait) {
        waitingForCustomerUserId = wait;
    }

    public synchronized void setCollectOaid(boolean collect) {
        collectOaid = collect;
    }

    public synchronized void setAppInviteOneLink(String oneLinkId) {
        appInviteOneLink = oneLinkId;
    }

    public synchronized void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public synchronized void setConsentData(AppsFlyerConsent consentData) {
        consent = consentData;
        System.out.println("appsflyer <- consent gdpr=" + consentData.isUserSubjectToGDPR + " data=" + consentData.hasConsentForDataUsage
                + " personalization=" + consentData.hasConsentForAdsPersonalization + " storage=" + consentData.hasConsentForAdStorage);
    }

    public synchronized void setAdditionalData(Map<String, Object> customData) {
        additionalData = customData;
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public String[] sharingFilter;

    public void setSharingFilterForAllPartners() {
        sharingFilter = new String[]{"all"};
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        logEvent(context, eventName, values, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        System.out.println("appsflyer <- " + eventName + " " + values);
        synchronized (events) {
            events.add(new Object[]{eventName, values});
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logAdRevenue(AFAdRevenueData revenue, Map<String, Object> additionalParameters) {
        synchronized (adRevenues) {
            adRevenues.add(new Object[]{revenue, additionalParameters});
        }
        System.out.println("appsflyer <- ad revenue " + revenue.mediationNetwork + " " + revenue.monetizationNetwork + " "
                + revenue.revenue + " " + revenue.currencyIso4217Code + " " + additionalParameters);
    }
}
