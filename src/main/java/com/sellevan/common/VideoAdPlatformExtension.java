/*
 * Puts IronSource rewarded video behind string commands handled by process, and reports SDK
 * callbacks as named events through nativeResponse. setup runs IronSource initialization on an
 * AsyncTask background thread; only onPostExecute registers the listeners and sets
 * m_setup_completed. isVideoAdReady checks that flag under the instance lock, so readiness stays
 * false until setup finishes. showVideoAd keeps the parsed request in the static m_request_data.
 * The rewarded callback adds placement fields to that object and sends it. checkVideoAd sends it
 * again and clears it, while clearVideoAd only clears it.
 */
package com.sellevan.common;

import android.os.AsyncTask;

import com.DRATATIA.Log;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.Iterator;

import org.json.JSONObject;

public class VideoAdPlatformExtension extends com.jalsatix.PlatformExtension implements RewardedVideoListener, ImpressionDataListener {
    private static final String TAG = "video_ad";
    /**
     * Static, so every instance shares one pending request; null means no reward is expected.
     */
    private static JSONObject m_request_data = null;
    private AsyncTask<Void, Void, Boolean> m_setup_task;
    /**
     * Read and written only inside synchronized blocks on this instance, because the background
     * task's completion sets it.
     */
    private boolean m_setup_completed = false;

    // Provide in constructor
    private String m_key;

    public VideoAdPlatformExtension(String key) {
        m_key = key;
    }

    public void onActivityCreated(com.jalsatix.Activity activity, android.os.Bundle savedInstanceState) {
    }

    public void onActivityDestroyed(com.jalsatix.Activity activity) {
    }

    public void onActivityPaused(com.jalsatix.Activity activity) {
        IronSource.onPause(activity);
    }

    public void onActivityResumed(com.jalsatix.Activity activity) {
        IronSource.onResume(activity);
    }

