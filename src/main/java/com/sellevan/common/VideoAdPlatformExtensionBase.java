/*
 * Connects the IronSource mediation SDK to the native game layer. Command strings arriving through
 * process trigger setup, readiness checks, rewarded or interstitial shows, and consent, metadata
 * and segment settings. SDK callbacks are turned into JSON or plain strings and sent back through
 * nativeResponse on named channels. setup initialises the SDK in a background AsyncTask, and its
 * completion registers the listeners and sets m_setup_completed, which every readiness and load
 * path checks under the instance lock. The static m_request_data holds the most recent show
 * request, which reward and close callbacks forward. Interstitial loads go through a main-thread
 * handler whose delay doubles while memory is critical.
 */
package com.sellevan.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.DRATATIA.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceSegment;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;
import util.ErrorLogger;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONObject;

public class VideoAdPlatformExtensionBase extends PlatformExtension
{
    /**
     * Base delay for interstitial loads, and the value the backoff resets to once memory is no
     * longer critical; AD_LOAD_DELAY_MAX_MS caps the doubling.
     */
    private static final long AD_LOAD_DELAY_MS = 3000;
    private static final long AD_LOAD_DELAY_MAX_MS = 30000;

    private String m_key;
    /**
     * Holds the current initialisation task so a repeated setup can cancel one that has not yet
     * completed.
     */
    private AsyncTask<Void, Void, Boolean> m_setup_task;
    /**
     * Set only in onPostExecute after the listeners are registered, and cleared at the start of
     * every setup; it is always read and written under the instance lock.
     */
    private boolean m_setup_completed;
    /**
     * Static, so shared by every instance: the parsed payload of the last show call, with adType
     * added and, for rewarded videos, reward fields added on reward. Null means no request is
     * pending, and sendAdReward then sends nothing.
     */
    private static JSONObject m_request_data;
    /**
     * Captured in setup for the memory check and cleared on activity destruction, after which
     * isMemoryCritical reports false.
     */
    private Context m_appContext;
    /**
     * The impression listener registered by the first setListeners call, reused by later calls.
     */
    private ImpressionDataListener m_impression_listener;

    /**
     * Bound to the main looper, so the load runnable always runs on the UI thread, whichever
     * thread schedules it.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Current backoff delay, kept across calls so that consecutive memory-critical checks keep
     * doubling it.
     */
    private long m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;

    private static final String TAG = "video_ad";

    /**
     * Feature switch read by setup for the ad-unit list, by setListeners and by the load path; it
     * returns true here and, being public and non-final, a subclass can override it.
     */
    public boolean interstitialEnabled ()
    {
        return true;
    }

    public boolean rewardedVideoEnabled ()
    {
        return true;
    }

