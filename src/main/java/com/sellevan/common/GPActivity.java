/*
 * Adds Google Play services, Firebase Analytics, advertising id and Flurry handling on top of
 * GPBaseActivity, for an app whose game side is reached through native calls. Firebase work is
 * queued on one single-thread executor, so calls run in submission order and share a lazily
 * created FirebaseAnalytics instance. The advertising id lookup runs on a second executor.
 * Tracking starts only in startWithGDPRAccepted, which enables collection, starts Flurry and
 * launches both id lookups; until those finish, getAdId and getFirebaseAppInstanceId return
 * "pending". The in-app review flow moves from the request callback to the UI thread to launch,
 * and reports failures through a native callback on the game thread.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.DRATATIA.Log;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalsatix.Activity;
import com.jalsatix.FirebasePNPlatformExtension;
import com.jalsatix.GPSPlatformExtension;
import com.jalsatix.IAPPlatformExtension;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

public abstract class GPActivity extends GPBaseActivity
{
    private static final String AD_TAG = "Ad";
    private static final String FIREBASE_TAG = "Firebase";

    private static final String ZERO_AD_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Single worker thread, so every Firebase task runs one at a time in the order it was queued.
     * The enable-collection task from startWithGDPRAccepted therefore runs before the app instance
     * id request queued after it.
     */
    private static final ExecutorService FIREBASE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Separate thread for the blocking advertising id lookup, so it does not hold up queued
     * Firebase tasks.
     */
    private static final ExecutorService SDK_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Holds the Firebase app instance id once the lookup completes, or an empty string when it is
     * cancelled or fails, and stays "pending" before that. Volatile because the listener writes it
     * on the Firebase thread while callers read it on other threads.
     */
    private volatile static String s_firebase_app_instance_id = "pending";
    private volatile static FirebaseAnalytics s_firebase_analytics;

    /**
     * Per-instance advertising id: "pending" until fetchAdIdAsync finishes, then the id, or null
     * when no usable id was found.
     */
    private volatile String adv_id = "pending";

    FlurryApi m_flurry_api;

    /**
     * Queues a task that turns on Analytics collection; called from startWithGDPRAccepted before
     * any other Firebase task is queued there.
     */
    private static void enableFirebaseAnalytics(Context context) {
        final Context finalContext = context;

        executeFirebaseTask("enable analytics collection", new Runnable() {
            @Override
            public void run()
            {
                FirebaseAnalytics analytics = getFirebaseAnalytics(finalContext);

                analytics.setAnalyticsCollectionEnabled(true);
            }
        });
    }

    /**
     * Wraps every Firebase task so that an exception is logged with the action name instead of
     * propagating out of the executor's worker thread.
     */
    private static void executeFirebaseTask(final String action, final Runnable task)
    {
        FIREBASE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run()
            {
                try {
                    task.run();
                } catch (Exception e) {
                    Log.e(FIREBASE_TAG, action + " failed: " + e.toString());
                }
            }
        });
    }

    static {
        // platform extensions
        Activity.registerPlatformExtension(new FirebasePNPlatformExtension());
        Activity.registerPlatformExtension(new GPSPlatformExtension());
        Activity.registerPlatformExtension(new IAPPlatformExtension());
        Activity.registerPlatformExtension(new FacebookPlatformExtension());
    }

    /**
     * Looks up the advertising id off the calling thread, since getAdvertisingIdInfo blocks, and
     * stores it in adv_id. The task holds the activity only through a WeakReference, so a queued
     * lookup does not keep a destroyed activity alive; if the activity has been collected, the
     * result is dropped.
     */
    private void fetchAdIdAsync(Context context) {
        final Context finalContext = context;
        final WeakReference<GPActivity> weakRef = new WeakReference<GPActivity>(this);

        SDK_EXECUTOR.execute(new Runnable() {
            @Override
            public void run()
            {
                String result = null;
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(finalContext);
                    if (info != null) {
                        Log.i(AD_TAG, "info id=" + info.getId() + ", isLimitAdTrackingEnabled=" + info.isLimitAdTrackingEnabled());
                        final String trimmed_id = info.getId();
                        // An id is kept only when it is non-empty, differs from ZERO_AD_ID and
                        // limit ad tracking is off; otherwise result stays null. For example, a
                        // valid id reported with isLimitAdTrackingEnabled true yields null.
                        if (!TextUtils.isEmpty(trimmed_id) && !trimmed_id.equals(ZERO_AD_ID) && !info.isLimitAdTrackingEnabled()) {
                            result = trimmed_id;
                        }
                    }
                } catch (IOException e) {
                    Log.e(AD_TAG, "getAdvertisingId failed: " + e.toString());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.e(AD_TAG, "getAdvertisingId failed: " + e.toString());
                } catch (GooglePlayServicesRepairableException e) {
                    Log.e(AD_TAG, "getAdvertisingId failed: " + e.toString());
                } catch (Exception e) {
                    // Any other exception also leaves result null, so the lookup still ends by
                    // storing null rather than leaving "pending".
                    Log.e(AD_TAG, "getAdvertisingId failed: " + e.toString());
                }

                Log.d(AD_TAG, result == null ? "AdId: null" : "AdId: " + result);

                final String final_result = result;
                GPActivity activity = weakRef.get();
                if (activity != null) {
                    // Overwrites "pending" with the id or null; this write happens on the SDK
                    // thread, which is why adv_id is volatile.
                    activity.adv_id = final_result;
                    Log.d(AD_TAG, "result " + (activity.adv_id != null ? "AdId: " + activity.adv_id : "AdId: null"));
                }
            }
        });
    }

    /**
     * Requests the app instance id on the Firebase thread and hands the outcome to
     * FirebaseAppInstanceIdListener.
     */
    private static void fetchFirebaseAppInstanceId(Context context) {
        final Context finalContext = context;

        executeFirebaseTask("get app instance id", new Runnable() {
            @Override
            public void run()
            {
                FirebaseAnalytics analytics = getFirebaseAnalytics(finalContext);

                Task<String> task;
                try {
                    task = analytics.getAppInstanceId();
                } catch (RuntimeException e) {
                    // A synchronous RuntimeException is turned into a failed Task, so the listener
                    // below still runs and sets the id to an empty string instead of leaving it
                    // "pending".
                    task = Tasks.forException(e);
                }

                // The listener runs on the Firebase executor, so its write is ordered with the
                // other queued Firebase tasks.
                task.addOnCompleteListener(FIREBASE_EXECUTOR, new FirebaseAppInstanceIdListener());
            }
        });
    }

    /**
     * Implemented in native code; receives the delegate value passed to showAppReview when the
     * review flow cannot be shown.
     */
    private static native void onShowAppReviewFailed(long delegate);
    abstract public String get_Flurry_appKey();

    /**
     * Maps the Task outcome onto s_firebase_app_instance_id: the result on success (an empty
     * string if the result is null), and an empty string on cancellation, failure or any exception
     * while reading it. The private constructor limits creation to GPActivity.
     */
    public static class FirebaseAppInstanceIdListener implements OnCompleteListener<String> {
        private FirebaseAppInstanceIdListener() {}

        @Override
        public void onComplete(Task<String> task)
        {
            try {
                if (task.isCanceled()) {
                    Log.w("GetFirebaseIdTask", "was cancelled");
                    s_firebase_app_instance_id = "";
                } else if (task.isSuccessful()) {
                    String t = task.getResult();
                    s_firebase_app_instance_id = t != null ? t : "";
                    Log.i("GetFirebaseIdTask: ", "Returned: " + s_firebase_app_instance_id);
                } else {
                    Log.w("GetFirebaseIdTask", "Was failed");
                    s_firebase_app_instance_id = "";
                }
            } catch (Exception e) {
                Log.e(FIREBASE_TAG, "get app instance id complete failed: " + e.toString());
                s_firebase_app_instance_id = "";
            }
        }
    }

    /**
     * Double-checked lazy creation: the volatile read returns the cached instance without locking,
     * and the synchronized block re-reads it so only one thread calls getInstance. The application
     * context is used so that the static cache does not hold an activity.
     */
    private static FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (s_firebase_analytics != null) {
            return s_firebase_analytics;
        }

        synchronized (GPActivity.class) {
            FirebaseAnalytics analytics = s_firebase_analytics;
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(context.getApplicationContext());
                s_firebase_analytics = analytics;
            }

            return analytics;
        }
    }

    /**
     * Returns "pending" until fetchAdIdAsync finishes, then the advertising id or null.
     */
    public String getAdId() { return this.adv_id; }

    /**
     * Returns "pending", the id, or an empty string after a failed lookup.
     */
    public String getFirebaseAppInstanceId() { return s_firebase_app_instance_id; }
	
	/**
	 * Builds the Flurry wrapper on first use with the key from get_Flurry_appKey, and returns the
	 * same instance afterwards.
	 */
	public FlurryApi create_FlurryApi()
    {
        if (m_flurry_api == null)
        {
            m_flurry_api = new FlurryApi(this.get_Flurry_appKey());
        }

        return m_flurry_api;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        ensureLoadLibrary();
        // Replaced with a fresh instance on each onCreate, so a later create_FlurryApi call
        // returns this one instead of building its own.
        m_flurry_api = new FlurryApi(this.get_Flurry_appKey());

        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    @Override
    public void onPause()
    {
        super.onPause();
    }
    @Override
    public void onResume()
    {
        super.onResume();
    }
    @Override
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Sets the Analytics user id on the Firebase thread. The value is captured now, but the call
     * runs only after earlier queued Firebase tasks finish.
     */
    public void registerFirebaseUser(String userId)
    {
        final String finalUserId = userId;
        final Context appContext = getApplicationContext();

        executeFirebaseTask("set user id", new Runnable() {
            @Override
            public void run()
            {
                FirebaseAnalytics analytics = getFirebaseAnalytics(appContext);
                analytics.setUserId(finalUserId);
            }
        });
    }

    /**
     * Turns a JSON object string into an Analytics event bundle and logs the event on the Firebase
     * thread. Parsing happens inside the task, so a malformed string only produces a log line and
     * no event.
     */
    public void sendFirebaseEvent(String event_name, String event_data)
    {
        final String finalEventName = event_name;
        final String finalJsonData = event_data;

        Context appContext = getApplicationContext();

        executeFirebaseTask("log event", new Runnable() {
            @Override
            public void run()
            {
                try {
                    JSONObject object = new JSONObject(finalJsonData);
                    Bundle bundle = new Bundle();
                    for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        Object value = object.get(key);
                        // Only String, Integer, Long, Boolean and Double values are copied; nested
                        // objects, arrays and JSON null are dropped. For example
                        // {"level":3,"name":"a","tags":[1]} gives level as int 3 and name as
                        // string "a", with tags left out.
                        if (value instanceof String)
                            bundle.putString(key, (String) value);
                        else if (value instanceof Integer)
                            bundle.putInt(key, (Integer) value);
                        else if (value instanceof Long)
                            bundle.putLong(key, (Long) value);
                        else if (value instanceof Boolean)
                            bundle.putBoolean(key, (Boolean) value);
                        else if (value instanceof Double)
                            bundle.putDouble(key, (Double) value);
                    }

                    FirebaseAnalytics analytics = getFirebaseAnalytics(appContext);
                    analytics.logEvent(finalEventName, bundle);
                } catch (Exception e) {
                    Log.e("fb", e.toString());
                }
            }
        });
    }

    /**
     * Maps two flags to the four Firebase consent types: statistic drives ANALYTICS_STORAGE, and
     * marketing drives AD_STORAGE, AD_USER_DATA and AD_PERSONALIZATION. For example, marketing
     * false with statistic true grants analytics storage and denies the three ad types.
     */
    public void updateFirebaseConsentByGoogle(boolean marketing, boolean statistic)
    {
        ConsentStatus statistic_status = statistic ? ConsentStatus.GRANTED : ConsentStatus.DENIED;
        ConsentStatus marketing_status = marketing ? ConsentStatus.GRANTED : ConsentStatus.DENIED;

        EnumMap<ConsentType, ConsentStatus> map = new EnumMap<>(ConsentType.class);
        map.put(ConsentType.ANALYTICS_STORAGE, statistic_status);
        map.put(ConsentType.AD_STORAGE, marketing_status);
        map.put(ConsentType.AD_USER_DATA, marketing_status);
        map.put(ConsentType.AD_PERSONALIZATION, marketing_status);
        setFirebaseConsent(map);
    }

    public void setFirebaseConsent(Map<ConsentType, ConsentStatus> consent_map)
    {
        // A null map is ignored and nothing is queued.
        if (consent_map == null)
            return;

        // The map is copied on the caller's thread, so later changes by the caller cannot affect
        // the queued task. A map that EnumMap rejects, such as one with a null key, is logged and
        // discarded without queuing anything.
        final EnumMap<ConsentType, ConsentStatus> finalConsentMap = new EnumMap<>(ConsentType.class);
        try {
            finalConsentMap.putAll(consent_map);
        } catch (Exception e) {
            Log.e(FIREBASE_TAG, "invalid consent map: " + e.toString());
            return;
        }
        final Context appContext = getApplicationContext();

        executeFirebaseTask("set consent", new Runnable() {
            @Override
            public void run()
            {
                Log.i(FIREBASE_TAG, "consent updated");
                FirebaseAnalytics analytics = getFirebaseAnalytics(appContext);

                // ordinal 0 is written as "granted", ordinal 1 as "denied"
                Bundle bundle = new Bundle();
                ConsentStatus ad_storage = finalConsentMap.get(ConsentType.AD_STORAGE);
                if (ad_storage != null) {
                    int ordinal = ad_storage.ordinal();
                    if (ordinal == 0)
                        bundle.putString("ad_storage", "granted");
                    else if (ordinal == 1)
                        bundle.putString("ad_storage", "denied");
                }
                ConsentStatus analytics_storage = finalConsentMap.get(ConsentType.ANALYTICS_STORAGE);
                if (analytics_storage != null) {
                    int ordinal = analytics_storage.ordinal();
                    if (ordinal == 0)
                        bundle.putString("analytics_storage", "granted");
                    else if (ordinal == 1)
                        bundle.putString("analytics_storage", "denied");
                }
                ConsentStatus ad_user_data = finalConsentMap.get(ConsentType.AD_USER_DATA);
                if (ad_user_data != null) {
                    int ordinal = ad_user_data.ordinal();
                    if (ordinal == 0)
                        bundle.putString("ad_user_data", "granted");
                    else if (ordinal == 1)
                        bundle.putString("ad_user_data", "denied");
                }
                ConsentStatus ad_personalization = finalConsentMap.get(ConsentType.AD_PERSONALIZATION);
                if (ad_personalization != null) {
                    int ordinal = ad_personalization.ordinal();
                    if (ordinal == 0)
                        bundle.putString("ad_personalization", "granted");
                    else if (ordinal == 1)
                        bundle.putString("ad_personalization", "denied");
                }
                analytics.setConsent(finalConsentMap);
            }
        });
    }

    /**
     * Starts the Play in-app review flow and returns true once the request is issued, not when a
     * review is shown; it returns false only if setting up the request throws. If either the
     * request or the launch fails, onShowAppReviewFailed is called with delegate on the game
     * thread, while a successful launch reports nothing back.
     */
    @Override
    public boolean showAppReview(final long delegate)
    {
        Log.i("review", "showAppRewiew");
        try {
            Context context = getApplicationContext();
            if (context == null)
                context = this;

            final ReviewManager manager = ReviewManagerFactory.create(context);
            Task<ReviewInfo> request = manager.requestReviewFlow();

            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task)
                {
                    if (task.isSuccessful()) {
                        Log.i("review", "requestReviewFlow success");
                        final ReviewInfo reviewInfo = task.getResult();

                        // launchReviewFlow is given this activity, so the launch is moved onto the
                        // UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Task<Void> flow = manager.launchReviewFlow(GPActivity.this, reviewInfo);
                                Log.i("review", "reviewInfo: " + reviewInfo.toString());
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task)
                                    {
                                        if (task.isSuccessful()) {
                                            Log.i("review", "launchReviewFlow complete success");
                                        } else {
                                            Log.i("review", "launchReviewFlow complete failed");
                                            // Native callbacks are posted to the game thread
                                            // rather than called from the Play callback thread.
                                            runOnGameThread(new Runnable() {
                                                @Override
                                                public void run()
                                                {
                                                    onShowAppReviewFailed(delegate);
                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Log.i("review", "requestReviewFlow failed: " + task.getException().toString());
                        runOnGameThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                onShowAppReviewFailed(delegate);
                            }
                        });
                    }
                }
            });
            return true;
        } catch (Exception e) {
            Log.e("review", "showAppRewiew failed: " + e.toString());
            return false;
        }
    }

    /**
     * Runs after GDPR acceptance and is the only place here that starts tracking. The order
     * matters: the collection-enable task is queued on the Firebase executor before the instance
     * id request, and create_FlurryApi returns the instance built in onCreate when one exists.
     */
    @Override
    public void startWithGDPRAccepted(boolean fulfilled)
    {
        Log.i("activity", "GP startWithGDPRAccepted");
        super.startWithGDPRAccepted(fulfilled);
        Context appContext = getApplicationContext();
        enableFirebaseAnalytics(appContext);
        create_FlurryApi().onActivityCreate(this);
        fetchAdIdAsync(appContext);
        fetchFirebaseAppInstanceId(appContext);
    }
}
