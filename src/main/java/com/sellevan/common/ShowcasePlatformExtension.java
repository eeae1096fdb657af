/*
 * Forwards showcase commands received by process to the MRGSShowcase singleton and reports its
 * callbacks back through nativeResponse. The showcase_setup command registers this object as both
 * the new-content and the show listener, so callbacks reach it only after setup has run. Other
 * commands display content or clear the cache or loaded data. The activity is kept between the
 * created and destroyed callbacks and is used only to report errors from onNewContent.
 */
package com.sellevan.common;

import com.DRATATIA.Log;

import games.my.mrgs.showcase.MRGSShowcase;

import org.json.JSONObject;

public class ShowcasePlatformExtension extends com.jalsatix.PlatformExtension implements MRGSShowcase.OnNewContentListener, MRGSShowcase.OnShowListener {
    private static final String TAG = "showcase";

    /**
     * Set by onActivityCreated and reset to null by onActivityDestroyed, so it is null whenever no
     * activity is alive.
     */
    public com.jalsatix.Activity m_activity = null;

    public void onActivityCreated(com.jalsatix.Activity activity, android.os.Bundle savedInstanceState) {
        m_activity = activity;
    }

    public void onActivityDestroyed(com.jalsatix.Activity activity) {
        m_activity = null;
    }

    public void onActivityPaused(com.jalsatix.Activity activity) {
    }

    public void onActivityResumed(com.jalsatix.Activity activity) {
    }

    /**
     * Answers "success" for a handled command and null for an unknown one; setup and show always
     * return true, so their commands always succeed.
     */
    public String process(com.jalsatix.Activity activity, String cmd, String data) {
        if (cmd.equals("showcase_setup")) {
            Log.i(TAG, "setup: " + (data != null ? data : "nil"));
            if (setup(activity, data))
                return "success";
        }
        else if (cmd.equals("showcase_show")) {
            Log.i(TAG, "setup: " + (data != null ? data : "nil"));
            if (show(activity, data))
                return "success";
        }
        else if (cmd.equals("chowcase_clear_cache")) {
            MRGSShowcase.getInstance().clearCache();
            return "success";
        }
        else if (cmd.equals("chowcase_clear_data")) {
            MRGSShowcase.getInstance().clearLoadedData();
            return "success";
        }
        return null;
    }

    /**
     * Neither argument is used; the method only attaches the listeners.
     */
    public boolean setup(final com.jalsatix.Activity activity, final String user_id) {
        MRGSShowcase.getInstance().setNewContentListener(this);
        MRGSShowcase.getInstance().setShowListener(this);
        return true;
    }

    public boolean show(final com.jalsatix.Activity activity, final String user_id) {
        MRGSShowcase.getInstance().showContent();
        return true;
    }

    @Override
    public void onNewContent(int count) {
        try {
            JSONObject json = new JSONObject();
            // A count of 3 produces the payload {"count":3}.
            json.put("count", count);
            nativeResponse("showcase_new_content", json.toString());
        }
        catch (Exception e) {
            // Without a live activity the error can only be logged.
            if (m_activity != null)
                m_activity.onError(e);
            else
                Log.e(TAG, "onNewContent: " + e);
        }
    }

    @Override
    public void onShowFinished() {
        // The event carries an empty payload.
        nativeResponse("showcase_show_finished", "");
    }
}
