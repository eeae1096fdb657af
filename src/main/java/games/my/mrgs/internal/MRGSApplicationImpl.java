/*
 * Tracks the host app's identity and usage time for the SDK, reports them as queued metrics
 * requests, and runs a guarded share flow. startSession stamps the session start, rotates the
 * session id after a long enough gap, resets the daily counter on a new day and, once device info
 * has been collected asynchronously, queues an "applicationRun" request. endSession adds the
 * elapsed seconds to the persisted all-time and today totals and queues an "applicationExit"
 * request, while dateChange rolls those totals over mid-session. Registration data is a map that
 * is archived, encoded with a key, Base64-encoded and stored in user defaults; registerApplication
 * writes it and getInstallTime reads it back. share validates its options, then sets
 * isShareDialogRunning and hands a listener to both the broadcast receiver and a ResultReceiver
 * before starting a proxy activity.
 */
package games.my.mrgs.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.AppInfoProvider;
import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSApplication;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.MRGSShareResult;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.diagnostics.CoreDiagnostic;
import games.my.mrgs.internal.diagnostics.SelfDiagnostics;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ShareUtils;
import games.my.mrgs.utils.ContextExtKt;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Date;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class MRGSApplicationImpl extends MRGSApplication {
    /**
     * Keys into MRGS user defaults: serviceAppKey holds the encoded registration map, the two
     * session keys hold counts in seconds, and currentDayKey holds the MRGS.day() value last seen.
     */
    private static final String allSessionKey = "allSessionKey";
    private static final String bundleIdentifierKey = "applicationBundleIdentifier";
    private static final String currentDayKey = "currentDayKey";
    private static final String effectiveRegAlreadyGiven = "effectiveRegAlreadyGiven";
    private static final String loginTimeKey = "applicationLoginTime";
    private static final String registerTimeKey = "applicationRegisterTime";
    private static final String serviceAppKey = "MRGServiceApplication";
    private static final String todaySessionKey = "todaySessionKey";

    //--- Startup info ---
    private String appId;
    private String packageName;

    private String appSecret;

    private String applicationLabel;
    private String applicationVersionCode;

    private String applicationVersionName;

    //--- Session and track time handling ---
    /**
     * Unix seconds at which the running session started; startSession and dateChange set it, and
     * endSession and getTotalSessionTime measure from it. The unnumbered _logoutTime below starts
     * at 0, so the first startSession always sees a gap of at least 300 seconds.
     */
    private int _currentSession = 0;

    //--- Registration and updating ---
    private boolean markedAsUpdated = false;
    /**
     * Seconds since the epoch taken from markAsUpdated, sent as "updated" only when
     * markedAsUpdated is true.
     */
    private long registrationDate = 0;

    //--- Session timing ---
    private int _logoutTime = 0;
    /**
     * Cached installer package: null means not looked up yet, and "" means a lookup ran but
     * reported no installer, so the lookup runs at most once after a context exists.
     */
    @Nullable
    private String packageInstall = null;

    /**
     * Volatile so that share calls on any thread see the flag. While it is true, share refuses
     * with error code -1.
     */
    volatile boolean isShareDialogRunning = false;

    /**
     * Public entry points used as UI-thread callbacks. They call the consumer directly on the
     * current thread, so share posts them through runOnUiThread.
     */
    public static void deliverShareResult(BiConsumer<MRGSShareResult, MRGSError> shareResultListener,
                                          MRGSShareResult result, MRGSError error) {
        acceptShareResult(shareResultListener, result, error);
    }

    public static void deliverShareResultNoData(BiConsumer<MRGSShareResult, MRGSError> shareResultListener,
                                                MRGSShareResult result, MRGSError error) {
        acceptShareResultNoData(shareResultListener, result, error);
    }

    public static void deliverShareResultNoProvider(BiConsumer<MRGSShareResult, MRGSError> shareResultListener,
                                                    MRGSShareResult result, MRGSError error) {
        acceptShareResultNoProvider(shareResultListener, result, error);
    }

    /**
     * Replaces the id returned by getSessionId; startSession calls it only after a long enough gap
     * since the last endSession.
     */
    private void generateNewSessionId() {
        ((AppInfo) AppInfoProvider.getAppInfo()).sessionId = MRGS.generateUniqueIdNew();
        MRGSLog.d("generateNewSessionId: " + getSessionId());
    }

    /**
     * Same as getDictionary minus version and build, and used as the "application" payload of both
     * the run and the exit requests.
     */
    private MRGSMap getSendDictionary() {
        MRGSMap dictionary = getDictionary();
        dictionary.remove("applicationVersion");
        dictionary.remove("applicationBuild");

        return dictionary;
    }

    private static void acceptShareResult(BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer,
                                          MRGSShareResult shareResult,
                                          MRGSError error) {
        shareResultConsumer.accept(shareResult, error);
    }

    private static void acceptShareResultNoData(BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer,
                                                MRGSShareResult shareResult,
                                                MRGSError error) {
        shareResultConsumer.accept(shareResult, error);
    }

    private static void acceptShareResultNoProvider(BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer,
                                                    MRGSShareResult shareResult,
                                                    MRGSError error) {
        shareResultConsumer.accept(shareResult, error);
    }

    /**
     * Builds the request shape the transfer manager expects: "GET" carries the action name, and
     * "POST" carries the device info plus the application map. The request is buffered, not sent
     * here, and isFirstLaunch is added only when true.
     */
    private void sendApplicationRun(boolean isFirstLaunch, Map deviceInfo) {
        MRGSMap requestSettings = new MRGSMap();
        MRGSMap metricInfoMap = new MRGSMap("action", "applicationRun");
        requestSettings.put("GET", metricInfoMap);
        MRGSMap postRequestMap = new MRGSMap();
        postRequestMap.putAll(deviceInfo);

        MRGSMap dictionary = getSendDictionary();
        if (isFirstLaunch) {
            dictionary.put("isFirstLaunch", 1);
        }
        postRequestMap.addObject("application", dictionary);
        requestSettings.put("POST", postRequestMap);

        SelfDiagnostics.core.onApplicationRunRequestCalled();
        MRGSTransferManager.addToSendingBuffer(requestSettings);
    }

    /**
     * Reverses saveAppInfo: Base64 decode, MRGS.decode with the same key bytes, then unarchive.
     * Anything that does not unarchive to an MRGSMap yields null.
     */
    @Nullable
    private MRGSMap loadAppInfo(String appInfo) {
        byte[] keyBytes = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        byte[] decodedBytes = MRGS.decode(Base64.decode(appInfo, Base64.DEFAULT), keyBytes);
        Object deserializedObject = MRGSArchive.unarchiveObjectWithData(decodedBytes);

        return (deserializedObject instanceof MRGSMap) ?
                (MRGSMap) deserializedObject : null;
    }

    /**
     * Archives the map, encodes it with the key and stores the Base64 text under serviceAppKey,
     * replacing any earlier record.
     */
    private void saveAppInfo(MRGSMap map) {
        byte[] encodedKeyBytes = MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_APPLICATIONS).getBytes();
        byte[] serializedMapBytes = MRGSArchive.archiveWithObject(map).encodeObject();
        serializedMapBytes = MRGS.encode(serializedMapBytes, encodedKeyBytes);

        MRGS.setUserDefaults(serviceAppKey, Base64.encodeToString(serializedMapBytes, Base64.DEFAULT));
    }

    /**
     * Double-checked day rollover: the outer check skips locking on most calls, and the inner
     * check under the lock lets only one thread roll over. The time since _currentSession is added
     * to the all-time total and the today total is reset. Example: session started at 1000 and now
     * is 4600, so 3600 seconds are added.
     */
    public void dateChange() {
        if (MRGS.getUserDefaults(currentDayKey, 0) != MRGS.day()) {
            synchronized (this) {
                if (MRGS.getUserDefaults(currentDayKey, 0) != MRGS.day()) {
                    int currentSysTime = MRGS.timeUnix();
                    float sessionTime = currentSysTime - _currentSession;
                    float allSessionTime = (float) MRGS.getUserDefaults(allSessionKey, 0);

                    //If user has long session
                    if (sessionTime > 86400 || sessionTime < 0) {
                        // A gap of more than one day (86400 seconds), or a negative one such as
                        // after the clock is set back, adds nothing.
                        sessionTime = 0;
                    }

                    allSessionTime += sessionTime;

                    // Restarting the session here keeps endSession from counting the pre-rollover
                    // time a second time.
                    _currentSession = MRGS.timeUnix();

                    MRGS.setUserDefaults(todaySessionKey, 0);
                    MRGS.setUserDefaults(allSessionKey, (int) allSessionTime);
                    MRGS.setUserDefaults(currentDayKey, MRGS.day());
                }
            }
        }
    }

    /**
     * Adds the seconds since _currentSession to both persisted totals and reports all three
     * values. Example: start 1000, now 1600, stored totals 5000 and 200, so it sends session 600,
     * allSession 5600 and todaySession 800.
     */
    public void endSession() {
        int currentTime = MRGS.timeUnix();

        int sessionTime = currentTime - _currentSession;
        // startSession compares its own start time against this value to decide whether to rotate
        // the session id.
        _logoutTime = currentTime;

        int allSessionTime = (int) MRGS.getUserDefaults(allSessionKey, 0);

        //Adding session time
        allSessionTime += sessionTime;
        int todaySessionTime = (int) MRGS.getUserDefaults(todaySessionKey, 0);
        todaySessionTime += sessionTime;

        MRGS.setUserDefaults(allSessionKey, allSessionTime);
        MRGS.setUserDefaults(todaySessionKey, todaySessionTime);

        MRGSMap requestSettings = new MRGSMap();

        MRGSMap metricInfoMap = new MRGSMap("action", "applicationExit");
        requestSettings.put("GET", metricInfoMap);

        MRGSMap postRequestMap = new MRGSMap();
        postRequestMap.addObject("session", sessionTime);
        postRequestMap.addObject("allSession", allSessionTime);
        postRequestMap.addObject("todaySession", todaySessionTime);
        postRequestMap.addObject("application", getSendDictionary());

        requestSettings.put("POST", postRequestMap);

        MRGSTransferManager.addToSendingBuffer(requestSettings);
    }

    /**
     * Never returns null; yields "" until setAppId stores a value.
     */
    @Override
    public String getAppId() {
        String result = appId;
        if (result == null) {
            result = "";
        }
        return result;
    }

    @NonNull
    @Override
    public String getAppSecret() {
        String result = appSecret;
        if (result == null) {
            result = "";
        }
        return result;
    }

    @Nullable
    @Override
    public String getApplicationBuild() {
        // Reads versionCode lazily and caches it as text. On NameNotFoundException, or when no
        // context or manager is available, the field stays null, so the next call retries. Other
        // failures are logged and also leave null.
        if (applicationVersionCode == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        applicationVersionCode = packageManager.getPackageInfo(context.getPackageName(), 0).versionCode + "";
                    }
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                applicationVersionCode = null;
            } catch (Throwable e) {
                Log.e("MRGSApplication", "getApplicationBuild " + e.getMessage(), e);
            }
        }

        return applicationVersionCode;
    }

    @NonNull
    @Override
    public String getApplicationBundleName() {
        // A null or empty cached label triggers a lookup through PackageManager. Returns "" when
        // there is no context or the lookup fails, and retries on later calls.
        if (MRGSStringUtils.isNotEmpty(applicationLabel)) {
            return applicationLabel;
        }

        Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.d("Context is null, looks like MRGService wasn't initialised.");
            return "";
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                applicationLabel = packageManager.getApplicationLabel(
                        packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)).toString();
            }
        } catch (Throwable e) {
            MRGSLog.error("Exception on getApplicationBundleName - " + e.getMessage(), e);
        }

        return applicationLabel != null ? applicationLabel : "";
    }

    @Nullable
    @Override
    public String getApplicationVersion() {
        // Same lazy, retrying pattern as getApplicationBuild, but for versionName.
        if (applicationVersionName == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    String packageNameTemp = context.getPackageName();
                    PackageManager packageManager = context.getPackageManager();
                    if (packageManager != null) {
                        applicationVersionName = packageManager.getPackageInfo(packageNameTemp, 0).versionName;
                    }
                }
            } catch (PackageManager.NameNotFoundException nameNotFoundException) {
                applicationVersionName = null;
            } catch (Throwable e) {
                MRGSLog.error("Exception on getApplicationVersion - " + e.getMessage(), e);
            }
        }

        return applicationVersionName;
    }

    @NonNull
    @Override
    public MRGSMap getDictionary() {
        // Keys are added only for values that are present; the bundle name is sent under two keys.
        // The version getters are called twice, but after the first success they only return the
        // cached field.
        MRGSMap transferableApplication = new MRGSMap();

        if (getPackageName() != null) {
            transferableApplication.put(bundleIdentifierKey, getPackageName());
        }

        String applicationBundleName = getApplicationBundleName();
        if (MRGSStringUtils.isNotEmpty(applicationBundleName)) {
            transferableApplication.put("applicationBundleName", applicationBundleName);
            transferableApplication.put("applicationBundleDisplayName", applicationBundleName);
        }
        if (getApplicationVersion() != null) {
            transferableApplication.put("applicationVersion", getApplicationVersion());
        }
        if (getApplicationBuild() != null) {
            transferableApplication.put("applicationBu" +
                    "ild", getApplicationBuild());
        }

        String installerAppPackage = getInstallerAppPackage();
        if (MRGSStringUtils.isNotEmpty(installerAppPackage)) {
            transferableApplication.put("installerSource", installerAppPackage);
        }

        if (markedAsUpdated) {
            transferableApplication.put("updated", registrationDate);
        }

        return transferableApplication;
    }

    @Override
    public long getInstallTime() {
        // The register time is stored in seconds and converted to milliseconds. Example: stored
        // 1000 gives 1000000. A null map from loadAppInfo, or a missing registerTimeKey entry,
        // throws NullPointerException, which maps to -1.
        String appLoginInfo = MRGS.getUserDefaults(serviceAppKey, null);

        try {
            return (int) loadAppInfo(appLoginInfo).get(registerTimeKey) * 1000L;
        } catch (NullPointerException exception) {
            return -1L;
        }
    }

    @Nullable
    public String getInstallerAppPackage() {
        // Returns the cached value, including "", so a missing installer is not looked up again.
        if (packageInstall != null) {
            return packageInstall;
        }

        Context context = MRGService.getAppContext();
        if (context == null) {
            MRGSLog.d("MRGSApplication couldn't get installer package name, cause: Context is null.");
            return null;
        }

        String installPackageName = ContextExtKt.getInstallerPackageName(context);

        if (installPackageName == null) {
            installPackageName = "";
        }

        packageInstall = installPackageName;
        return packageInstall;
    }

    @Override
    public int getLauncherIconId(@NonNull Context context) {
        // Returns 0, which is never a valid resource id, when the package cannot be found.
        PackageManager packageManager = context.getPackageManager();
        String packageNameLocal = context.getPackageName();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageNameLocal, PackageManager.GET_META_DATA);
            return info.icon;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            return 0;
        }
    }

    @Nullable
    @Override
    public String getPackageName() {
        // With no app context the call throws; the Throwable is logged and the field stays null,
        // so later calls retry.
        if (packageName == null) {
            try {
                packageName = MRGService.getAppContext().getPackageName();
            } catch (Throwable e) {
                MRGSLog.error("getPackageName", e);
            }
        }

        return packageName;
    }

    @NonNull
    public String getSessionId() {
        return ((AppInfo) AppInfoProvider.getAppInfo()).sessionId;
    }

    /**
     * Persisted total plus the running session. Example: stored 5000, session started at 1000, now
     * 1300, result 5300.
     */
    public int getTotalSessionTime() {
        int allSession = (int) MRGS.getUserDefaults(allSessionKey, 0);
        return allSession + (MRGS.timeUnix() - _currentSession);
    }

    @Override
    public void markAsUpdated(Date date) {
        // Converts milliseconds to seconds. A null date still marks the app as updated, with 0 as
        // the value.
        markedAsUpdated = true;
        registrationDate = date != null ? date.getTime() / 1000 : 0;
    }

    /**
     * Synchronized so that two concurrent calls cannot both see no record and both register.
     * Returns true only when no record existed. An existing record just gets a new login time, and
     * one that does not decode to a map is left untouched and still yields false.
     */
    public synchronized boolean registerApplication() {
        int time = MRGS.timeUnix();

        String appRegInfo = MRGS.getUserDefaults(serviceAppKey, null);
        if (appRegInfo != null) {
            MRGSMap appInfo = loadAppInfo(appRegInfo);
            if (appInfo != null) {
                appInfo.addObject(loginTimeKey, time);
                saveAppInfo(appInfo);
            }
            return false;
        } else {
            MRGSMap appInfo = new MRGSMap();
            appInfo.addObject(bundleIdentifierKey, getPackageName());
            appInfo.addObject(registerTimeKey, time);
            appInfo.addObject(loginTimeKey, time);

            saveAppInfo(appInfo);
            return true;
        }
    }

    public void setAppId(String id) {
        appId = id;
    }

    public void setAppSecret(String secret) {
        appSecret = secret;
    }

    /**
     * Without a consumer, the share outcome and any validation errors are not reported.
     */
    @Override
    public void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions) {
        share(context, shareOptions, null);
    }

    /**
     * Order matters: _currentSession is set before the gap is measured. Example: last endSession
     * at 1000; starting at 1200 gives 200 and keeps the session id, while starting at 1400 gives
     * 400 and creates a new one. A new day only resets the today counter, unlike dateChange, which
     * also adds to the all-time total.
     */
    public void startSession() {
        CoreDiagnostic core = SelfDiagnostics.core;
        core.onApplicationRunCalled();

        _currentSession = MRGS.timeUnix();

        int sessionDuration = _currentSession - _logoutTime;
        if (sessionDuration >= 300) {
            generateNewSessionId();
        }

        int currentDayKeyUserDefaults = MRGS.getUserDefaults(currentDayKey, 0);
        if (currentDayKeyUserDefaults != MRGS.day()) {
            MRGS.setUserDefaults(todaySessionKey, 0);
            MRGS.setUserDefaults(currentDayKey, MRGS.day());
        }

        core.onApplicationRunWithDeviceIdCalled();

        // Captured before the asynchronous device info collection. It is true only while no
        // registration record with a positive time exists, so it depends on whether
        // registerApplication has already run.
        boolean isFirstLaunch = getInstallTime() <= 0L;
        DeviceUtils.collectDeviceInfo(deviceInfo -> sendApplicationRun(isFirstLaunch, deviceInfo));
    }

    @Override
    public void share(@NonNull Context context,
                      @NonNull MRGSShareOptions shareOptions,
                      @Nullable BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer) {
        MRGSLog.function();

        // Each rejection below returns before the flag is set: -1 if a dialog is already running,
        // -2 if the options are empty, and -3 if files are attached but no FileProvider authority
        // is found. Each delivers NOT_SHARED with no data on the UI thread.
        Preconditions
                .checkNotNull(context, "Context cannot be null.");
        Preconditions
                .checkNotNull(shareOptions, "MRGSShareOptions cannot be null.");

        if (isShareDialogRunning) {
            MRGSLog.d("MRGSApplication#share failed, cause: Share dialog is running.");
            if (shareResultConsumer != null) {
                ShareResultImpl shareResult = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(-1, "Share dialog is running.");
                MRGSThreadUtil.runOnUiThread(() -> deliverShareResult(shareResultConsumer, shareResult, error));
            }
            return;
        }

        if (ShareUtils.isShareConfigEmpty(shareOptions)) {
            MRGSLog.d("MRGSApplication#share failed, cause: MRGSShareOptions doesn't have any data.");
            if (shareResultConsumer != null) {
                ShareResultImpl shareResult = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                MRGSError error = new MRGSError(
                        -2,
                        "MRGSShareOptions doesn't have any data."
                );
                MRGSThreadUtil.runOnUiThread(() -> deliverShareResultNoData(shareResultConsumer, shareResult, error));
            }
            return;
        }

        // A FileProvider authority is checked only when files are attached; text-only shares skip
        // this check.
        if (shareOptions.getFiles().size() > 0) {
            String fileProviderName = ShareUtils.getFileProviderAuthority(context);
            if (fileProviderName == null) {
                MRGSLog.d("MRGSApplication#share failed, cause: Couldn't find FileProvider.");
                if (shareResultConsumer != null) {
                    ShareResultImpl shareResult = new ShareResultImpl(MRGSShareResult.Status.NOT_SHARED, null);
                    MRGSError error = new MRGSError(
                            -3,
                            "Couldn't find FileProvider in manifest."
                    );
                    MRGSThreadUtil.runOnUiThread(() -> deliverShareResultNoProvider(shareResultConsumer, shareResult, error));
                }
                return;
            }
        }

        // Set before launching the activity, so that a second share call during the dialog is
        // rejected with code -1.
        isShareDialogRunning = true;

        ShareListener listener = new ShareListener(this, shareResultConsumer);

        // The same listener is stored in the receiver's static field and captured by the
        // ResultReceiver, so the result can come back through either path.
        MRGSShareBroadcastReceiver.shareResultListener = listener;

        // The main-looper handler makes onReceiveResult run on the main thread. RESULT_OK maps to
        // SHARED and any other code to NOT_SHARED, always with a null error.
        ResultReceiver resultReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) {
                MRGSShareResult.Status status = resultCode == Activity.RESULT_OK ?
                        MRGSShareResult.Status.SHARED :
                        MRGSShareResult.Status.NOT_SHARED;
                ShareResultImpl shareResult = new ShareResultImpl(status, null);

                listener.accept(shareResult, null);
            }
        };
        // The proxy activity receives the options and the ResultReceiver that reports the outcome
        // through the listener.
        MRGSShareActivityProxy.start(context, shareOptions, resultReceiver);
    }
}