    /**
     * Reports critical memory when the system flags low memory or when less than a tenth of the
     * total is available. For example, 300 MB free of 4000 MB gives 0.075 and is critical, while
     * 500 MB gives 0.125 and is not. A missing context or service, or any exception, yields false,
     * so failures never hold loads back.
     */
    private boolean isMemoryCritical ()
    {
        Context ctx = m_appContext;
        if (ctx == null) return false;

        try {
            android.app.ActivityManager am = (android.app.ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return false;

            android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);

            if (mi.lowMemory) return true;

            // Guards the division below: a zero or negative total is treated as not critical.
            if (mi.totalMem <= 0) return false;

            // critical when less than 10% of the memory is available
            return (double) mi.availMem / mi.totalMem < 0.1;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("memory check failed: "), TAG);
            return false;
        }
    }

    /**
     * Schedules a single interstitial load, and does nothing before setup completes or while
     * interstitials are disabled. Under critical memory the stored backoff doubles first, and the
     * posted delay becomes the larger of the requested and backed-off values. For example, a 3000
     * ms request while the backoff moves from 6000 to 12000 waits 12000 ms. Otherwise the backoff
     * resets to the base.
     */
    private void requestInterstitialLoad (long delayMs, String reason)
    {
        if (!interstitialEnabled()) {
            return;
        }

        synchronized (this) {
            if (!m_setup_completed) {
                return;
            }
        }

        long nextDelay = delayMs;
        if (isMemoryCritical()) {
            m_interstitialLoadDelayMs = nextDelay(m_interstitialLoadDelayMs);
            nextDelay = Math.max(nextDelay, m_interstitialLoadDelayMs);
        }
        else {
            m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;
        }

        // Removing any pending copy first keeps at most one load queued, so repeated requests
        // restart the timer instead of stacking loads.
        mMainHandler.removeCallbacks(mInterstitialLoadRunnable);
        mMainHandler.postDelayed(mInterstitialLoadRunnable, nextDelay);
    }

    /**
     * Doubles the delay and caps it at 30000 ms, while zero or negative input restarts at 3000 ms.
     * From the base the sequence runs 3000, 6000, 12000, 24000, 30000, 30000.
     */
    private long nextDelay (long currentDelayMs)
    {
        long base = currentDelayMs <= 0 ? AD_LOAD_DELAY_MS : currentDelayMs * 2;
        return Math.min(base, AD_LOAD_DELAY_MAX_MS);
    }

    /**
     * When it fires it re-checks the feature switch and the setup state, since either may have
     * changed during the delay. If memory is still critical, it reposts itself with a
     * further-doubled delay instead of loading, so it keeps retrying until memory recovers or its
     * callbacks are removed. Otherwise it resets the backoff before loading.
     */
    private final java.lang.Runnable mInterstitialLoadRunnable  = new java.lang.Runnable()
    {
        @Override
        public void run ()
        {
            if (!interstitialEnabled()) {
                return;
            }

            synchronized (VideoAdPlatformExtensionBase.this) {
                if (!m_setup_completed) {
                    return;
                }
            }

            if (isMemoryCritical()) {
                m_interstitialLoadDelayMs = nextDelay(m_interstitialLoadDelayMs);
                mMainHandler.postDelayed(this, m_interstitialLoadDelayMs);
                return;
            }

            m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;

            try {
                // Exceptions from the SDK call are logged and swallowed, so a failed load never
                // propagates out of the handler callback.
                IronSource.loadInterstitial();
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("load interstitial failed: "), TAG);
            }
        }
    };

    /**
     * Forwards a lifecycle event to AnrDiagnostics with the ad type and the network from adInfo
     * when present. The placement comes from the last show request, and optString yields an empty
     * string, not null, when that request had no placement key.
     */
    private void recordAd (String event, String adType, AdInfo adInfo)
    {
        String placement = null;
        if (m_request_data != null) {
            placement = m_request_data.optString("placement");
        }

        AnrDiagnostics.adEvent(
            event,
            "ironSource",
            adType,
            adInfo == null ? null : adInfo.getAdNetwork(),
            null,
            placement
        );
    }

    /**
     * Stores the app key that setup later passes to IronSource.init; the SDK is not touched until
     * setup runs.
     */
    public VideoAdPlatformExtensionBase (String key)
    {
        m_setup_completed = false;
        m_key = key;
    }

    /**
     * Builds the interstitial callbacks, which report on the video_is_* channels, separate from
     * the video_ad_* channels used for rewarded video; open, close, show-failure and click events
     * are also recorded through recordAd.
     */
    public LevelPlayInterstitialListener createInterstitialListener ()
    {
        return new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady (AdInfo adInfo)
            {
                Log.d(TAG, "interst/onAdAvailable");
                try {
                    JSONObject info = new JSONObject();
                    info.put("ad_type", "interstitial");
                    info.put("ad_platform", "ironSource");
                    info.put("ad_source", adInfo.getAdNetwork());
                    info.put("ad_format", adInfo.getAdUnit());
                    info.put("ad_unit_name", adInfo.getInstanceName());
                    info.put("ad_unit_id", adInfo.getInstanceId());
                    // Revenue becomes whole micro-units, rounded half up by adding 0.5 before
                    // truncation: 0.0125 becomes 12500, and 0.0000034 becomes 3.
                    info.put("value_micros", (int)(adInfo.getRevenue() * 1000000 + 0.5));
                    info.put("currency", "USD");
                    info.put("country", adInfo.getCountry());
                    info.put("ab", adInfo.getAb());
                    info.put("segment_name", adInfo.getSegmentName());
                    info.put("encrypted_cpm", adInfo.getEncryptedCPM());

                    Log.d(TAG, "interst/onAdAvailable " + info.toString());

                    // The info message always precedes the ready flag, and an exception while
                    // building the info skips both, so ready is never reported true without its
                    // info.
                    VideoAdPlatformExtensionBase.notifyIsInfo(info.toString());
                    VideoAdPlatformExtensionBase.notifyIsReady("true");
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder("interst/onAdAvailable failed:"), TAG);
                }
            }

            @Override
            public void onAdLoadFailed (IronSourceError ironSourceError)
            {
                Log.d(TAG, "interst/onAdUnavailable");
                // A failed load flips readiness to false and schedules another load after the base
                // delay, or later while memory is critical.
                VideoAdPlatformExtensionBase.notifyIsReady("false");
                requestInterstitialLoad(AD_LOAD_DELAY_MS, "load_failed");
            }

            @Override
            public void onAdOpened (AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("opened", "interstitial", adInfo);
                Log.d(TAG, "interst/onAdOpened");
                VideoAdPlatformExtensionBase.notifyIsEvent("video_did_open");
            }

            @Override
            public void onAdClosed (AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("closed", "interstitial", adInfo);
                Log.d(TAG, "interst/onAdClosed");
                VideoAdPlatformExtensionBase.notifyIsEvent("video_did_close");
                Log.d(TAG, "interst/onAdRewarded" + String.valueOf(m_request_data));
                // Sends the pending request payload on the video_ad_reward2 channel;
                // showInterstitial tagged it with adType interstitial.
                sendAdReward();

                // load the next interstitial after the current ad closed
                Log.d(TAG, "load interstitial/adClosed");
                // Closing restarts the cycle: the next interstitial loads after the base delay, or
                // later while memory is critical.
                requestInterstitialLoad(AD_LOAD_DELAY_MS, "ad_closed");
            }

            @Override
            public void onAdShowSucceeded (AdInfo adInfo)
            {
                Log.d(TAG, "interst/onAdShowSucceeded");
            }

            @Override
            //Invoked when the ad failed to show.
            //@param ironSourceError - An object which represents the reason of showInterstitial failure.
            public void onAdShowFailed (IronSourceError ironSourceError, AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("failed", "interstitial", adInfo);
                Log.d(TAG, "interst/onAdShowFailed " + ironSourceError);
                // Only show failures reach the error channel, with the error's string form as the
                // message.
                VideoAdPlatformExtensionBase.notifyIsError(ironSourceError.toString());
            }

            @Override
            public void onAdClicked (AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("clicked", "interstitial", adInfo);
                Log.d(TAG, "interst/onAdClicked");
                VideoAdPlatformExtensionBase.notifyIsEvent("video_click");
            }
        };
    }

    public void setLevelPlayInterstitialListener (LevelPlayInterstitialListener listener)
    {
        IronSource.setLevelPlayInterstitialListener(listener);
    }

    /**
     * Builds the rewarded-video callbacks, which report availability, lifecycle events and errors
     * on the video_ad_* channels and send the reward payload only from onAdRewarded.
     */
    public LevelPlayRewardedVideoListener createRewardedVideoListener ()
    {
        return new LevelPlayRewardedVideoListener() {

            @Override
            public void onAdAvailable (AdInfo adInfo)
            {
                Log.d(TAG, "rvid/onAdAvailable");

                try {
                    JSONObject info = new JSONObject();
                    info.put("ad_type", "video");
                    info.put("ad_platform", "ironSource");
                    info.put("ad_source", adInfo.getAdNetwork());
                    info.put("ad_format", adInfo.getAdUnit());
                    info.put("ad_unit_name", adInfo.getInstanceName());
                    info.put("ad_unit_id", adInfo.getInstanceId());
                    // Same half-up micro-unit conversion as the interstitial path, so both ready
                    // channels report revenue on the same scale.
                    info.put("value_micros", (int)(adInfo.getRevenue() * 1000000 + 0.5));
                    info.put("currency", "USD");
                    info.put("country", adInfo.getCountry());
                    info.put("ab", adInfo.getAb());
                    info.put("segment_name", adInfo.getSegmentName());
                    info.put("encrypted_cpm", adInfo.getEncryptedCPM());

                    Log.d(TAG, "rvid/onAdAvailable " + info.toString());

                    VideoAdPlatformExtensionBase.notifyAdInfo(info.toString());
                    VideoAdPlatformExtensionBase.notifyAdReady("true");
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder("rvid/onAdAvailable failed:"), TAG);
                }

            }

            @Override
            public void onAdUnavailable ()
            {
                Log.d(TAG, "rvid/onAdUnavailable");
                // Availability is reported as the strings "true" and "false", matching the
                // interstitial ready channel.
                VideoAdPlatformExtensionBase.notifyAdReady("false");

            }

            @Override
            public void onAdOpened (AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("opened", "rewarded", adInfo);
                Log.d(TAG, "rvid/onAdOpened");
                VideoAdPlatformExtensionBase.notifyAdEvent("video_did_open");
            }

            @Override
            public void onAdShowFailed (IronSourceError ironSourceError, AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("failed", "rewarded", adInfo);
                Log.d(TAG, "rvid/onAdShowFailed " + ironSourceError);
                VideoAdPlatformExtensionBase.notifyAdError(ironSourceError.toString());
            }

            @Override
            public void onAdClosed (AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("closed", "rewarded", adInfo);
                Log.d(TAG, "rvid/onAdClosed");
                VideoAdPlatformExtensionBase.notifyAdEvent("video_did_close");
            }

            @Override
            public void onAdClicked (Placement placement, AdInfo adInfo)
            {
                VideoAdPlatformExtensionBase.this.recordAd("clicked", "rewarded", adInfo);
                Log.d(TAG, "rvid/onAdClicked " + placement);
                VideoAdPlatformExtensionBase.notifyAdEvent("video_click");
            }

            @Override
            public void onAdRewarded (Placement placement, AdInfo adInfo)
            {
                Log.d(TAG, "rvid/onAdRewarded " + placement);
                try {
                    // A reward that arrives with no pending request, for example after
                    // clear_video_ad, is logged and dropped instead of being sent without context.
                    if (m_request_data == null) {
                        Log.e(TAG, "rvid/video reward dnt requested");
                        return;
                    }

                    // The reward fields are written into the shared request object itself, so they
                    // stay in m_request_data and go out again if check_video_ad resends it before
                    // clearing.
                    m_request_data.put("placementName", placement.getPlacementName());
                    m_request_data.put("rewardName", placement.getRewardName());
                    m_request_data.put("rewardAmount", placement.getRewardAmount());
                    Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
                    sendAdReward();
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder("rvid/nRewardedVideoAdRewarded failed: "), TAG);
                }
             }
        };
    }

    public void setLevelPlayRewardedVideoListener (LevelPlayRewardedVideoListener listener)
    {
        IronSource.setLevelPlayRewardedVideoListener(listener);
    }

    // -------------------------------------------------------------------------------- Responses sent to native
    private static void notifyAdError (String message)
    {
        // Each notifier passes one kind of result to nativeResponse under a fixed channel name;
        // rewarded and interstitial messages differ only by the ad versus is infix.
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_error", message);
    }

    private static void notifyAdEvent (String event)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_event", event);
    }

    private static void notifyAdImpression (String event)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_impression", event);
    }

    private static void notifyAdReward (String message)
    {
        // The reward channel carries the whole request JSON, including the caller's fields, adType
        // and any reward fields, not just the amount.
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_reward2", message);
    }

    private static void notifyAdInfo (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_info", message);
    }

    private static void notifyAdReady (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_ad_ready", message);
    }

    private static void notifyIsError (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_is_error", message);
    }

    private static void notifyIsEvent (String event)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_is_event", event);
    }

    private static void notifyIsReady (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_is_ready", message);
    }

    private static void notifyIsReward (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_is_reward", message);
    }

    private static void notifyIsInfo (String message)
    {
        VideoAdPlatformExtensionBase.nativeResponse("video_is_info", message);
    }
    // ------------------------------------------------------------------------------------------------

    public void checkVideoAd ()
    {
        // Resends whatever request is pending and then clears it, so a second check with no new
        // show sends nothing.
        sendAdReward();
        m_request_data = null;
    }

    public void clearVideoAd ()
    {
        // Drops the pending request without sending it, so a later onAdRewarded finds no request
        // and sends no reward.
        m_request_data = null;
    }

    public boolean isVideoAdReady (String placement)
    {
        // Answers false before setup completes, when no rewarded video is available, when the
        // given placement is capped, or on any exception. A null placement skips the cap check, so
        // any available video counts as ready.
        try {
            synchronized (this) {
                if (!m_setup_completed) {
                    return false;
                }
            }

            if (!IronSource.isRewardedVideoAvailable()) {
                return false;
            }

            if (placement == null) {
                return true;
            }

            return !IronSource.isRewardedVideoPlacementCapped(placement);
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("isVideoAdReady failed: "), "[vad]");
            return false;
        }
    }


    public void setDebug (boolean state)
    {
        IronSource.setAdaptersDebug(state);
    }

    public ImpressionDataListener createImpressionDataListener ()
    {
        // Impressions from every ad unit go to the single video_ad_impression channel with the
        // network, unit, instance name and micro-unit revenue, rounded as in the listeners.
        return new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess (ImpressionData impressionData)
            {
                    try{
                        JSONObject extras = new JSONObject();
                        extras.put("ad_platform", "ironSource");
                        extras.put("ad_source", impressionData.getAdNetwork());
                        extras.put("ad_format", impressionData.getAdUnit());
                        extras.put("ad_unit_name", impressionData.getInstanceName());
                        extras.put("currency", "USD");
                        extras.put("value_micros", (int)(impressionData.getRevenue() * 1000000 + 0.5));
                        VideoAdPlatformExtensionBase.notifyAdImpression(extras.toString());
                    }catch (Exception e){
                        ErrorLogger.logError(e, new StringBuilder("onImpressionSuccess failed:"), TAG);
                    }
            }

        };
    }

    // setup video ad
    public void setListeners ()
    {
        // Registers the impression listener once, and the rewarded and interstitial
        // listeners according to their switches. onPostExecute calls this while holding the
        // instance lock, before m_setup_completed is set.
        Log.d(TAG, "setListeners");

        if (m_impression_listener == null) {
            m_impression_listener = createImpressionDataListener();
            IronSource.addImpressionDataListener(m_impression_listener);
        }

        // Register RewardedVideo listeners if the rewarded video feature is enabled
        if (this.rewardedVideoEnabled()) {
            Log.d(TAG, "enable rewarded video listener");
            this.setLevelPlayRewardedVideoListener(this.createRewardedVideoListener());
        }
        // Register Interstitial listeners if the interstitial feature is enabled
        if (this.interstitialEnabled()) {
            Log.d(TAG, "enable interstitial listener");
            this.setLevelPlayInterstitialListener(this.createInterstitialListener());
            Log.d(TAG, "load interstitial/start");
            requestInterstitialLoad(0, "set_listeners");
        }
    }

    public boolean setup (final Activity activity, final String user_id)
    {
        // Returns true at once without reporting how initialisation went. Cancelling an unfinished
        // earlier task means AsyncTask skips its onPostExecute. Clearing the flag makes readiness
        // checks answer false until the new task finishes.
        Log.d(TAG, "setup");
        // Only the application context is stored; the activity itself is handed to init below.
        m_appContext = activity.getApplicationContext();
        if (VideoAdPlatformExtensionBase.this.m_setup_task != null) {
            synchronized (this) {
                if (!m_setup_completed) {
                    try {
                        Log.e(TAG, "Cancel current setup task");
                        VideoAdPlatformExtensionBase.this.m_setup_task.cancel(true);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed cancel setup task " + e.toString());
                    }
                }
            }
        }

        synchronized (this) {
            m_setup_completed = false;
        }

        VideoAdPlatformExtensionBase.this.m_setup_task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground (Void... params)
            {
                try {
                    Log.i(TAG, "async setup " + "key:" + VideoAdPlatformExtensionBase.this.m_key +
                        " user_id: " + user_id);

                    //  Initialize the one or more Ad Units that you plan to use
                    IronSource.AD_UNIT[] ad_units = new IronSource.AD_UNIT[0];

                    if (VideoAdPlatformExtensionBase.this.rewardedVideoEnabled()) {
                        IronSource.AD_UNIT[] superAdUnits = Arrays.copyOf(ad_units, ad_units.length + 1);
                        superAdUnits[superAdUnits.length - 1] = IronSource.AD_UNIT.REWARDED_VIDEO;
                        ad_units = superAdUnits;
                    }


                    if (VideoAdPlatformExtensionBase.this.interstitialEnabled()) {
                        IronSource.AD_UNIT[] superAdUnits = Arrays.copyOf(ad_units, ad_units.length + 1);
                        superAdUnits[superAdUnits.length - 1] = IronSource.AD_UNIT.INTERSTITIAL;
                        ad_units = superAdUnits;
                    }

                    // The user id is the raw data string of the video_ad_setup command, passed
                    // through unchanged.
                    IronSource.setUserId(user_id);
                    IronSource.init(activity, VideoAdPlatformExtensionBase.this.m_key, ad_units);

                    Log.i(TAG, "async setup finished");
                } catch (Exception e) {
                    ErrorLogger.logError(e, new StringBuilder("setup failed: "), TAG);
                }

                // Always returns true, even after a logged failure, so onPostExecute still
                // registers the listeners and marks setup complete.
                return true;
            }

            @Override
            protected void onPostExecute (Boolean result)
            {
                Log.i(TAG, "async setup onPostExecute");
                // Listener registration and the completion flag change under one lock, so a
                // readiness check taking the same lock never sees completion before the listeners
                // exist.
                synchronized (VideoAdPlatformExtensionBase.this) {
                    VideoAdPlatformExtensionBase.this.setListeners();
                    m_setup_completed = true;
                }
            }
        };
        VideoAdPlatformExtensionBase.this.m_setup_task.execute();

        return true;
    }

    public boolean showVideoAd (Activity activity, String data)
    {
        // The request is parsed and stored, tagged adType video, before the readiness check, so it
        // replaces any pending request even when this returns false. A missing or empty placement
        // becomes null, so the cap check is skipped and showRewardedVideo receives null. Malformed
        // JSON is logged and answers false.
        Log.d(TAG, "showVideoAd: " + data);
        try {
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "video");
            String placement_name = m_request_data.optString("placement");

            if (placement_name.isEmpty()) {
                placement_name = null; // set to null instead empty
            }

            if (!isVideoAdReady(placement_name)) {
                return false;
            }

            IronSource.showRewardedVideo(placement_name);
            return true;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("showVideoAd failed: "), TAG);
        }

        return false;
    }

    public boolean showInterstitial (Activity activity, String data)
    {
        // Stores the request tagged interstitial and shows only when the SDK reports an
        // interstitial ready. Unlike the video path it checks neither m_setup_completed nor
        // placement caps, and showInterstitial is called without a placement.
        Log.d(TAG, "showInterstitial: " + data);
        try {
            m_request_data = new JSONObject(data);
            m_request_data.put("adType", "interstitial");
            String placement_name = m_request_data.optString("placement");

            if (placement_name.isEmpty()) {
                placement_name = null;
            }

            if (!IronSource.isInterstitialReady()) {
                return false;
            }

            IronSource.showInterstitial();
            return true;
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("showInterstitial failed: "), TAG);
        }

        return false;
    }

    // ------- LIFECYCLE NOTIFICATIONS -----
    @Override
    public void onActivityCreated (Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityDestroyed (Activity activity)
    {
        // Pending loads are cancelled and the context dropped, so no load runs for a destroyed
        // activity until setup stores a context again.
        mMainHandler.removeCallbacks(mInterstitialLoadRunnable);
        m_appContext = null;
    }

    @Override
    public void onActivityPaused (Activity activity)
    {
        // Pause and resume are forwarded to the SDK with the activity being paused or resumed.
        IronSource.onPause(activity);
    }

    @Override
    public void onActivityResumed (Activity activity)
    {
        IronSource.onResume(activity);
    }

    // ----------------------------------
    public void sendAdReward ()
    {
        // Sends the pending request on the reward channel without clearing it, so repeated calls
        // resend the same payload.
        try {
            if (m_request_data == null) {
                return;
            }

            VideoAdPlatformExtensionBase.notifyAdReward(m_request_data.toString());
        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("sendReward failed: "), TAG);
        }
    }

    @Override
    public String process (Activity activity, String action, String data)
    {
        // Dispatches a command string. It answers "success" on success, "failed" for metadata or
        // segment errors, and null for unknown actions or when a readiness or show check answers
        // false.
        if (action.equals("video_ad_setup")) {
            Log.i(TAG, "video_ad_setup: " + (data != null ? data : "nil"));

            // setup always returns true, so this action always answers success, even if the later
            // initialisation fails.
            if (setup(activity, data)) {
                return "success";
            }
        }
        else if (action.equals("is_video_ad_ready")) {
            Log.i(TAG, "is_video_ad_ready: " + (data != null ? data : "nil"));
            if (isVideoAdReady(data)) {
                return "success";
            }
        }
        else if (action.equals("show_video_ad2")) {
            Log.i(TAG, "show_video_ad2: " + (data != null ? data : "nil"));

            if (showVideoAd(activity, data)) {
                return "success";
            }
        }
        else if (action.equals("show_interstitial")) {
            Log.i(TAG, "show_interstitial: " + (data != null ? data : "nil"));

            if (showInterstitial(activity, data)) {
                return "success";
            }
        }
        else if (action.equals("clear_video_ad")) {
            Log.i(TAG, "clear_video_ad");
            clearVideoAd();
            return "success";
        }
        else if (action.equals("check_video_ad")) {
            Log.i(TAG, "check_video_ad");
            checkVideoAd();
            return "success";
        }
        else if (action.equals("video_ad_set_debug")) {
            Log.i(TAG, "video_ad_set_debug: " + (data != null ? data : "nil"));
            // Only the exact string "true" enables debugging; null or any other value, including
            // "TRUE", disables it.
            setDebug(data != null ? data.equals("true") : false);
            return "success";
        }
        else if (action.equals("is_set_consent")) {
            Log.i(TAG, "is_set_consent: " + (data != null ? data : "nil"));
            //  Set the user consent
            IronSource.setConsent(data != null ? data.equals("true") : false);
            return "success";
        }
        else if (action.equals("is_set_metadata")) {
            Log.i(TAG, "is_set_metadata: " + (data != null ? data : "nil"));
            try {
                // Each top-level key becomes one metadata entry with its value converted to a
                // string, so nested objects go through as their JSON text. A null or malformed
                // payload lands in the catch and answers failed; entries set before a failure stay
                // set.
                JSONObject values = new JSONObject(data);
                Iterator<String> it = values.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    IronSource.setMetaData(key, values.get(key).toString());
                }
                return "success";
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("is_set_metadata: "), TAG);
                return "failed";
            }
        }
        else if (action.equals("is_set_segment")) {
            Log.i(TAG, "is_set_segment: " + (data != null ? data : "nil"));
            try {
                final JSONObject values = new JSONObject(data);
                // Both segment_name and custom_params are required: getString and getJSONObject
                // throw when either is missing, and then nothing reaches the SDK.
                String segmentName = values.getString("segment_name");

                IronSourceSegment segment = new IronSourceSegment();
                segment.setSegmentName(segmentName);

                final JSONObject custom_params = values.getJSONObject("custom_params");
                Integer limit = 5; // at most 5 custom parameters are passed
                // The counter stops the loop after the first five keys the iterator yields, so
                // with seven custom params two are left out without any error.
                for (Iterator<String> params = custom_params.keys(); params.hasNext() && limit > 0; limit--) {
                    final String key = params.next();
                    final String value = custom_params.getString(key);

                    segment.setCustom(key, value);
                }

                IronSource.setSegment(segment);
                return "success";
            } catch (Exception e) {
                ErrorLogger.logError(e, new StringBuilder("is_set_segment: "), TAG);
                return "failed";
            }

        }

        // Reached by unknown actions, and by known actions whose setup, readiness or show check
        // answered false.
        return null;
    }
}
