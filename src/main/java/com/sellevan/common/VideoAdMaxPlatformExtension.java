/*
 * Bridges the AppLovin MAX SDK to a string-command interface, serving one rewarded ad and one
 * interstitial ad. Commands arrive through process, which calls setup, the readiness check, the
 * show methods, the debug and consent calls and the mediation debugger, answering "success" or
 * null. Setup finishes asynchronously: only the SDK initialization callback creates the ad objects
 * and sets m_setup_completed, and every load path checks both. Loads are posted to the main
 * looper, at most one pending per format, and pushed back while memory is low. Listener callbacks
 * report results through nativeResponse events and carry the stored request JSON into reward
 * notifications.
 */
package com.sellevan.common;

import android.app.ActivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.DRATATIA.Log;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import util.ErrorLogger;

public class VideoAdMaxPlatformExtension extends PlatformExtension {
	private static final  String TAG = "max_video_ad";
	private MaxInterstitialAd interstitialAd;
	/**
	 * Holds the JSON from the most recent show call; it is static, so it is shared by every
	 * instance, and onUserRewarded and sendAdReward read it after the ad closes.
	 */
	private static JSONObject m_request_data = null;

	private MaxRewardedAd rewardedAd;

	/**
	 * Set only inside the SDK initialization callback; until then readiness checks answer false
	 * and load requests are dropped.
	 */
	private boolean m_setup_completed = false;
	private static final long AD_LOAD_DELAY_MS = 3000L;
	private static final long AD_LOAD_DELAY_MAX_MS = 30_000L;
	/**
	 * Every scheduled load runs on the main thread through this handler, so the runnables and
	 * listeners that touch the delay fields all run on one thread.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private android.content.Context m_appContext;
	/**
	 * Current low-memory backoff for each format; it grows through nextDelay while memory stays
	 * critical and drops back to AD_LOAD_DELAY_MS once a check passes.
	 */
	private long m_rewardedLoadDelayMs = AD_LOAD_DELAY_MS;
	private long m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;

