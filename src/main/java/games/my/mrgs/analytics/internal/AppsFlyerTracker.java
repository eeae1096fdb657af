/*
 * Connects the app's analytics calls to the AppsFlyer SDK. init2 stores the context and config,
 * starts the SDK with an attribution listener, and chooses the customer user id. Until init2 has
 * run, params is null, so isEnabled turns every event, purchase and id call into a no-op or an
 * empty result. Attribution results from the SDK are cached as JSON strings in four Optional
 * fields and forwarded to the conversion listener when one is set. setConversionListener replays
 * any cached results, so a listener set late still sees earlier ones, and events and purchases are
 * logged from inside a getOpenUDID callback.
 */
package games.my.mrgs.analytics.internal;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.analytics.MRGSAppsFlyer;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.Prefs;
import games.my.mrgs.utils.optional.Optional;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public final class AppsFlyerTracker extends MRGSAppsFlyer {

    public static final int defaultFlag = 0;
    /**
     * Delays in seconds: 10 minutes is 600, 30 minutes is 1800, one hour is 3600, 90 minutes is
     * 5400 and three hours is 10800.
     */
    public static final long SHORT_DELAY_SECONDS = TimeUnit.MINUTES.toSeconds(10L);
    public static final long MEDIUM_DELAY_SECONDS = TimeUnit.MINUTES.toSeconds(30L);
    public static final long HOUR_DELAY_SECONDS = TimeUnit.HOURS.toSeconds(1L);
    public static final long LONG_DELAY_SECONDS = TimeUnit.MINUTES.toSeconds(90L);
    public static final long MAX_DELAY_SECONDS = TimeUnit.HOURS.toSeconds(3L);

    /**
     * Reads the total session time stored in the "UserDefaultsKey" preferences and returns 0 when
     * nothing is stored or when opening or reading them throws; the throwable is logged.
     */
    public static long getLastReportedTotalSessionTime() {
        long result = 0;
        try {
	        result = Prefs.open("UserDefaultsKey").getLong("mrgs.analytics.last_reported_total_session_time", 0);
        } catch (Throwable t) {
            MRGSLog.error("Exception ", t);
        }
        return result;
    }

    /**
     * Read by init2 when it calls setCollectOaid, so it has to be set before init2 runs to take
     * effect.
     */
    public boolean collectOaid = false;
    public boolean isHuawei = false;
    public Context context = null;
    public MRGSAppsFlyerParams params;
    /**
     * Set to true only in init2, when no user id is known yet and the config asks the SDK to wait
     * for one.
     */
    public boolean waitingForCustomerUserId = false;

    /**
     * Passed to AppsFlyerLib.init. Each callback overwrites its cached Optional with the newest
     * result, then forwards that result to conversionListener if one is present.
     */
    public final AppsFlyerConversionListener attributionListener;
    public Optional<String> conversionData = Optional.empty();
    public Optional<String> appOpenAttribution = Optional.empty();
    public Optional<String> conversionDataFail = Optional.empty();
    public Optional<String> attributionFailure = Optional.empty();
    public Optional<MRGSAppsFlyerConversionListener> conversionListener = Optional.empty();

    public AppsFlyerTracker() {
        attributionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                final MRGSMap attrib = new MRGSMap();
                attrib.putAll(attributionData);
                appOpenAttribution = Optional.of(MRGSJson.stringWithMap(attrib));

                if (conversionListener.isPresent() && appOpenAttribution.isPresent()) {
                    conversionListener.get().onAppOpenAttribution(appOpenAttribution.get());
                }
            }

            @Override
            public void onAttributionFailure(String s) {
                attributionFailure = Optional.of(s);

                if (conversionListener.isPresent() && attributionFailure.isPresent()) {
                    conversionListener.get().onAttributionFailure(attributionFailure.get());
                }
            }

            @Override
            public void onConversionDataFail(String s) {
                conversionDataFail = Optional.of(s);

                if (conversionListener.isPresent() && conversionDataFail.isPresent()) {
                    conversionListener.get().onConversionDataFail(conversionDataFail.get());
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                final MRGSMap data = new MRGSMap();
                data.putAll(conversionData);
                AppsFlyerTracker.this.conversionData = Optional.of(MRGSJson.stringWithMap(data));

                if (conversionListener.isPresent() && AppsFlyerTracker.this.conversionData.isPresent()) {
                    conversionListener.get().onConversionDataSuccess(AppsFlyerTracker.this.conversionData.get());
                }
            }
        };
    }

    /**
     * True once init2 has stored a config; params is the only enable switch in this class.
     */
    public boolean isEnabled() {
        return params != null;
    }

    /**
     * Has to run before the other calls, because it supplies the context used by logEvent and
     * getAppsFlyerUID and the params that isEnabled checks. It starts the SDK first, then applies
     * logging, OAID, the invite link and the user id.
     */
    public void init2(Context context, MRGSAppsFlyerParams params) {
        this.context = context;
        this.params = params;
        if (params.isDebuggable()) {
            Log.d("MRGSAppsFlyer", "init");
        }
        AppsFlyerLib.getInstance().setHost("", "appsflyersdk.com");
        String DEV_KEY = params.getDevKey();

        long allSessionKey = EncryptionUtils.getStoredInt("allSessionKey");
        long lastSentKey = AppsFlyerTracker.getLastReportedTotalSessionTime();
        // When both the stored session counter and the last reported session time are 0,
        // allow_send_session_time_to_user is set to true in the analytics preferences; any nonzero
        // value leaves that flag untouched.
        if (allSessionKey == defaultFlag && lastSentKey ==defaultFlag) {
            Prefs.Editor editor = (Prefs.Editor) Prefs.open("mrgservice.comon.analytics_shared_preferences").edit();
            editor.putBoolean("allow_send_session_time_to_user", true);
            editor.apply();
        }

        // Passes the application context, not the given one; the attributionListener built in the
        // constructor receives the attribution callbacks.
        AppsFlyerLib.getInstance().init(DEV_KEY, attributionListener, context.getApplicationContext());

        ((AnalyticsState) IntegrationLocator.getExternalSdk(AnalyticsState.class)).isInitialized = true;
        if (params.isDebuggable()) {
            AppsFlyerProperties.getInstance().set("shouldLog", true);
            AppsFlyerProperties.getInstance().set("logLevel", 5);
        }

        AppsFlyerLib.getInstance().setCollectOaid(collectOaid);

        String appInviteOneLink = params.getAppInviteOneLink();
        // The invite link is passed to the SDK only when it is not empty.
        if (MRGSStringUtils.isNotEmpty(appInviteOneLink)) {
            MRGSLog.d("MRGSAppsFlyer setAppInviteOneLink: " + appInviteOneLink);
            AppsFlyerLib.getInstance().setAppInviteOneLink(appInviteOneLink);
        }

        // With shouldUseDeviceIdAsUserId, the open UDID is fetched and OpenUdidCallback sets it as
        // the user id. Otherwise the current MRGS user id is used, and when there is none the SDK
        // can be told to wait for one.
        if (customerUserIdAllowed) {
            if (!params.shouldUseDeviceIdAsUserId()) {
                String customerUserId = MRGSUsers.getInstance().getCurrentUserId();
                if (customerUserId != null) {
                    AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
                } else {
                    // If the user id is null and waiting is disabled, no customer user id is set
                    // here at all.
                    if (params.getWaitForCustomerUserIdEnabled()) {
                        MRGSLog.d("MRGSAppsFlyer wait customer user Id enabled");

                        waitingForCustomerUserId = true;
                        AppsFlyerLib.getInstance().waitForCustomerUserId(true);
                    }
                }
            } else {
                OpenUdidCallback callback = new OpenUdidCallback();
                MRGSDevice.getInstance().getOpenUDID(callback);
            }
        }
    }

    @Override
    public void sendEvent(String name, Map params) {
        if (this.isEnabled()) {
            final String msg = "sendEvent " + name + " = " + params;
            if (this.params != null && this.params.isDebuggable()) {
                Log.d("MRGSAppsFlyer", msg);
            }
            MRGSDevice.getInstance().getOpenUDID(udid -> AppsFlyerLib.getInstance().logEvent(context, name, params));
        }
    }

    @Override
    public String getAppsFlyerId() {
        if (this.isEnabled()) {
            String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            return appsflyerId == null ? "" : appsflyerId;
        } else {
            MRGSLog.d("MRGSAppsFlyer cannot get AppsFlyerID cause: MRGSAppsFlyer is disabled by config");
            return "";
        }
    }

    @Override
    public String getCustomerUserId() {
        if (this.isEnabled()) {
            // Reads the AppUserId property; a null value becomes an empty string.
            String result = AppsFlyerProperties.getInstance().getString("AppUserId");
            return result == null ? "" : result;
        } else {
            MRGSLog.d("MRGSAppsFlyer cannot getCustomerUserId: MRGSAppsFlyer is disabled by config");
            return "";
        }
    }

    @Override
    public void setConversionListener(MRGSAppsFlyerConversionListener conversionListener) {
        // Passing null clears the listener. A non-null listener first receives each cached result,
        // in this order: conversion success, conversion failure, app open attribution, attribution
        // failure.
        this.conversionListener = Optional.ofNullable(conversionListener);
        if (conversionListener != null) {
            if (conversionData.isPresent()) {
                conversionListener.onConversionDataSuccess(conversionData.get());
            }
            if (conversionDataFail.isPresent()) {
                conversionListener.onConversionDataFail(conversionDataFail.get());
            }
            if (appOpenAttribution.isPresent()) {
                conversionListener.onAppOpenAttribution(appOpenAttribution.get());
            }
            if (attributionFailure.isPresent()) {
                conversionListener.onAttributionFailure(attributionFailure.get());
            }
        }
    }

    @Override
    public void sendEvent(String name, String params) {
        if (this.isEnabled()) {
            this.sendEvent(name, MRGSJson.mapWithString(params));
        }
    }

    public void sendPurchase(String productId, String transactionId, String currencyCode, int quantity, double price) {
        if (this.isEnabled()) {
            final String msg = "sendPurchase: " + price + " " + currencyCode;
            if (params != null && params.isDebuggable()) {
                Log.d("MRGSAppsFlyer", msg);
            }

            // A TreeMap keeps the keys sorted. For example, product "coins", quantity 2, price
            // 1.98 and currency "USD" give five entries, with af_revenue 1.98.
            final Map<String, Object> af_purchase = new TreeMap<>();
            af_purchase.put("af_content_id", productId);
            af_purchase.put("af_order_id", transactionId);
            af_purchase.put("af_currency", currencyCode);
            af_purchase.put("af_quantity", quantity);
            af_purchase.put("af_revenue", price);

            // The currency is set on the SDK before the purchase event is logged in the
            // getOpenUDID callback.
            AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);

            MRGSDevice.getInstance().getOpenUDID(udid -> AppsFlyerLib.getInstance().logEvent(context, "af_purchase", af_purchase));
        }
    }
}
