/*
 * Starts the MRGS service only once GDPR consent is known, and answers the host activity's
 * questions about consent, CCPA and geo-IP. onCreate configures MRGSGDPR and asks it, through a
 * callback, whether the agreement must be shown. If not, startWithGDPRAccepted runs at once. If
 * so, startWithoutGDPRAccepted records that a decision exists without consent, and
 * userHasAcceptedGDPR or gameGDPRAccepted start the service later. The query methods read the
 * consent flags shared with these callbacks under m_gdpr_sync.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.appsflyer.AppsFlyerLib;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSIntegrationCheckResult;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGSUsers;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.authentication.MRGSMyGamesAuthParams;
import games.my.mrgs.analytics.MRGSAppsFlyerParams;
import games.my.mrgs.AnalyticsParams;
import games.my.mrgs.gdpr.MRGSGDPR;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MRGSActivity extends BaseActivity implements MRGSGDPR.MRGSGDPRDelegate {

    final private String    TAG      = "MRGSActivity";
    final private boolean   CHECK_INTEGRATION = false;

    static
    {
        // Registered once when the class loads. The cast assumes the activity passed in is an
        // MRGSActivity and throws ClassCastException otherwise, and any other markup goes to
        // super.process.
        Activity.registerPlatformExtension(new PlatformExtension()
        {
            public String process(Activity act, String markup, String trigger)
            {
                if (markup.equals("appsflyer_set_host")) {
                    MRGSActivity mrgsActivity = (MRGSActivity) act;
                    mrgsActivity.setAppsflyerHost(trigger);
                    return "success";
                } else if (markup.equals("appsflyer_log_event")) {
                    MRGSActivity mrgsActivity = (MRGSActivity) act;
                    mrgsActivity.appsflyerLogEvent(trigger);
                    return "success";
                }
                return super.process(act, markup, trigger);
            }
        });
    }

    //MRGS
    abstract public  String             get_MRGS_appId();
    abstract public  String             get_MRGS_appSecret();
    abstract public  MRGSPlatform       get_MRGS_platform();
    abstract public String              get_AppsFlyer_devKey();
    /**
     * An empty client id leaves MRGSMyGamesAuthParams out of startWithGDPRAccepted; a null one
     * would throw on isEmpty there.
     */
    abstract public String              get_MRGS_clientId();

    /**
     * The two GDPR flags encode the state: has_status false means no decision yet (waitGDPR true);
     * has_status true with accepted false means the game must ask (needShowGameGDPR true); both
     * true means consent (isGDPRAccepted true).
     */
    private boolean                     m_GDPR_accepted = false;
    private boolean                     m_GDPR_has_status = false;
    private boolean                     m_gameStarted = false;
    /**
     * Set when the agreement must be shown before reportGameStarted has run; reportGameStarted
     * clears it.
     */
    private boolean                     m_GDPR_wait_game_start = false;
    private Object                      m_gdpr_sync = new Object();
    /**
     * Empty until a geo-IP lookup succeeds; while empty, geoIpInfo queries again.
     */
    private String                      m_geo_ip_country = "";

    private void logIntegrationResult(MRGSIntegrationCheckResult result) {
        Log.i(TAG, "checkIntegration status: " + result.getStatus() +
                ", checkIntegration result: " + result.getCheckResult());
    }

    @Override
    public void flushMyStat() {
    }

    @Override
    public void loginMyStatUser(String appUserId, boolean bDebug) {
        // bDebug is not passed on, and any MRGS exception is logged and swallowed.
        try {
            MRGSUsers.getInstance().setUserId(appUserId);

        }
        catch(Exception e) {
            Log.e("mr", e.toString());
        }
    }

    @Override
    public void addMetricMyStat(int metricId, int type, int amount, int user_id) {
        try {
            MRGSMetrics.addMetric(metricId, type, amount, user_id);
            Log.d("mr", "id:" + metricId + " obj:" + user_id);
        }
        catch (Exception e) {
            Log.e("mr ", e.toString());

        }
    }

    public boolean isGDPROnlyEU()
    {
        return true;
    }

    /**
     * Expects an object such as {"event":"purchase","params":{"price":5}}, which sends event
     * "purchase" with {price=5}. Values keep their JSON types, so nested objects stay JSONObject
     * instances. A missing event or params key throws JSONException, which is caught below, and no
     * event is sent.
     */
    public void appsflyerLogEvent(String json) {
        try {
            Log.i(TAG, "appsflyerLogEvent : " + json);
            JSONObject json_data = new JSONObject(json);
            String type = json_data.getString("event");

            JSONObject params = json_data.getJSONObject("params");
            HashMap<String, Object> data = new HashMap<>();
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                // A key whose value cannot be read is skipped, and the other keys are still sent.
                try {
                    String key = iter.next();
                    Object value = params.get(key);
                    data.put(key, value);
                } catch (JSONException e) {
                }
            }

            AppsFlyerLib.getInstance().logEvent(getApplicationContext(), type, data);
        }
        catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    public void setAppsflyerHost(String host) {
        try {
            Log.i(TAG, "setAppsflyerHost : " + host);
            AppsFlyerLib.getInstance().setHost("", host);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private MRGSGDPR               mrgs_gdpr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ensureLoadLibrary();

        boolean gdprOnlyEU =isGDPROnlyEU();
        mrgs_gdpr = MRGSGDPR.getInstance();
        // Advertising consent is switched off, and the EU-only flag, which is true unless a
        // subclass overrides isGDPROnlyEU, is applied before the agreement check.
        mrgs_gdpr.withAdvertising(false);
        mrgs_gdpr.onlyEU(gdprOnlyEU);

        m_GDPR_has_status = false;
        m_GDPR_accepted = false;

        String appid = get_MRGS_appId().toString();

        Log.i(TAG, "onCreate " +  mrgs_gdpr.getAgreedVersion( this ));

        super.onCreate(savedInstanceState);

        // No agreement to show counts as consent without sending an acceptance event; otherwise
        // the state waits for the user.
        mrgs_gdpr.shouldShowGDPR(this, appid, gdprOnlyEU, new MRGSGDPR.MRGSGDPRAsyncStatus() {
            @Override
            public void onAsyncStatus(boolean shouldShow) {
                Log.i(TAG, "shouldShowGDPR: " + shouldShow);
                if (!shouldShow){
                    startWithGDPRAccepted(false);
                }
                else {
                    startWithoutGDPRAccepted();
                }
            }
        });
    }

    @Override
    public void onStart() {
        Log.i(TAG, "MRGSActivity onStart");
        super.onStart();
        if(m_GDPR_accepted) {
            Log.i(TAG, "MRGService onStart");
        }
        else{
            Log.i(TAG, "MRGService onStart skip");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void reportGameStarted()
    {
        // This method and startWithoutGDPRAccepted both take m_gdpr_sync, so either order gives
        // the same end state. If the check finished first, its wait flag is cleared here; if this
        // runs first, m_gameStarted keeps the wait flag from being set.
        synchronized (m_gdpr_sync) {
            m_gameStarted = true;
            if ( m_GDPR_wait_game_start )
            {
                m_GDPR_wait_game_start = false;
            }
        }
    }

    public void startWithoutGDPRAccepted()
    {
        Log.i(TAG, "startWithoutGDPRAccepted");
        // has_status becomes true while accepted stays false, so waitGDPR turns false and
        // needShowGameGDPR turns true.
        synchronized (m_gdpr_sync) {
            m_GDPR_has_status = true;
            if ( !m_gameStarted )
            {
                Log.i(TAG, "game not started, wait");
                m_GDPR_wait_game_start = true;
            }
        }
    }

    /**
     * Starts MRGService with AppsFlyer forwarding, and MyGames when a client id is given; called
     * from the GDPR callbacks, from userHasAcceptedGDPR and, on the UI thread, from
     * gameGDPRAccepted. The flags are written here under m_gdpr_sync.
     */
    public void startWithGDPRAccepted(boolean send_event)
    {
        Log.i(TAG, "startWithGDPRAccepted");
        synchronized (m_gdpr_sync) {
            m_GDPR_has_status = true;
            m_GDPR_accepted = true;
        }

        // send_event is false on onCreate's no-show path and true on the user paths,
        // userHasAcceptedGDPR and gameGDPRAccepted.
        mrgs_gdpr.setUserHasAcceptedAgreement(this, false, send_event, get_MRGS_appId().toString());

        //MRGS
        MRGServiceParams params = MRGServiceParams.init(get_MRGS_appId(), get_MRGS_appSecret(), get_MRGS_platform());
        // AppsFlyer is always the first module, with metric forwarding enabled; the auth module
        // follows only for a non-empty client id.
        ArrayList<MRGSModuleParams> analyticsParams = new ArrayList<>();
        MRGSAppsFlyerParams afParams = MRGSAppsFlyerParams.init(get_AppsFlyer_devKey());
        afParams.setForwardMetricsEnabled(true);
        analyticsParams.add(afParams);
        if (!get_MRGS_clientId().isEmpty())
            analyticsParams.add(MRGSMyGamesAuthParams.init(get_MRGS_clientId()));

        MRGService.service(this, params, analyticsParams);
        Log.i(TAG, "MRGService initialized");
    }

    //implement MRGSGDPRDelegate
    @Override
    public void userHasAcceptedGDPR(boolean fromRequester) {
        Log.i(TAG, "userHasAcceptedGDPR");
        startWithGDPRAccepted(true);
    }

    @Override
    public void errorShowingAgreement()
    {
        this.finish();
    }

    @Override
    public boolean geoIpInfo( long wait )
    {
        // A cached country resolves at once. Otherwise one lookup runs: success fills the cache,
        // and asyncResolve gets the cached value, which stays empty after a failure. Both branches
        // return true, and the answer always arrives through asyncResolve with the caller's wait
        // value.
        if(!m_geo_ip_country.isEmpty())
        {
            asyncResolve( wait, m_geo_ip_country );
        }
        else
        {
            MRGSDevice.getInstance().getGeoIpInfo(new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
                @Override
                public void accept(MRGSGeoIpInfo geoIpInfo, MRGSError error) {
                    if (geoIpInfo != null) {
                        Log.d("MRGSDevice", "MRGSGeoIpInfo success: " + geoIpInfo);
                        m_geo_ip_country = geoIpInfo.getCountry();
                    } else {
                        Log.d("MRGSDevice", "MRGSGeoIpInfo failed: " + error);
                    }
                    asyncResolve( wait, m_geo_ip_country );
                }
            });
        }
        return true;
    }

    @Override
    public boolean waitGDPR()
    {
        synchronized (m_gdpr_sync) {
            return !m_GDPR_has_status;
        }
    }

    @Override
    public boolean needShowGameGDPR()
    {
        synchronized (m_gdpr_sync) {
            return  ( m_GDPR_has_status && !m_GDPR_accepted );
        }
    }

    @Override
    public void setGameGDPRSupported()
    {
        Log.i(TAG, "setGameGDPRSupported");
    }

    @Override
    public void gameGDPRAccepted()
    {
        Log.i(TAG, "gameGDPRAccepted");
        // The start goes through syncRunOnUiThread instead of running on the calling thread.
        syncRunOnUiThread( new Runnable() {
            @Override
            public void run() {
                startWithGDPRAccepted(true);
            }
        });
    }

    @Override
    public boolean needShowCCPA()
    {
        synchronized (m_gdpr_sync) {
            return mrgs_gdpr.shouldShowCCPAButton(this);
        }
    }

    @Override
    public boolean isGDPRAccepted()
    {
        synchronized (m_gdpr_sync) {
            return m_GDPR_has_status && m_GDPR_accepted;
        }
    }
    @Override
    public boolean getCCPAStatus()
    {
        synchronized (m_gdpr_sync) {
            // A CCPA preference of 0 reads as true. setCCPAStatus writes 0 for true and 1 for
            // false, so a set followed by a get returns the same value.
            boolean result = mrgs_gdpr.getCurrentCCPAUserPreference(this) == 0;
            return result;
        }
    }

    @Override
    public void setCCPAStatus( boolean has_ccpa )
    {
        if ( has_ccpa ) {
            mrgs_gdpr.setUserChangedCCPAPreferences(this, 0);
        }
        else {
            mrgs_gdpr.setUserChangedCCPAPreferences(this, 1);
        }
    }

    public void getGeoIpInfo() {
        // Fills the country cache without resolving anything, so a later geoIpInfo call can answer
        // without a lookup.
        MRGSDevice.getInstance().getGeoIpInfo(new BiConsumer<MRGSGeoIpInfo, MRGSError>() {
            @Override
            public void accept(MRGSGeoIpInfo geoIpInfo, MRGSError error) {
                if (geoIpInfo != null) {
                    Log.d("MRGSDevice", "MRGSGeoIpInfo success: " + geoIpInfo);
                    m_geo_ip_country = geoIpInfo.getCountry();
                } else {
                    Log.d("MRGSDevice", "MRGSGeoIpInfo failed: " + error);
                }
            }
        });
    }

}