	/**
	 * Runs a deferred rewarded load; if memory is still critical when it fires, it doubles its own
	 * delay and reposts itself instead of loading, e.g. 3000 becomes 6000, then 12000, 24000 and
	 * finally the 30000 cap.
	 */
	private final Runnable mRewardedLoadRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_setup_completed && rewardedAd != null) {
				if (isMemoryCritical()) {
					m_rewardedLoadDelayMs = nextDelay(m_rewardedLoadDelayMs);
					mMainHandler.postDelayed(this, m_rewardedLoadDelayMs);
					return;
				}
				m_rewardedLoadDelayMs = AD_LOAD_DELAY_MS;
				rewardedAd.loadAd();
			}
		}
	};

	private final Runnable mInterstitialLoadRunnable = new Runnable() {
		@Override
		public void run() {
			if (m_setup_completed && interstitialAd != null) {
				if (isMemoryCritical()) {
					m_interstitialLoadDelayMs = nextDelay(m_interstitialLoadDelayMs);
					mMainHandler.postDelayed(this, m_interstitialLoadDelayMs);
					return;
				}
				m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;
				interstitialAd.loadAd();
			}
		}
	};

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Asks for a fresh load of both formats on every resume; the guards in the request methods
		// make these calls no-ops before setup has completed.
		requestRewardedLoad(AD_LOAD_DELAY_MS, "activity_resumed");
		requestInterstitialLoad(AD_LOAD_DELAY_MS, "activity_resumed");
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Detaches listeners, cancels pending loads and drops the context, which makes
		// isMemoryCritical answer false from then on; the ad objects themselves stay assigned.
		if (rewardedAd != null) {
			rewardedAd.setListener(null);
			rewardedAd.setRevenueListener(null);
		}
		if (interstitialAd != null) {
			interstitialAd.setListener(null);
			interstitialAd.setRevenueListener(null);
		}
		mMainHandler.removeCallbacks(mRewardedLoadRunnable);
		mMainHandler.removeCallbacks(mInterstitialLoadRunnable);
		m_appContext = null;
	}

	@Override
	public String process(Activity activity, String command, String data) {
		if (command.equals("video_ad_setup_max"))
		{
			Log.i(TAG, "video_ad_setup_max: " + (data != null ? data : "nil"));
			if (setup(activity, data)) {
				return "success";
			}
		} else if (command.equals("is_video_ad_ready_max")) {
			Log.i(TAG, "is_video_ad_ready_max: " + (data != null ? data : "nil"));
			if (isVideoAdReady(data)) {
				return "success";
			}
		} else if (command.equals("show_video_ad2_max")) {
			Log.i(TAG, "show_video_ad2_max: " + (data != null ? data : "nil"));
			if (showVideoAd(activity, data)) {
				return "success";
			}
		} else if (command.equals("show_interstitial_max")) {
			Log.i(TAG, "show_interstitial_max: " + (data != null ? data : "nil"));
			if (showInterstitial(activity, data)) {
				return "success";
			}
		} else if (command.equals("clear_video_ad_max")) {
			Log.i(TAG, "clear_video_ad_max");
			clearVideoAd();
			return "success";
		} else if (command.equals("video_ad_set_debug_max")) {
			Log.i(TAG, "video_ad_set_debug_max: " + (data != null ? data : "nil"));
			// Only the exact string "true" enables the setting; null or any other text disables
			// it.
			setDebug(activity, data != null && data.equals("true"));
			return "success";
		} else if (command.equals("is_set_consent_max")) {
			Log.i(TAG, "is_set_consent_max: " + (data != null ? data : "nil"));
			AppLovinPrivacySettings.setHasUserConsent(data != null && data.equals("true"), activity);
			return "success";
		} else if (command.equals("show_debugger_max")) {
			Log.i(TAG, "show_debugger_max");
			AppLovinSdk.getInstance(activity).showMediationDebugger();
			return "success";
		} else if (command.equals("is_max_supported")) {
			Log.i(TAG, "is_max_supported");
			return "success";
		}
		return null;
	}

	/**
	 * The unit id argument is ignored; readiness always refers to the single rewarded ad created
	 * during setup.
	 */
	public boolean isVideoAdReady(String unit_id)
	{
		try
		{
			synchronized(this) {
				if (!m_setup_completed) {
					return false;
				}
			}
			if (rewardedAd == null) {
				return false;
			}
			if (rewardedAd.isReady())
			{
				return true;
			}

		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("isVideoAdReady failed: "), "[vad]");
		}

		return false;
	}

	/**
	 * The data string must be a JSON object; null or malformed text throws inside the try, gets
	 * logged, and the method returns false.
	 */
	public boolean showVideoAd(Activity activity, String data)
	{
		Log.d(TAG, "showVideoAd: " + data);
		try
		{
			// The request is stored before the readiness check, so it replaces the previous one
			// even when no ad is shown.
			m_request_data = new JSONObject(data);

			String placement = m_request_data.optString("placement");
			// optString gives an empty string for a missing key, which is turned into null so the
			// ad is shown without a placement.
			if (placement.isEmpty()) placement = null;

			if (rewardedAd != null && rewardedAd.isReady())
			{
				rewardedAd.showAd(placement);
				return true;
			}

		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("showVideoAd failed: "), TAG);
		}

		return false;
	}
	/**
	 * Parses and stores the request exactly as showVideoAd does, but shows the interstitial ad
	 * instead of the rewarded one.
	 */
	public boolean showInterstitial(Activity activity, String data)
	{
		Log.d(TAG, "showInterstitial: " + data);

		try
		{
			m_request_data = new JSONObject(data);

			String placement = m_request_data.optString("placement");
			if (placement.isEmpty()) placement = null;

			if (interstitialAd != null && interstitialAd.isReady())
			{
				interstitialAd.showAd(placement);
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("showInterstitial failed: "), TAG);
		}
		return false;
	}

	public void setDebug(Activity activity, boolean debug)
	{
		AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(debug);
	}

	/**
	 * Returns true as soon as initialization has been started; the outcome arrives later in
	 * onSdkInitialized. The data string is used as the SDK user identifier.
	 */
	public boolean setup(Activity activity, String user_id) {
		Log.d(TAG, "setup");

		m_appContext = activity.getApplicationContext();
		final String rewarded_ad_unit_id = ResourcesHelper.getString(activity, "rewarded_ad_unit_id");
		final String interstitial_ad_unit_id = ResourcesHelper.getString(activity, "interstitial_ad_unit_id");
		// Only the enabled formats' unit ids are handed to the initialization configuration.
		ArrayList<String> ad_units = new ArrayList<>();
		if (rewardedVideoEnabled()) {
			ad_units.add(rewarded_ad_unit_id);
		}
		if (interstitialEnabled()) {
			ad_units.add(interstitial_ad_unit_id);
		}
		AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder(
					ResourcesHelper.getString(activity, "max_sdk_key")
					)
				.setMediationProvider("max")
				.setAdUnitIds(ad_units)
				.build();
		AppLovinSdk.getInstance(activity).getSettings().setUserIdentifier(user_id);
		// Verbose logging is switched on at every setup, replacing any value set earlier through
		// setDebug.
		AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);

		AppLovinSdk.getInstance(activity).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
			@Override
			public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
			{
				// Must come before the load requests below, because requestRewardedLoad and
				// requestInterstitialLoad return early while this flag is false.
				m_setup_completed = true;
				Log.i(TAG, "setup finished");

				// Built from the package name and attached to both ads as the content_url extra
				// parameter.
				String content_url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

				if (rewardedVideoEnabled()) {
					// Unlike the interstitial, the rewarded ad is obtained through the SDK's
					// getInstance for this unit id rather than constructed.
					rewardedAd = MaxRewardedAd.getInstance(rewarded_ad_unit_id);
					rewardedAd.setExtraParameter("content_url", content_url);
					Log.d(TAG, "enable rewarded video listener");
					rewardedAd.setListener(createMaxRewardedAdListener());
					rewardedAd.setRevenueListener(createMaxAdRevenueListener());
					// A zero delay asks for an immediate load, unless memory is critical, in which
					// case the backoff delay is used instead.
					requestRewardedLoad(0, "setup");
				}
				if (interstitialEnabled()) {
	 				interstitialAd = new MaxInterstitialAd(interstitial_ad_unit_id);
					interstitialAd.setExtraParameter("content_url", content_url);
					Log.d(TAG, "enable interstitial listener");
 					interstitialAd.setListener(createMaxAdListener());
 					interstitialAd.setRevenueListener(createMaxAdRevenueListener());
					requestInterstitialLoad(0, "setup");
				}
			}
		});

		return true;
	}

	/**
	 * Clearing the request means a later reward callback finds no data and sends nothing.
	 */
	public void clearVideoAd()
	{
		m_request_data = null;
	}
	
	/**
	 * Forwards the stored request JSON as the reward event; when no request is stored it does
	 * nothing, and failures are only logged.
	 */
	public void sendAdReward()
	{
		try {
			if (m_request_data == null)
			{
				return;
			}
			notifyAdReward(m_request_data.toString());
		} catch (Exception ex) {
			ErrorLogger.logError(ex, new StringBuilder("sendReward failed: "), TAG);
		}
	}

	public boolean rewardedVideoEnabled() { return true; };
	public boolean interstitialEnabled() { return true; };

	/**
	 * Each helper passes a fixed event name and its payload to nativeResponse; the "video_ad_"
	 * names serve the rewarded ad and the "video_is_" names serve the interstitial.
	 */
	private static void notifyIsReady(String data) {
		nativeResponse("video_is_ready_max", data);
	}
	private static void notifyAdReady(String data) {
		nativeResponse("video_ad_ready_max", data);
	}
	private static void notifyIsError(String data) { nativeResponse("video_is_error_max", data); }
	private static void notifyAdError(String data) {
		nativeResponse("video_ad_error_max", data);
	}

	private static void notifyIsReward(String data) { nativeResponse("video_is_reward_max", data); }
	private static void notifyAdReward(String data) {
		nativeResponse("video_ad_reward2_max", data);
	}
	private static void notifyIsEvent(String data) { nativeResponse("video_is_event_max", data); }
	private static void notifyAdEvent(String data) {
		nativeResponse("video_ad_event_max", data);
	}

	private static void notifyAdInfo(String data) { nativeResponse("video_ad_info_max", data); }
	private static void notifyIsInfo(String data) { nativeResponse("video_is_info_max", data); }

	private static void notifyAdImpression(String data) { nativeResponse("video_ad_impression_max", data); }

	/**
	 * Builds the interstitial listener; its retry counter lives in this listener object, so a new
	 * listener starts counting from zero again.
	 */
	public MaxAdListener createMaxAdListener()
	{
		return new MaxAdListener() {
			private int retryAttempt = 0;

			@Override
			public void onAdClicked(@NonNull MaxAd ad) {
				recordAd("clicked", "interstitial", ad);
				Log.d(TAG, "interst/onAdClicked");
				notifyIsEvent("video_click");
			}

			@Override
			public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
				recordAd("failed", "interstitial", ad);
				Log.d(TAG, "interst/onAdShowFailed " + error.getMessage());
				notifyIsError(error.toString());
				requestInterstitialLoad(AD_LOAD_DELAY_MS, "display_failed");
			}

			@Override
			public void onAdDisplayed(@NonNull MaxAd ad) {
				recordAd("opened", "interstitial", ad);
				Log.d(TAG, "interst/onAdDisplayed");
				notifyIsEvent("video_did_open");
			}

			@Override
			public void onAdHidden(@NonNull MaxAd ad) {
				recordAd("closed", "interstitial", ad);
				Log.d(TAG, "interst/onAdHidden");
				notifyIsEvent("video_did_close");
				Log.d(TAG, "interst/onAdRewarded" + m_request_data);
				// Reports the stored request as a reward event when the interstitial closes, the
				// same event a rewarded ad sends.
				sendAdReward();
				// Interstitial ad is hidden. Pre-load the next ad.
				Log.d(TAG, "load interstitial/onAdHidden");
				requestInterstitialLoad(AD_LOAD_DELAY_MS, "ad_hidden");
			}

			@Override
			public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
				Log.d(TAG, "interst/onAdLoadFailed");

				// Interstitial ad failed to load.
				// We recommend retrying with exponentially higher delays up to a maximum delay (in this case 64 seconds).
				notifyIsReady("false");
				// Backoff is 2 to the power of the attempt count in seconds, capped at exponent 6:
				// the first failure waits 2 s, the third 8 s, and every failure from the sixth
				// onward waits 64 s.
				retryAttempt++;
				long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
				requestInterstitialLoad(delayMillis, "load_failed");
			}

			@Override
			public void onAdLoaded(@NonNull MaxAd ad) {
				// Interstitial Ad is ready to be shown. interstitialAd.isReady() will now return 'true'
				// Reset retry attempt
				Log.d(TAG, "interst/onAdLoaded");

				try {
					JSONObject opts = new JSONObject();
					opts.put("ad_type", "interstitial");
					opts.put("ad_platform", "max");
					opts.put("ad_source", ad.getNetworkName());
					opts.put("ad_format", "interstitial");
					opts.put("ad_unit_name", ad.getCreativeId());
					opts.put("ad_unit_id", ad.getAdUnitId());
					// Revenue is converted to micros and rounded by adding 0.5 before the int
					// cast, e.g. 0.0021 gives 2100.5, which truncates to 2100.
					opts.put("value_micros", (int)(ad.getRevenue() * 1e6 + 0.5f));
					opts.put("currency", "USD");

					Log.d(TAG, "interst/onAdLoaded " + opts.toString());
					notifyIsInfo(opts.toString());
					notifyIsReady("true");
				} catch (Exception ex) {
					ErrorLogger.logError(ex, new StringBuilder("interst/onAdLoaded failed:"), TAG);
				}

				// Reset after a successful load, so the next failure starts again at a 2 s wait.
				retryAttempt = 0;
			}
		};
	}

	/**
	 * Builds the rewarded listener, which sends the "video_ad_" events and has its own retry
	 * counter separate from the interstitial one.
	 */
	public MaxRewardedAdListener createMaxRewardedAdListener()
	{
		return new MaxRewardedAdListener() {
			private int retryAttempt = 0;

			@Override
			public void onAdClicked(@NonNull MaxAd ad) {
				recordAd("clicked", "rewarded", ad);
				Log.d(TAG, "rvid/onAdClicked");
				notifyAdEvent("video_click");
			}

			@Override
			public void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error) {
				recordAd("failed", "rewarded", ad);
				Log.d(TAG, "rvid/onAdShowFailed" + error.getMessage());
				// Unlike the interstitial listener, which sends the whole error text, this sends
				// only the error message.
				notifyAdError(error.getMessage());
				requestRewardedLoad(AD_LOAD_DELAY_MS, "display_failed");
			}

			@Override
			public void onAdDisplayed(@NonNull MaxAd ad) {
				recordAd("opened", "rewarded", ad);
				Log.d(TAG, "rvid/onAdDisplayed");
				notifyAdEvent("video_did_open");
			}

			@Override
			public void onAdHidden(@NonNull MaxAd ad) {
				recordAd("closed", "rewarded", ad);
				// The next load is requested before the close event is sent, so it is already
				// scheduled when the receiver handles the close.
				requestRewardedLoad(AD_LOAD_DELAY_MS, "ad_hidden");
				Log.d(TAG, "rvid/onAdHidden");
				notifyAdEvent("video_did_close");
			}

			@Override
			public void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
				Log.d(TAG, "rvid/onAdLoadFailed " + error.getMessage());
				notifyAdReady("false");

				// Rewarded ad failed to load.
				// We recommend retrying with exponentially higher delays up to a maximum.
				retryAttempt++;
				long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
				requestRewardedLoad(delayMillis, "load_failed");
			}

			@Override
			public void onAdLoaded(@NonNull MaxAd ad) {
				// Rewarded Ad is ready to be shown. rewardedAd.isReady() will now return 'true'
				// Reset retry attempt
				Log.d(TAG, "rvid/onAdLoaded");

				try {
					JSONObject opts = new JSONObject();
					opts.put("ad_type", "video");
					opts.put("ad_platform", "max");
					opts.put("ad_source", ad.getNetworkName());
					opts.put("ad_format", "rewarded_video");
					opts.put("ad_unit_name", ad.getCreativeId());
					opts.put("ad_unit_id", ad.getAdUnitId());
					opts.put("value_micros", (int)(ad.getRevenue() * 1e6 + 0.5f));
					opts.put("currency", "USD");

					Log.d(TAG, "rvid/onAdLoaded " + opts.toString());
					notifyAdInfo(opts.toString());
					notifyAdReady("true");
				} catch (Exception ex) {
					ErrorLogger.logError(ex, new StringBuilder("rvid/onAdLoaded failed:"), TAG);
				}

				retryAttempt = 0;
			}

			@Override
			public void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward) {
				// Rewarded ad was displayed and user should receive the reward
				Log.d(TAG, "rvid/onUserRewarded " + reward.getAmount() + " " + reward.getLabel() );

				try
				{
					// No stored request means no show call preceded this reward, or the request
					// was cleared, so the reward is logged and dropped.
					if (m_request_data == null)
					{
						Log.e(TAG, "rvid/video reward dnt requested");
						return;
					}
					// Adds the placement and reward details to the stored request, so the reward
					// event carries both the caller's fields and these three.
					m_request_data.put("placementName", ad.getPlacement());
					m_request_data.put("rewardName", reward.getLabel());
					m_request_data.put("rewardAmount", reward.getAmount());
					Log.d(TAG, "rvid/onAdRewarded" + m_request_data.toString());
					sendAdReward();
				} catch (Exception ex) {
					ErrorLogger.logError(ex, new StringBuilder("rvid/nRewardedVideoAdRewarded failed: "), TAG);
				}
			}
		};
	}

	/**
	 * One revenue listener type serves both formats; any format other than INTERSTITIAL is labeled
	 * rewarded_video.
	 */
	public MaxAdRevenueListener createMaxAdRevenueListener()
	{
		return new MaxAdRevenueListener() {
			@Override
			public void onAdRevenuePaid(@NonNull MaxAd ad) {
				try {
					JSONObject options = new JSONObject();
					options.put("ad_platform", "max");
					options.put("ad_source", ad.getNetworkName());
					options.put("ad_format", ad.getFormat() == MaxAdFormat.INTERSTITIAL ? "interstitial" : "rewarded_video");
					options.put("ad_unit_name", ad.getCreativeId());
					options.put("ad_unit_id", ad.getAdUnitId());
					options.put("currency", "USD");
					options.put("value_micros", (int)(ad.getRevenue() * 1e6 + 0.5f));

					notifyAdImpression(options.toString());
				} catch (Exception ex) {
					ErrorLogger.logError(ex, new StringBuilder("onAdRevenuePaid failed:"), TAG);
				}
			}
		};
	}

	// Memory is critical when the system reports low memory or less than 10% is available.
	private boolean isMemoryCritical() {
		// Returns false without a context, which is the case before setup and after
		// onActivityDestroyed, so loads are not delayed then.
		android.content.Context ctx = m_appContext;
		if (ctx == null) {
			return false;
		}
		try {
			ActivityManager activityManager = (ActivityManager) ctx.getSystemService(
					android.content.Context.ACTIVITY_SERVICE);
			if (activityManager == null) {
				return false;
			}
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			if (memoryInfo.lowMemory) {
				return true;
			}
			// Guards the division below; with a zero total the ratio cannot be computed, so memory
			// is treated as not critical.
			if (memoryInfo.totalMem <= 0) {
				return false;
			}
			// For example, 300 MB available out of 4000 MB gives 0.075, which is under 0.10 and
			// counts as critical.
			double availableRatio = (double) memoryInfo.availMem / (double) memoryInfo.totalMem;
			return availableRatio < 0.10d;
		} catch (Exception exception) {
			ErrorLogger.logError(exception, new StringBuilder("memory check failed: "), TAG);
			return false;
		}
	}

	// Doubles the delay, capped at AD_LOAD_DELAY_MAX_MS; a non-positive delay restarts at AD_LOAD_DELAY_MS.
	private long nextDelay(long currentDelayMs) {
		// For example 3000 gives 6000 and 24000 gives 30000 after the cap, and 0 or a negative
		// value restarts at 3000.
		long baseDelayMs = currentDelayMs <= 0 ? AD_LOAD_DELAY_MS : currentDelayMs * 2L;
		return Math.min(baseDelayMs, AD_LOAD_DELAY_MAX_MS);
	}

	/**
	 * Schedules a rewarded load after the given delay, or later while memory is critical. The
	 * reason argument is not used.
	 */
	private void requestRewardedLoad(long delayMs, String reason) {
		if (!rewardedVideoEnabled() || rewardedAd == null || !m_setup_completed) {
			return;
		}
		if (isMemoryCritical()) {
			m_rewardedLoadDelayMs = nextDelay(m_rewardedLoadDelayMs);
			// Takes the longer of the requested delay and the backoff, e.g. a request for 0 ms
			// while the backoff goes from 3000 to 6000 waits 6000 ms.
			delayMs = Math.max(delayMs, m_rewardedLoadDelayMs);
		} else {
			m_rewardedLoadDelayMs = AD_LOAD_DELAY_MS;
		}
		// Removing before posting keeps at most one pending load, so a new request replaces an
		// earlier one even when the earlier one was due sooner.
		mMainHandler.removeCallbacks(mRewardedLoadRunnable);
		mMainHandler.postDelayed(mRewardedLoadRunnable, delayMs);
	}

	/**
	 * Same scheduling as requestRewardedLoad, using the interstitial runnable and its own backoff
	 * field.
	 */
	private void requestInterstitialLoad(long delayMs, String reason) {
		if (!interstitialEnabled() || interstitialAd == null || !m_setup_completed) {
			return;
		}
		if (isMemoryCritical()) {
			m_interstitialLoadDelayMs = nextDelay(m_interstitialLoadDelayMs);
			delayMs = Math.max(delayMs, m_interstitialLoadDelayMs);
		} else {
			m_interstitialLoadDelayMs = AD_LOAD_DELAY_MS;
		}
		mMainHandler.removeCallbacks(mInterstitialLoadRunnable);
		mMainHandler.postDelayed(mInterstitialLoadRunnable, delayMs);
	}

	/**
	 * Passes the ad's state, format and network, creative and placement details to AnrDiagnostics,
	 * sending nulls for those details when the ad is null.
	 */
	private void recordAd(String state, String format, MaxAd ad) {
		AnrDiagnostics.adEvent(
				state,
				"max",
				format,
				ad == null ? null : ad.getNetworkName(),
				ad == null ? null : ad.getCreativeId(),
				ad == null ? null : ad.getPlacement());
	}
}
