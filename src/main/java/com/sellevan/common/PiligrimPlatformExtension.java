/*
 * Drives rewarded video ads through string commands that process dispatches. setup creates and
 * loads an ad, and the load callbacks report readiness as piligrim_ready. show_piligrim stores the
 * caller's JSON and shows the ad. When the ad ends, that JSON is sent back as piligrim_reward
 * unless the ad was skipped, and a new ad is loaded. The request data is static, so all instances
 * share it.
 */
package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import games.my.mrgs.advertising.MRGSAdvert;
import games.my.mrgs.advertising.MRGSAdvertisingFactory;

import org.json.JSONObject;

public class PiligrimPlatformExtension extends PlatformExtension implements MRGSAdvert.LoadDelegate, MRGSAdvert.ShowDelegate{

    ///////////////////// Application Life Cycle ///////////////////////////

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	private static final String TAG = "piligrim";

    private MRGSAdvert m_video_ad = null;
    private String m_key;

    /**
     * Set by showVideoAd and cleared by clearVideoAd and checkVideoAd; sendReward does nothing
     * while it is null.
     */
    private static JSONObject m_request_data;

    private static void notifyReady(String value){ nativeResponse("piligrim_ready", value); }
    private static void notifyReward(String value){ nativeResponse("piligrim_reward", value); }
    private static void notifyEvent(String value){ nativeResponse("piligrim_event", value); }
    private static void notifyError(String value){ nativeResponse("piligrim_error", value); }

    @Override
    public void onAdvertisingFinished(boolean skipped)
    {
        Log.i(TAG, "onAdvertisingFinished");
        // A show that was not skipped sends the reward, while a skipped one only reports the end
        // event; a new ad is then loaded for the next show.
        if (skipped)
            notifyEvent("video_did_end");
        else
            sendReward();

        load_video();
    }
    @Override
    public void onAdvertisingLoaded()
    {
        Log.i(TAG, "onAdvertisingLoaded");
        notifyReady("true");
    }
    @Override
    public void onAdvertisingLoadingError()
    {
        Log.i(TAG, "onAdvertisingLoadingError");
        notifyReady("false");
    }
    public void load_video()
    {
        Log.i(TAG, "load_video");
        // Each load replaces the previous ad object and makes this instance both its load and show
        // delegate.
        m_video_ad = MRGSAdvertisingFactory.createMRGSAdvertising(true);
        m_video_ad.setLoadDelegate(this);
        m_video_ad.setShowDelegate(this);
        m_video_ad.loadContent();
    }

    public boolean isVideoAdReady( String args )
    {
        // False before setup, while no ad object exists.
        return m_video_ad != null && m_video_ad.canShowContent();
    }

    public boolean setup( Activity activity, String args )
    {
        Log.d(TAG, "setup");
        load_video();
        return true;
    }

    public boolean showVideoAd(Activity activity, String options )
    {
        Log.d(TAG, "showVideoAd");
        try
        {
            // Options are parsed before readiness is checked, so the data is kept even when no ad
            // can be shown. Invalid JSON throws before the assignment, leaves the earlier data in
            // place and returns false. Options {"id":7} later produce reward text {"id":7}.
            m_request_data = new JSONObject(options);
            if ( m_video_ad != null && m_video_ad.canShowContent()) {
                m_video_ad.showContent();
                return true;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "showVideoAd failed: " + e);
        }
        return false;
    }

    public void checkVideoAd()
    {
        // Sends any pending reward, then drops the request data.
        sendReward();
        m_request_data = null;
    }

    public void clearVideoAd()
    {
        m_request_data = null;
    }

    public void sendReward()
    {
        try
        {
            if (m_request_data == null)
                return;

            notifyReward( m_request_data.toString() );
        }
        catch (Exception e)
        {
            Log.e(TAG, "sendReward failed: " + e);
        }
    }

    public String process(Activity act, String markup, String trigger)
    {
        // Returns "success" on success. A failed command or an unknown markup returns null, and
        // unknown markups are not passed to super.process.
        if (markup.equals("piligrim_setup"))
        {
            Log.i(TAG, "piligrim_setup: " + (trigger != null ? trigger : "nil"));
            if ( setup(act, trigger) )
                return "success";
        }
        else if (markup.equals("is_piligrim_ready"))
        {
            Log.i(TAG, "is_piligrim_ready: " + (trigger != null ? trigger : "nil"));
            if (isVideoAdReady(trigger))
                return "success";
        }
        else if (markup.equals("show_piligrim"))
        {
            Log.i(TAG, "show_piligrim: " + (trigger != null ? trigger : "nil"));
            if (showVideoAd(act, trigger))
                return "success";
        }
        else if (markup.equals("clear_piligrim"))
        {
            Log.i(TAG, "clear_piligrim");
            clearVideoAd();
            return "success";
        }
        else if (markup.equals("check_piligrim"))
        {
            Log.i(TAG, "check_piligrim");
            checkVideoAd();
            return "success";
        }
        return null;
    }
}
