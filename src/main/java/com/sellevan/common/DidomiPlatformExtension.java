package com.sellevan.common;

import android.os.Bundle;

import com.DRATATIA.Log;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import io.didomi.sdk.Didomi;
import io.didomi.sdk.DidomiInitializeParameters;

/**
 * Starts the Didomi consent SDK with the app key and notice id PlatformActivity gives it, and lets
 * it show its consent notice on the activity. No engine token names Didomi, so it answers none.
 */
public class DidomiPlatformExtension extends PlatformExtension {
    private static final String TAG = "didomi";

    private final String m_app_key;
    private final String m_notice_id;

    public DidomiPlatformExtension(String appKey, String noticeId) {
        m_app_key = appKey;
        m_notice_id = noticeId;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            Didomi.getInstance().initialize(activity.getApplication(), new DidomiInitializeParameters(m_app_key, m_notice_id));
            Didomi.getInstance().setupUI(activity);
        } catch (Exception e) {
            Log.e(TAG, "Didomi setup failed: " + e);
        }
    }
}
