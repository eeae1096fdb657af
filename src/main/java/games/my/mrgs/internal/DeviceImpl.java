/*
 * Implements the SDK's device-information contract on Android. It reads identifiers, display
 * metrics, memory, network state, locale and root status from system services and files. Most
 * getters compute a value once and cache it in an instance field, so later calls return the first
 * result; numeric display values use zero as the "not yet read" marker and strings use null. Slow
 * work runs on background executors: root probing, /proc/meminfo parsing, advertising and vendor
 * ID lookups, and geo-IP loading. Callback results reach callers on the UI thread through the task
 * classes. getSendDictionary gathers nearly every getter into one MRGSMap once the OpenUDID is
 * known.
 */
package games.my.mrgs.internal;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.utils.DeviceUtils;
import games.my.mrgs.internal.utils.Preconditions;
import games.my.mrgs.internal.utils.ThreadUtils;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class DeviceImpl extends MRGSDevice {

    private static final String DEFAULT_SYSTEM_NAME = "Android";

    /**
     * Cached display values where zero means "not read yet", so a device that really reports zero
     * is re-queried on every call.
     */
    private int applicationWidth = 0;
    private int applicationHeight = 0;
    private float screenDpiX = 0.0f;
    private float screenDpiY = 0.0f;
    private float screenScaledDensity = 0.0f;

    /**
     * Filled the first time a context is available; every display getter reads through
     * getDisplayMetrics rather than touching this field directly.
     */
    private DisplayMetrics _displayMetrics = null;
    private String _androidId = null;
    /**
     * Three states: null means unchecked, otherwise the probe result. It is written by isRooted's
     * background probe and by checkRootedAndNotify from other threads, hence volatile.
     */
    private volatile Boolean isRooted = null;

    private String _macAddress = null;
    private String _macAddressMD5 = null;
    private String _carrier = null;
    private String _model = null;
    /**
     * Set only when OpenUDID retrieval completes inside getOpenUDID; getDeviceId returns null
     * until then.
     */
    private volatile String _openUDID = null;
    /**
     * Total RAM in MB as text once the background read ends; _memoryMaxRunning stops a second
     * caller from starting another read while one is in flight.
     */
    private volatile String _memoryMax = null;
    private volatile boolean _memoryMaxRunning = false;
    /**
     * Process memory in MB as text; cleared by updateHwMemoryUse to force a fresh reading.
     */
    private volatile String _memoryUse = null;

    /**
     * Filled by GoogleAdvertisingIdTask; the flag turns true only when the retrieved ID is
     * non-null, which lets retrieveGoogleAdvertisingId answer from cache.
     */
    volatile boolean hasGoogleAdvertisingId;
    volatile String googleAdvertisingId;

    /**
     * Can be null before the service holds a context; getDisplayMetrics, getHwMemoryUse and
     * getOpenUDID check for that case.
     */
    @Nullable
    final Context getContext() {
        return MRGService.getAppContext();
    }

    @NonNull
    private String getDeviceIdOrUUID() {
        MRGSLog.function();
        // Used for the "udid" entry of getSendDictionary.
        return OpenUDID.getInstance().generateDeviceIdDefault(getContext());
    }

    @Nullable
    private DisplayMetrics getDisplayMetrics() {
        // Returns null without caching when no context is available, so a later call can still
        // succeed; exceptions are logged and leave the cache empty.
        if (null == _displayMetrics) {
            try {
                Context context = getContext();
                if (null == context) {
                    return null;
                }

                Context appCtx = context.getApplicationContext();
                if (null == appCtx) {
                    return null;
                }

                _displayMetrics = appCtx.getResources().getDisplayMetrics();
            } catch (Throwable th) {
                Log.e("MRGSDevice",
                        "getDisplayMetrics exception " + th.getMessage(),
                        th);
            }
        }
        return _displayMetrics;
    }

    /**
     * Reports root when the Superuser APK exists, or when an su binary sits in any PATH directory
     * or in a fixed list of common locations. The fixed list is consulted only when PATH is set;
     * with PATH unset the result is false after the APK check.
     */
    private boolean hasRoot() {
        // Described ways does not covers all cases.
        // Actual we limited to superSU and binary.
        if (new File("/system/app/Superuser.apk").exists()) {
            return true;
        }

        String systemPath = System.getenv("PATH");
        if (systemPath != null) {
            String[] pathDirectories = systemPath.split(":");
            if (isSuExists(pathDirectories)) {
                return true;
            }
            return isSuExists(new String[] {
                    "/sbin/",
                    "/system/bin/",
                    "/system/xbin/",
                    "/data/local/xbin/",
                    "/data/local/bin/",
                    "/system/sd/xbin/",
                    "/system/bin/failsafe/",
                    "/data/local/"
            });
        }

        return false;
    }

    /**
     * Returns 0 when nothing is connected, 1 for a connected non-fast link, and 2 for Wi-Fi or
     * Ethernet. The loop overwrites on every connected network, so the last one in getAllNetworks
     * order decides: Wi-Fi followed by mobile gives 1.
     */
    private int isConnected(@NonNull Context context) {
        boolean connected = false;
        int connection_type = 0;
        boolean fastInternet = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network nw : cm.getAllNetworks()) {
            NetworkInfo network = cm.getNetworkInfo(nw);
            if (network != null && network.isConnected()) {
                connected = true;
                connection_type = network.getType();
                fastInternet = isFastInternet(connection_type);
            }
        }

        return (connected) ? (fastInternet ? 2 : 1) : 0;
    }

    private static boolean isFastInternet(int connection_type) {
        return connection_type == ConnectivityManager.TYPE_WIFI || connection_type == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * Builds each candidate by appending "su", adding a slash only when missing, so "/system/bin"
     * and "/system/bin/" both become "/system/bin/su". Returns on the first file that exists.
     */
    private static boolean isSuExists(String[] paths) {
        for (String selectedDirectories : paths) {
            StringBuilder sb = new StringBuilder();
            String finalPath = sb.append(selectedDirectories)
                    .append(selectedDirectories.endsWith("/") ? "" : "/")
                    .append("su")
                    .toString();
            if (new File(finalPath).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Synchronized on this instance, so concurrent callers probe at most once through this path.
     * The callback always receives the cached value and runs on the caller's thread while the lock
     * is held.
     */
    private void checkRootedAndNotify(Consumer callback) {
        synchronized (this) {
            if (null == isRooted) {
                isRooted = hasRoot();
                callback.accept(isRooted);
            }
            else {
                callback.accept(isRooted);
            }
        }
    }

    /**
     * Static entry that simply routes to the instance's checkRootedAndNotify.
     */
    public static void dispatchRootCheck(DeviceImpl self, Consumer callback) {
        self.checkRootedAndNotify(callback);
    }

    @Nullable
    @Override
    public String getAdvertisingId() {
        MRGSLog.function();
        // Returns whatever the wrapper's client currently holds, without starting a lookup; the
        // result may be null.
        return AdvertisingIdClientWrapper.getClient().getId();
    }

    @Override
    public String getAndroidId() {
        MRGSLog.function();
        // A null from Settings is stored as an empty string, so the lookup is not retried.
        if (null == _androidId) {
            _androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null == _androidId) {
                _androidId = "";
            }
        }
        return _androidId;
    }

    @Override
    public int getApplicationHeight() {
        MRGSLog.function();
        // Only the first non-zero height is cached; while it stays zero the metrics are read again
        // on each call.
        if (0 == applicationHeight && getDisplayMetrics() != null) {
            applicationHeight = getDisplayMetrics().heightPixels;
        }
        return applicationHeight;
    }

    @Override
    public int getApplicationWidth() {
        MRGSLog.function();
        if (0 == applicationWidth && getDisplayMetrics() != null) {
            applicationWidth = getDisplayMetrics().widthPixels;
        }
        return applicationWidth;
    }

    @NonNull
    @Override
    public String getBuildSerial() {
        MRGSLog.function();
        return Build.SERIAL;
    }

    @Override
    public String getCarrier() {
        MRGSLog.function();
        // Exceptions such as a missing telephony service are logged. Any null outcome is cached as
        // an empty string, so failures are not retried.
        if (null == _carrier) {
            try {
                TelephonyManager telephonyManager;
                telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
                _carrier = telephonyManager.getSimOperatorName();
            } catch (Throwable ex) {
                Log.e("MRGSDevice::getCarrier", "Throwable " + ex.getMessage(), ex);
            }

            if (null == _carrier) {
                _carrier = "";
            }
        }
        return _carrier;
    }

    @Override
    public String getCountry() {
        // Tries the network country ISO, then the SIM country ISO, then the default locale's
        // country, and upper-cases the result. Example: network "" and SIM "ru" give "RU"; not
        // cached, so each call re-reads.
        MRGSLog.function();
        String country = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                String networkCountryIso = telephonyManager.getNetworkCountryIso();
                country = (networkCountryIso == null || networkCountryIso.length() < 1)
                        ? telephonyManager.getSimCountryIso()
                        : networkCountryIso;
            }
        } catch (Throwable ex) {
            Log.e("MRGSDevice::getCountry", "Throwable " + ex.getMessage(), ex);
        }

        if (null == country || country.length() < 1) {
            if (Locale.getDefault() != null) {
                country = Locale.getDefault().getCountry();
            }
        }

        return country != null ? country.toUpperCase() : "";
    }

    @Nullable
    public String getDeviceId() {
        return _openUDID;
    }

    @Override
    public void getGeoIpInfo(@NonNull BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();
        Preconditions.checkNotNull(callback, "callback cannot be null");

        final GeoIpFetcher loader = GeoIpFetcher.INSTANCE;
        MRGSLog.function();
        // Deliver cached info right away, otherwise queue the callback and start a single load.
        if (loader.geoIpInfo != null) {
            MRGSThreadUtil.runOnUiThread(new CallbackRunnable(loader, callback));
        } else {
            // The lock makes adding the callback and testing fetchInProgress one step, so
            // concurrent first callers queue behind one load instead of each starting their own.
            synchronized (loader.pendingCallbacks) {
                loader.pendingCallbacks.add(callback);
                if (!loader.fetchInProgress) {
                    loader.fetchInProgress = true;
                    ThreadUtils.invokeInBackground(new GeoIpFetchRunnable(loader));
                }
            }
        }
    }

    @Override
    public void getGoogleAccountAsync(Activity activity, MRGSGoogleAccountListener callback) {
        MRGSLog.function();
        // Below API 24 (Android N) the listener gets null immediately and no chooser is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            callback.onGoogleAccountReceived(null);
            return;
        }

        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        ActivityResultListener listener = new GoogleAccountResultListener(service, callback);
        // Registered before the chooser starts, so the result the service forwards can reach it;
        // the listener unregisters itself when its request code arrives.
        service.registerResultListener(listener);

        // Limits the chooser to accounts of type "com.google".
        Intent intent = AccountManager.newChooseAccountIntent(
                null, null, new String[]{"com.google"},
                null, null, null, null);
        activity.startActivityForResult(intent, GoogleAccountResultListener.REQUEST_CODE);
    }

    @NonNull
    @Override
    public String getHwMemoryMax() {
        MRGSLog.function();
        // The first call only starts the read and returns null, as does any call while the read is
        // running; the value appears on a later call after the background thread stores it.
        if (_memoryMax == null && !_memoryMaxRunning) {
            _memoryMaxRunning = true;

            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    long totalMMem = 0;

                    RandomAccessFile reader = null;
                    try {
                        reader = new RandomAccessFile("/proc/meminfo", "r");
                        long[] mLongs = new long[4];
                        // Parses the first four lines of /proc/meminfo, each of the form "Name:
                        // 12345 kB": splitting on ':' and dropping "kB" leaves the number.
                        // Example: "MemTotal: 3906240 kB" gives 3906240, and 3906240 / 1024 = 3814
                        // MB.
                        for (int i = 0; i < mLongs.length; i++) {
                            String line = reader.readLine();
                            mLongs[i] = Long.parseLong(line.split(":")[1].replace("kB", "").trim());
                        }
                        totalMMem = mLongs[0] / 1024L;
                        // The sum of lines two to four and the percentage feed only the debug log;
                        // only the total is kept.
                        long availableMem = (mLongs[1] + mLongs[2] + mLongs[3]) / 1024L;
                        int percentUse = (int) ((float) ((float) (totalMMem - availableMem) / (float) totalMMem) * 100.0F);

                        MRGSLog.d("total " + totalMMem + " free " + availableMem + " rate " + percentUse);
                    } catch (Exception ex) {
                        Log.e("MRGService", ex.getMessage(), ex);
                    } finally {
                        try {
                            if (reader != null) {
                                reader.close();
                            }
                        } catch (IOException ex) {
                            Log.e("MRGService", ex.getMessage(), ex);
                        }

                        // Stored in finally, so a failed read still caches "0" and clears the
                        // running flag; once cached, the value is never re-read.
                        DeviceImpl.this._memoryMax = String.valueOf(totalMMem);
                        DeviceImpl.this._memoryMaxRunning = false;
                    }
                }
            });
        }

        return _memoryMax;
    }

    @Override
    public String getHwMemoryUse() {
        MRGSLog.function();
        if (_memoryUse == null) {
            // A null context also leads to a missing ActivityManager, which caches "0".
            ActivityManager activityManager = (ActivityManager) (getContext() != null ? getContext().getSystemService(Context.ACTIVITY_SERVICE) : null);
            if (activityManager == null) {
                _memoryUse = "0";
                return _memoryUse;
            }
            int availableMem = 0;
            // Total PSS comes in kB and is divided by 1024 for MB, e.g. 262144 kB becomes "256".
            // With a single pid requested, the loop keeps the value of the last entry returned.
            Debug.MemoryInfo[] arr = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (arr != null) {
                for (Debug.MemoryInfo mInfo : arr) {
                    availableMem = mInfo.getTotalPss() / 1024;
                }
            }

            _memoryUse = "" + availableMem;
        }
        return _memoryUse;
    }

    @NonNull
    @Override
    public String getLanguage() {
        MRGSLog.function();
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getMacAddressWiFi() {
        MRGSLog.function();

        try {
            // Any failure, including a null context, null connection info or null MAC, returns an
            // empty string without caching, so the next call tries again.
            if (_macAddress == null) {
                WifiManager wifiManager;
                try {
                    Context context = getContext().getApplicationContext();
                    wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                } catch (Exception ex) {
                    return "";
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                _macAddress = wifiInfo.getMacAddress().toUpperCase();
            }
            return _macAddress;
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    public String getMacAddressWiFiMD5() {
        MRGSLog.function();
        // Whatever getMacAddressWiFi returns, including its empty-string failure result, is hashed
        // once and cached.
        if (null == _macAddressMD5) {
            String macAddressWiFi = getMacAddressWiFi();
            if (null == macAddressWiFi) {
                return _macAddressMD5;
            }
            _macAddressMD5 = MRGS.md5(macAddressWiFi);
        }
        return _macAddressMD5;
    }

    @NonNull
    @Override
    public String getModel() {
        MRGSLog.function();
        if (null == _model) {
            // Manufacturer and model joined by a space; getName returns the same string.
            _model = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return _model;
    }

    @NonNull
    @Override
    public String getName() {
        MRGSLog.function();
        return getModel();
    }

    @Override
    public void getOpenUDID(final CallbackOpenUDID callback) {
        MRGSLog.function();

        Log.d("MRGSDevice", "getOpenUDID, called with callback = [" + callback + "]");

        // A cached ID is answered synchronously on the caller's thread. Otherwise the callback
        // fires whenever retrieveOpenUDID delivers, after the ID is cached so getDeviceId and
        // later calls see it.
        if (null != _openUDID) {
            Log.d("MRGSDevice", "getOpenUDID, return cached result: " + _openUDID);
            callback.result(_openUDID);
            return;
        }

        Context context = MRGService.getAppContext();
        if (context == null) {
            Log.e("MRGSDevice", ("Could getOpenUDID because context is null"));
            // Without a context the callback receives null and nothing is cached, so a later call
            // retries.
            callback.result(null);
            return;
        }
        OpenUDID.getInstance().retrieveOpenUDID(
                context,
                new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String openUDID) {
                        _openUDID = openUDID;
                        callback.result(openUDID);
                    }
                }
        );
    }

    @NonNull
    @Override
    public String getPlatform() {
        MRGSLog.function();
        return DEFAULT_SYSTEM_NAME;
    }

    @Override
    public int getReachability() {
        MRGSLog.function();
        Context context = getContext();
        if (null == context) {
            return 0;
        }
        return isConnected(context);
    }

    @Override
    public float getScreenDpiX() {
        MRGSLog.function();
        if (0 == screenDpiX && getDisplayMetrics() != null) {
            screenDpiX = getDisplayMetrics().xdpi;
        }
        return screenDpiX;
    }

    @Override
    public float getScreenDpiY() {
        MRGSLog.function();
        if (0 == screenDpiY && getDisplayMetrics() != null) {
            screenDpiY = getDisplayMetrics().ydpi;
        }
        return screenDpiY;
    }

    @Override
    public int getScreenHeight() {
        MRGSLog.function();
        return getApplicationHeight();
    }

    @Override
    public float getScreenScaleDensity() {
        MRGSLog.function();
        if (0 == screenScaledDensity && getDisplayMetrics() != null) {
            screenScaledDensity = getDisplayMetrics().scaledDensity;
        }
        return screenScaledDensity;
    }

    @Override
    public int getScreenWidth() {
        MRGSLog.function();
        return getApplicationWidth();
    }

    @Override
    public void getSendDictionary(@NonNull final Callback callback) {
        MRGSLog.function();
        // The map is built inside the OpenUDID callback, so it runs on that callback's thread and
        // only after the ID is known, which may be null when there is no context.
        getOpenUDID(new CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                final MRGSMap parameters = new MRGSMap();
                parameters.addObject("openUDID", openUDID);
                parameters.addObject("udid", getDeviceIdOrUUID());
                if (DeviceUtils.hasAdvertisingId()) {
                    parameters.addObject("advertisingIdentifier", DeviceUtils.getAdvertisingId());
                }
                if (DeviceUtils.hasVendorId()) {
                    parameters.addObject("identifierForVendor", DeviceUtils.getVendorId());
                }
                parameters.addObject("language", getLanguage());
                parameters.addObject("country", getCountry());
                parameters.addObject("systemVersion", getSystemVersion());
                parameters.addObject("name", getName());
                parameters.addObject("model", getModel());
                parameters.addObject("localizedModel", getModel());
                parameters.addObject("systemName", getSystemName());
                // Can be null on the first build, because getHwMemoryMax only starts its
                // background read on that call.
                parameters.addObject("memoryMax", getHwMemoryMax());
                parameters.addObject("memoryUse", getHwMemoryUse());
                parameters.addObject("screenWidth", getScreenWidth());
                parameters.addObject("screenHeight", getScreenHeight());
                parameters.addObject("applicationWidth", getApplicationWidth());
                parameters.addObject("applicationHeight", getApplicationHeight());
                parameters.addObject("screenScale", 1);
                parameters.addObject("scaleDensity", getScreenScaleDensity());
                parameters.addObject("screenDpiX", getScreenDpiX());
                parameters.addObject("screenDpiY", getScreenDpiY());
                parameters.addObject("currentTime", MRGS.timeUnix());
                parameters.addObject("timeZone", getTimeZone());
                parameters.addObject("platform", getPlatform());
                parameters.addObject("reachability", getReachability());
                parameters.addObject("carrier", getCarrier());
                parameters.addObject("bootTime", DeviceUtils.getBootTime());

                if (DeviceUtils.isTestDevice()) {
                    parameters.addObject("testDevice", 1);
                }

                // Can report false while isRooted's background probe started by this same call is
                // still running.
                parameters.addObject("jailbreak", isRooted() ? "1" : "0");
                callback.callback(parameters);
            }
        });
    }

    @Override
    public int getStatusBarHeight() {
        MRGSLog.function();
        if (getDisplayMetrics() != null) {
            // The status bar is taken as 25 density-independent pixels, rounded up: density 2.0
            // gives 50, and density 2.625 gives ceil(65.625) = 66.
            return (int) Math.ceil(25.f * getDisplayMetrics().density);
        }
        // device 160dpi - (160/160) * 25
        // device 320dpi - (320/160) * 25
        // device 480dpi - (480/160) * 25 ...
        return 0;
    }

    @NonNull
    @Override
    public String getSystemName() {
        MRGSLog.function();
        return DEFAULT_SYSTEM_NAME;
    }

    @NonNull
    @Override
    public String getSystemVersion() {
        MRGSLog.function();
        return Build.VERSION.RELEASE;
    }

    @NonNull
    @Override
    public String getTimeZone() {
        MRGSLog.function();
        TimeZone tzDefault = TimeZone.getDefault();
        // Formats the current UTC offset as sign, hours, minutes. Example: +3h = 10800000 ms gives
        // 180 minutes and "+0300"; -330 minutes gives q/60 = 5, |-330 % 60| = 30 and "-0530".
        int offset = tzDefault.getOffset((new Date()).getTime());
        int offsetSec = offset / 1000;
        int offsetMinutes = offsetSec / 60;
        String s = ((offsetMinutes < 0) ? "-" : "+");
        int q = Math.abs(offsetMinutes);
        int m = Math.abs(offsetMinutes % 60);
        return String.format(Locale.ENGLISH, "%s%02d%02d", s, q / 60, m);
    }

    @Override
    public void getVendorId(@NonNull Context context, @NonNull OnVendorIdCallback callback) {
        MRGSLog.function();

        // A cached non-empty ID is delivered on the UI thread without a lookup. Otherwise
        // VendorIdTask queries the client in the background and reports back on the UI thread.
        IdClient vendorClient = VendorIdClientWrapper.getClient();
        String vendorID = vendorClient.getId();

        if (MRGSStringUtils.isNotEmpty(vendorID)) {
            MRGSThreadUtil.invokeInUiThread(new VendorIdSuccessRunnable(callback, vendorID));
            return;
        }

        ThreadUtils.invokeInBackground(new VendorIdTask(vendorClient, context, callback));
    }

    @Override
    public boolean hasVendorId() {
        MRGSLog.function();
        return VendorIdClientWrapper.getClient().hasId();
    }

    @Override
    public boolean isAdvertisingIdSet() {
        MRGSLog.function();
        return AdvertisingIdClientWrapper.getClient().hasId();
    }

    @Override
    public boolean isRooted() {
        MRGSLog.function();
        // The first call sets the flag to false and returns false at once; the background probe
        // may later flip it to true, so only later calls see root. Since the flag is no longer
        // null, checkRootedAndNotify and isRootedAsync reuse it instead of probing.
        if (null == isRooted) {
            isRooted = Boolean.FALSE;
            ThreadUtils.invokeInBackground(new Runnable() {
                @Override
                public void run() {
                    if (new File("/system/app/Superuser.apk").exists()) {
                        DeviceImpl.this.isRooted = Boolean.TRUE;
                        return;
                    }

                    String systemPath = System.getenv("PATH");
                    if (systemPath != null) {
                        String[] pathDirectories = systemPath.split(":");
                        if (isSuExists(pathDirectories)) {
                            DeviceImpl.this.isRooted = Boolean.TRUE;
                            return;
                        }

                        if (isSuExists(new String[] {
                                "/sbin/",
                                "/system/bin/",
                                "/system/xbin/",
                                "/data/local/xbin/",
                                "/data/local/bin/",
                                "/system/sd/xbin/",
                                "/system/bin/failsafe/",
                                "/data/local/"
                        })) {
                            DeviceImpl.this.isRooted = Boolean.TRUE;
                        }
                    }
                }
            });
        }
        return isRooted;
    }

    @Override
    public void isRootedAsync(@NonNull Consumer<Boolean> callback) {
        MRGSLog.function();
        // A known answer is delivered synchronously on the caller's thread; otherwise both the
        // probe and the callback run on a background thread.
        if (isRooted != null) {
            callback.accept(isRooted);
            return;
        }
        ThreadUtils.invokeInBackground(() -> checkRootedAndNotify(callback));
    }

    @Override
    public void openApplicationDetailsSettings(@NonNull Context context) {
        MRGSLog.function();
        final Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Required because the given context need not be an Activity, and starting an activity
        // from a non-Activity context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    @AnyThread
    @Override
    public void retrieveGoogleAdvertisingId(@NonNull AdvertisingIdCallback callback) {
        MRGSLog.function();
        // A cached ID is posted to the UI thread. Otherwise GoogleAdvertisingIdTask fetches it and
        // fills this instance's cache fields.
        if (hasGoogleAdvertisingId) {
            MRGSThreadUtil.invokeInUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(googleAdvertisingId);
                }
            });
            return;
        }

        ThreadUtils.invokeInBackground(new GoogleAdvertisingIdTask(this, callback));
    }

    public void updateHwMemoryUse() {
        // Clearing first makes the background getHwMemoryUse call take a new reading and cache it
        // for later callers.
        _memoryUse = null; // clean cache
        MRGSThreadUtil.invokeInBackground(() -> getHwMemoryUse());
    }

    @Override
    public void getAdvertisingId(@NonNull Context context, @NonNull AdvertisingIdCallback callback) {
        MRGSLog.function();

        // Same flow as getVendorId; AdvertisingIdTask turns an empty lookup result into an empty
        // string before onSuccess.
        IdClient advertisingClient = AdvertisingIdClientWrapper.getClient();
        String advertisingID = advertisingClient.getId();

        if (MRGSStringUtils.isNotEmpty(advertisingID)) {
            MRGSThreadUtil.invokeInUiThread(new AdvertisingIdSuccessRunnable(callback, advertisingID));
            return;
        }

        ThreadUtils.invokeInBackground(new AdvertisingIdTask(advertisingClient, context, callback));
    }

}
