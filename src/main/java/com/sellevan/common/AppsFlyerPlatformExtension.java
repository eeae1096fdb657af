/*
 * Bridges string commands from the game to the AppsFlyer SDK: process maps each command type to a
 * handler, which parses its payload (a user id, a host or JSON) and calls
 * AppsFlyerLib.getInstance(). The activity stored by onActivityCreated is passed as context to
 * init, start, logEvent and setCustomerIdAndLogSession, so that callback must come before those
 * commands. When init gets no user id, the SDK is told to wait for one, which a later
 * set-customer-id-and-log-session command can supply. Each handler catches its own failures and
 * only logs them.
 */
package com.sellevan.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.DRATATIA.Log;
import com.appsflyer.AFAdRevenueData;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.MediationNetwork;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerPlatformExtension extends PlatformExtension {
    private final static String TAG = "AppsFlyer";

    /**
     * Null until onActivityCreated runs; the handlers pass it straight to the SDK.
     */
    private FragmentActivity m_activity = null;
    private final String m_dev_key;

    //region Lifecycle

    public AppsFlyerPlatformExtension(String devKey) {
        m_dev_key = devKey;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        m_activity = activity;
    }

    @Override
    public String process(Activity activity, String type, String data) {
        // Unknown types are ignored, and every path returns null, so no command produces a reply.
        if (type.equals("appsflyer_init")) {
            initAppsFlyerSDK(data);
        } else if (type.equals("appsflyer_set_customer_id_and_log_session")) {
            AppsFlyerSetCustomerIDAndLogSession(data);
        } else if (type.equals("appsflyer_set_customer_id")) {
            AppsFlyerSetCustomerID(data);
        } else if (type.equals("appsflyer_log_event")) {
            AppsFlyerLogEvent(data);
        } else if (type.equals("appsflyer_log_ad_revenue")) {
            AppsFlyerLogAdRevenue(data);
        } else if (type.equals("appsflyer_set_host")) {
            AppsFlyerSetHost(data);
        } else if (type.equals("appsflyer_update_consent")) {
            AppsFlyerUpdateConsent(data);
        }

        return null;
    }

    private void initAppsFlyerSDK(String userid) {
        Log.i(TAG, "initAppsFlyerSDK");

        try {
            Log.i(TAG, "initAppsFlyerSDK --> call init with key");
            // The conversion listener argument is null, so no conversion callbacks are registered
            // here.
            AppsFlyerLib.getInstance().init(m_dev_key, null, m_activity);

            if (userid != null && !userid.isEmpty()) {
                AppsFlyerLib.getInstance().setCustomerUserId(userid);
            }
            else {
                // With no id, the SDK holds the launch from start below until a customer user id
                // arrives, for example through appsflyer_set_customer_id_and_log_session.
                AppsFlyerLib.getInstance().waitForCustomerUserId(true);
            }

            // The listener only logs whether the launch request was accepted; nothing else depends
            // on its result.
            AppsFlyerLib.getInstance().start(m_activity, m_dev_key, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AppsFlyerLib Launch sent successfully, got 200 response code from server");
                }

                @Override
                public void onError(int i, @NonNull String s) {
                    Log.d(TAG, "AppsFlyerLib Launch failed to be sent:\n" +
                            "Error code: " + i + "\n"
                            + "Error description: " + s);
                }
            });

        } catch (Error err) {
            // Only throwables of type Error reach this block; exceptions thrown by the SDK calls
            // pass on to the caller of process.
            Log.e(TAG, "AppsFlyerLib init error:");
            Log.e(TAG, err.toString());
        }
    }

    /**
     * Maps a case-insensitive mediation name to the SDK enum; null and unrecognised names fall
     * back to DIRECT_MONETIZATION_NETWORK.
     */
    private MediationNetwork resolveMediationNetwork(String mediationKey) {
        if (mediationKey == null) {
            return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }

        // Locale.ENGLISH keeps lowercasing independent of the device locale, so "IronSource" still
        // becomes "ironsource" on a Turkish-locale device; "AppLovin_MAX" becomes "applovin_max"
        // and maps to APPLOVIN_MAX.
        switch (mediationKey.toLowerCase(Locale.ENGLISH)) {
            case "ironsource":
                return MediationNetwork.IRONSOURCE;
            case "max":
            case "applovin_max":
            case "applovinmax":
                return MediationNetwork.APPLOVIN_MAX;
            default:
                return MediationNetwork.DIRECT_MONETIZATION_NETWORK;
        }
    }

    /**
     * Expects {"params": {...}}; a missing or non-object params throws JSONException, the catch
     * below logs it, and nothing is sent.
     */
    public void AppsFlyerLogAdRevenue(String jsData) {
        Log.i(TAG, "AppsFlyerLogAdRevenue : " + jsData);
        try {
            JSONObject original = new JSONObject(jsData);
            JSONObject fields = original.getJSONObject("params");

            // optString with a null fallback lets a missing ad_platform reach the null branch of
            // resolveMediationNetwork.
            MediationNetwork network = resolveMediationNetwork(fields.optString("ad_platform", null));
            // Missing fields become empty strings and a revenue of 0.0, so a payload of {"params":
            // {}} still reaches logAdRevenue with zero revenue.
            AFAdRevenueData revenueData = new AFAdRevenueData(
                fields.optString("ad_source", ""),
                network,
                fields.optString("currency", ""),
                fields.optDouble("value", 0.0d)
            );

            // Payload keys are renamed here: ad_country, ad_unit_name, ad_format and ad_place are
            // sent as country, ad_unit, ad_type and placement; no other params fields are
            // forwarded.
            HashMap<String, Object> additionalParameters = new HashMap<>();
            additionalParameters.put("country", fields.optString("ad_country", ""));
            additionalParameters.put("ad_unit", fields.optString("ad_unit_name", ""));
            additionalParameters.put("ad_type", fields.optString("ad_format", ""));
            additionalParameters.put("placement", fields.optString("ad_place", ""));

            AppsFlyerLib.getInstance().logAdRevenue(revenueData, additionalParameters);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void AppsFlyerSetHost(String url) {
        Log.i(TAG, "AppsFlyerSetHost : " + url);

        try {
            Log.i(TAG, "setAppsflyerHost : " + url);
            // The host prefix is passed as an empty string, so the whole argument is used as the
            // host name.
            AppsFlyerLib.getInstance().setHost("", url);

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
    /**
     * Expects {"event": name, "params": {...}}; both are required, and if either is missing the
     * outer catch logs the payload and the event is skipped.
     */
    public void AppsFlyerLogEvent(String data /*jsondata*/) {

        Log.i(TAG, "AppsFlyerLogEvent : " + data);

        try {
            JSONObject original = new JSONObject(data);
            String eventName = original.getString("event");
            JSONObject fields = original.getJSONObject("params");

            HashMap<String, Object> map = new HashMap<>();
            // Copies each params value unchanged, so nested objects or arrays are forwarded as
            // JSONObject or JSONArray instances; a key that fails is logged and the remaining keys
            // are still copied.
            Iterator<String> iter = fields.keys();
            while (iter.hasNext()) {
                try {
                    String key = iter.next();
                    map.put(key, fields.get(key));
                }
                catch (JSONException err) {
                    Log.e(TAG, "AppsFlyerLib event invalid JSON: " + data);
                }
            }

            // Copied into a local that the listener captures, so its callback logs can name the
            // event.
            String event = eventName;
            AppsFlyerLib.getInstance().logEvent(m_activity, eventName, map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AppsFlyerLib event sent successfully: " + event);
                }

                @Override
                public void onError(int i, @NonNull String s) {
                    Log.d(TAG, "AppsFlyerLib event failed to be sent: " + event + "\n"
                            + "Error code: " + i + "\n"
                            + "Error description: " + s);
                }
            });
        } catch (Exception err) {
            Log.e(TAG, "AppsFlyerLib event invalid JSON: " + data);
            Log.e(TAG, err.toString());
        }
    }

    public void AppsFlyerSetCustomerID(String userid) {
        Log.i(TAG, "AppsFlyerSetCustomerID : " + userid);

        try {
            // The id is passed as given, including null or empty; unlike init, no emptiness check
            // is made here.
            AppsFlyerLib.getInstance().setCustomerUserId(userid);
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    public void AppsFlyerSetCustomerIDAndLogSession(String userid) {
        Log.i(TAG, "AppsFlyerSetCustomerIDAndLogSession : " + userid);

        try {
            // Sets the id and sends the session in one call, which is what a launch held back by
            // waitForCustomerUserId in init needs.
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userid, m_activity);
        } catch (Exception e) {
            Log.e("mr", e.toString());
        }
    }

    public void AppsFlyerUpdateConsent(String data) {
        Log.i(TAG, "AppsFlyerUpdateConsent : " + data);

        try {
            // Any flag missing from the JSON counts as false, so "{}" records a user outside GDPR
            // with every consent withheld.
            JSONObject fields = new JSONObject(data);
            AppsFlyerConsent consentData = new AppsFlyerConsent(
                    fields.optBoolean("isUserUnderGDPR", false),
                    fields.optBoolean("hasConsentForDataUsage", false),
                    fields.optBoolean("hasConsentForAdsPersonalization", false),
                    fields.optBoolean("hasConsentForAdStorage", false)
            );
            AppsFlyerLib.getInstance().setConsentData(consentData);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    //endregion
}