    /**
     * Returns null for an unknown command; the ready, show and setup commands return null when
     * their method returns false.
     */
    public String process(com.jalsatix.Activity activity, String cmd, String data) {
        if (cmd.equals("video_ad_setup")) {
            Log.i(TAG, "video_ad_setup: " + (data != null ? data : "nil"));
            if (setup(activity, data))
                return "success";
        }
        else if (cmd.equals("is_video_ad_ready")) {
            Log.i(TAG, "is_video_ad_ready: " + (data != null ? data : "nil"));
            if (isVideoAdReady(data))
                return "success";
        }
        else if (cmd.equals("show_video_ad2")) {
            Log.i(TAG, "show_video_ad2: " + (data != null ? data : "nil"));
            if (showVideoAd(activity, data))
                return "success";
        }
        else if (cmd.equals("clear_video_ad")) {
            Log.i(TAG, "clear_video_ad");
            clearVideoAd();
            return "success";
        }
        else if (cmd.equals("check_video_ad")) {
            Log.i(TAG, "check_video_ad");
            checkVideoAd();
            return "success";
        }
        else if (cmd.equals("video_ad_set_debug")) {
            Log.i(TAG, "video_ad_set_debug: " + (data != null ? data : "nil"));
            // Only the exact text "true" enables debugging; null or any other value disables it.
            setDebug(data != null && data.equals("true"));
            return "success";
        }
        else if (cmd.equals("is_set_consent")) {
            Log.i(TAG, "is_set_consent: " + (data != null ? data : "nil"));
            IronSource.setConsent(data != null && data.equals("true"));
            return "success";
        }
        else if (cmd.equals("is_set_metadata")) {
            Log.i(TAG, "is_set_metadata: " + (data != null ? data : "nil"));
            try {
                // Each top-level value is turned into text with toString, so 5 becomes "5" and a
                // nested object becomes its JSON text; unparsable data ends in "failed".
                JSONObject json = new JSONObject(data);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = json.get(key).toString();
                    IronSource.setMetaData(key, value);
                }
                return "success";
            }
            catch (Exception ex) {
                Log.e(TAG, "is_set_metadata: " + ex.toString());
                return "failed";
            }
        }
        return null;
    }

    private static void notifyReward(String msg) {
        nativeResponse("video_ad_reward2", msg);
    }

    private static void notifyEvent(String msg) {
        nativeResponse("video_ad_event", msg);
    }

    private static void notifyError(String msg) {
        nativeResponse("video_ad_error", msg);
    }

    private static void notifyAdImpression(String msg) {
        nativeResponse("video_ad_impression", msg);
    }

    private static void notifyReady(String msg) {
        nativeResponse("video_ad_ready", msg);
    }

    @Override
    public void onImpressionSuccess(ImpressionData impressionData) {
        try {
            JSONObject json = new JSONObject();
            json.put("ad_platform", "ironSource");
            json.put("ad_source", impressionData.getAdNetwork());
            json.put("ad_format", impressionData.getAdUnit());
            json.put("ad_unit_name", impressionData.getInstanceName());
            json.put("currency", "USD");
            // Revenue in dollars becomes rounded micros: 0.0123456 gives 12345.6 + 0.5 = 12346.1,
            // truncated to 12346.
            json.put("value_micros", (int) (impressionData.getRevenue() * 1000000 + 0.5));
            notifyAdImpression(json.toString());
        }
        catch (Exception ex) {
            Log.e(TAG, "onImpressionSuccess failed:" + ex.toString());
        }

    }

    @Override
    public void onRewardedVideoAdStarted() {
        Log.d(TAG, "onRewardedVideoAdStarted");
        notifyEvent("video_did_start");
    }

    @Override
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
        notifyEvent("video_did_end");
    }

    @Override
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        try {
            // Read once into a local so the check and the later uses see the same object even if
            // the static field is reset meanwhile.
            JSONObject request_data = m_request_data;
            if (request_data == null) {
                Log.e(TAG, "video reward dnt requested");
                return;
            }
            // These puts change the stored object itself, so a later checkVideoAd sends the
            // request with these reward fields included.
            request_data.put("placementName", placement.getPlacementName());
            request_data.put("rewardName", placement.getRewardName());
            request_data.put("rewardAmount", placement.getRewardAmount());

            notifyReward(request_data.toString());
        }
        catch (Exception ex) {
            Log.e(TAG, "onRewardedVideoAdRewarded failed: " + ex.toString());
        }
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + ironSourceError);
        notifyError(ironSourceError.toString());
    }

    @Override
    public void onRewardedVideoAdClicked(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdClicked " + placement);
        notifyEvent("video_click");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
        notifyEvent("video_did_open");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");
        notifyEvent("video_did_close");
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(boolean b) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + b);
        // The flag from the SDK is ignored; readiness is recomputed without a placement so that it
        // also reflects whether setup has completed.
        notifyReady(isVideoAdReady(null) ? "true" : "false");
    }

    // VIDEO AD METHODS
    public void checkVideoAd() {
        // Sends whatever request is still stored, then clears it so the same request is not sent
        // again.
        sendReward(); // Try to send reward
        m_request_data = null;
    }

    public void clearVideoAd() {
        m_request_data = null;
    }

    /**
     * Checks in order: setup done, a video available, then the placement not capped. A null
     * placement skips the cap check, and any exception yields false.
     */
    public boolean isVideoAdReady(String placement) {
        try {
            synchronized (this) {
                if (!m_setup_completed) {
                    return false;
                }
            }

            if (IronSource.isRewardedVideoAvailable() != true) {
                return false;
            }

            return placement == null || !IronSource.isRewardedVideoPlacementCapped(placement);
        }
        catch (Exception ex) {
            Log.e("[vad]", "isVideoAdReady failed: " + ex.toString());
            return false;
        }
    }

    public boolean showVideoAd(final com.jalsatix.Activity activity, String data) {
        Log.d(TAG, "showVideoAd");
        try {
            // The request is stored before the readiness check, so it stays pending even when this
            // method returns false.
            m_request_data = new JSONObject(data);
            String ironsource_placement = m_request_data.optString("placement");
            // optString gives "" for a missing key; {"id":7} therefore shows the default placement
            // (null), while {"placement":"Main"} shows "Main".
            if (ironsource_placement.isEmpty()) {
                ironsource_placement = null;
            }

            if (!isVideoAdReady(ironsource_placement)) {
                return false;
            }

            IronSource.showRewardedVideo(ironsource_placement);

            return true;
        }
        catch (Exception ex) {
            Log.e(TAG, "showVideoAd failed: " + ex.toString());
            return false;
        }
    }

    public void sendReward() {
        try {
            JSONObject data = m_request_data;
            if (data == null)
                return;

            notifyReward(data.toString());
        }
        catch (Exception ex) {
            Log.e(TAG, "sendReward failed: " + ex.toString());
        }
    }

    public void setDebug(boolean value) {
        IronSource.setAdaptersDebug(value);
    }

    // ASYNC
    public boolean setup(final com.jalsatix.Activity activity, final String user_id) {
        Log.d(TAG, "setup");

        // A previous task is cancelled only while it has not completed; a finished one is simply
        // replaced.
        if (m_setup_task != null) {
            synchronized (this) {
                if (!m_setup_completed) {
                    try {
                        Log.e(TAG, "Cancel current setup task");
                        m_setup_task.cancel(true);
                    }
                    catch (Exception ex) {
                        Log.e(TAG, "Failed cancel setup task " + ex.toString());
                    }
                }
            }
        }

        synchronized (this) {
            // Reset before the new task starts, so readiness reads false until this
            // initialization's onPostExecute runs.
            m_setup_completed = false;
        }

        m_setup_task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    Log.i(TAG, "async setup key:" + m_key + " user_id: " + user_id);
                    IronSource.setUserId(user_id);
                    // init runs on the background thread so the caller of setup is not blocked.
                    IronSource.init(activity, m_key, IronSource.AD_UNIT.REWARDED_VIDEO);
                    Log.i(TAG, "async setup finished");
                }
                catch (Exception ex) {
                    Log.e(TAG, "setup failed: " + ex.toString());
                }

                // Always true, even after a failed init, so onPostExecute registers the listeners
                // and marks setup complete either way.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                Log.i(TAG, "async setup onPostExecute");

                // Listeners are attached in onPostExecute, so SDK callbacks are only routed here
                // after init has returned.
                IronSource.addImpressionDataListener(VideoAdPlatformExtension.this);
                IronSource.setRewardedVideoListener(VideoAdPlatformExtension.this);

                synchronized (VideoAdPlatformExtension.this) {
                    m_setup_completed = true;
                }
            }
        };
        m_setup_task.execute();
        // Returns before initialization finishes; completion is visible only through
        // isVideoAdReady.
        return true;
    }
}
