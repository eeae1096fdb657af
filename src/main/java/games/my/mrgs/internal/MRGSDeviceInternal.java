/*
 * Answers device-information queries for the SDK, most of them by reading Android system services,
 * Build constants or the application's display metrics on first use and caching the result in a
 * public field. A string that could not be read is usually stored as "" and a number as 0. Slower
 * lookups go to TaskRunner background work, namely total memory, the root check, geo-IP data,
 * vendor and advertising IDs, and OpenUDID. Some of these getters return their field at once, so
 * an early call can see null or false until the background work ends. getSendDictionary waits for
 * the OpenUDID, then gathers most of the other getters into one MRGSMap.
 */
package games.my.mrgs.internal;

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
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.play.core.assetpacks.z0;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSError;
import games.my.mrgs.MRGSGeoIpInfo;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.identifier.AdvertisingIdManager;
import games.my.mrgs.internal.identifier.OpenUdidManager;
import games.my.mrgs.internal.identifier.OpenUdidRetrieveTask;
import games.my.mrgs.internal.identifier.VendorIdManager;
import games.my.mrgs.internal.utils.DeviceIdentifierUtils;
import games.my.mrgs.utils.TaskRunner;
import games.my.mrgs.utils.optional.BiConsumer;
import games.my.mrgs.utils.optional.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

public final class MRGSDeviceInternal extends MRGSDevice {
    public String androidId = null;
    /**
     * null means the root check has not started yet. isRooted sets it to false before it starts
     * the background check, and that check may later set it to true. It is volatile so the
     * background thread's write can be seen by callers.
     */
    public volatile Boolean rooted = null;
    public String macAddressWiFi = null;
    public String macAddressWiFiMD5 = null;
    public String model = null;
    public String openUdid = null;
    /**
     * Holds the total memory in MB as a string once the background /proc/meminfo read finishes.
     * The pending flag stops a second read from being started while one is running.
     */
    public volatile String hwMemoryMax = null;
    public volatile boolean hwMemoryMaxPending = false;
    public String hwMemoryUse = null;
    /**
     * advertisingId is handed straight to the callback by retrieveGoogleAdvertisingId, but only
     * when advertisingIdReady is true.
     */
    public volatile String advertisingId;
    public volatile boolean advertisingIdReady;
    public DisplayMetrics displayMetrics = null;
    public String carrier = null;
    /**
     * A value of zero in these cached metrics means "not read yet", so each getter keeps reading
     * the display metrics for as long as its value stays zero.
     */
    public int applicationWidth = 0;
    public int applicationHeight = 0;
    public float screenScaleDensity = 0;
    public float screenDpiX = 0;
    public float screenDpiY = 0;

    /**
     * Returns true at the first directory that holds a file named "su" and stops checking there. A
     * "/" is added only when the entry lacks one, so "/system/bin" and "/system/bin/" both become
     * "/system/bin/su". An empty array gives false.
     */
    public static boolean hasSuBinary(String[] paths) {
        boolean result = false;
        for (String path : paths) {
            StringBuilder path2 = new StringBuilder(path);
            if(!path.endsWith("/"))
                path2.append("/");

            path2.append("su");

            File su = new File(path2.toString());
            if (su.exists()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Caches the application context's display metrics. If there is no context or the lookup
     * throws, it returns null and leaves the cache empty, so the next call tries again.
     */
    public DisplayMetrics getDisplayMetrics2() {
        if (displayMetrics == null) {
            try {
                Context context = MRGService.getAppContext();
                if (context != null) {
                    Context appContext = context.getApplicationContext();
                    if (appContext != null) {
                        displayMetrics = appContext.getResources().getDisplayMetrics();
                    }
                }
            } catch (Throwable e) {
                Log.e("MRGSDevice", "getDisplayMetrics exception " + e.getMessage(), e);
            }
        }
        return displayMetrics;
    }

    @Override
    public String getAdvertisingId() {
        MRGSLog.function();

        // Delegates to the AdvertisingIdManager singleton and does not read or write this object's
        // advertisingId fields.
        AdvertisingIdManager identifierManager = AdvertisingIdManager.getInstance();
        return identifierManager.getId();
    }

    @Override
    public String getAndroidId() {
        MRGSLog.function();

        // A null from Settings.Secure is stored as "", so the value is cached and never queried
        // again.
        if (androidId == null) {
            androidId = Settings.Secure.getString(MRGService.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId == null)
                androidId = "";
        }

        return androidId;
    }

    @Override
    public int getApplicationHeight() {
        MRGSLog.function();

        // If heightPixels is itself 0, the field stays 0 and the metrics are read again on every
        // call.
        if (applicationHeight == 0 && getDisplayMetrics2() != null)
            applicationHeight = getDisplayMetrics2().heightPixels;

        return applicationHeight;
    }

    @Override
    public int getApplicationWidth() {
        MRGSLog.function();

        if (applicationWidth == 0 && getDisplayMetrics2() != null)
            applicationWidth = getDisplayMetrics2().widthPixels;

        return applicationWidth;
    }

    @Override
    public String getBuildSerial() {
        MRGSLog.function();

        return Build.SERIAL;
    }

    @Override
    public String getCarrier() {
        MRGSLog.function();

        // A carrier name that is missing or fails to load is cached as "" and never retried.
        if (carrier == null) {
            try {
                Context context = MRGService.getAppContext();
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                carrier = tm.getSimOperatorName();
            } catch (Throwable e) {
                Log.e("MRGSDevice::getCarrier", "Throwable " + e.getMessage(), e);
            }

            if (carrier == null)
                carrier = "";
        }

        return carrier;
    }

    @Override
    public String getCountry() {
        MRGSLog.function();

        String country = "";

        // The network country code comes first, then the SIM country code if that is empty. The
        // default locale's country is used only when both are empty or the telephony lookup threw.
        try {
            Context context = MRGService.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getNetworkCountryIso();
                if (country == null || country.length() < 1) {
                    country = tm.getSimCountryIso();
                }
            }
        } catch (Throwable e) {
            Log.e("MRGSDevice::getCountry", "Throwable " + e.getMessage(), e);
        }

        if ((country == null || country.length() < 1) && Locale.getDefault() != null)
            country = Locale.getDefault().getCountry();

        // The result is upper-cased, so "us" comes back as "US". Nothing here is cached, so every
        // call queries again.
        return country != null ? country.toUpperCase() : "";
    }

    @Override
    public void getGeoIpInfo(BiConsumer<MRGSGeoIpInfo, MRGSError> callback) {
        MRGSLog.function();
        if (callback == null) {
            throw new NullPointerException("callback cannot be null");
        }

        GeoIpLoader loader = GeoIpLoader.instance;
        MRGSLog.function();
        // Geo-IP data that is already loaded is posted to the callback on the main thread without
        // locking.
        if (loader.geoIpInfo != null) {
            TaskRunner.runOnMainThread(new GeoIpResultRunnable(loader, callback));
        } else {
            // Registering the callback and checking the loading flag happen under the
            // pendingCallbacks lock. Any caller that arrives while a load is running joins that
            // load instead of starting another GeoIpLoadTask.
            synchronized (loader.pendingCallbacks) {
                loader.pendingCallbacks.add(callback);
                if (!loader.loading) {
                    loader.loading = true;
                    TaskRunner.runInBackground(new GeoIpLoadTask(loader));
                }
            }
        }
    }

    @Override
    public void getGoogleAccountAsync(Activity activity, MRGSGoogleAccountListener listener) {
        MRGSLog.function();

        // Below API 24 the listener gets null at once and no activity is started.
        if (Build.VERSION.SDK_INT < 24) {
            listener.onGoogleAccountReceived(null);
            return;
        }

        MRGServiceImpl service = (MRGServiceImpl) MRGService.getInstance();
        ActivityResultListener resultListener = new GoogleAccountResultListener(service, listener);
        // The listener is queued on the service before the activity starts, so it is in place when
        // the result comes back. It is not added again if the queue already reports it as present.
        synchronized (service.pendingQueue) {
            if (!service.pendingQueue.contains(resultListener)) {
                service.pendingQueue.add(resultListener);
            }
        }

        // Starts an activity for result with the intent built from the "com.google" string, using
        // the listener's REQUEST_CODE as the request code.
        activity.startActivityForResult(
            com.unity3d.services.ads.api.a.a(new String[]{ "com.google" }),
            GoogleAccountResultListener.REQUEST_CODE);
    }

    @Override
    public String getHwMemoryMax() {
        MRGSLog.function();

        // calc just once
        if (hwMemoryMax == null && !hwMemoryMaxPending) {
            // The pending flag is set before the task is submitted, so a call made while the read
            // is still running does not start a second read.
            hwMemoryMaxPending = true;

            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    RandomAccessFile reader = null;
                    long total = 0;
                    long temp = 0;

                    try {
                        // Reads the first four lines of /proc/meminfo and keeps the number after
                        // each colon, with "kB" removed. For example, "MemTotal: 3876543 kB" gives
                        // 3876543.
                        reader = new RandomAccessFile("/proc/meminfo", "r");

                        String param = "";
                        long values[] = new long[4];
                        for (int i = 0; i < 4; ++i) {
                            param = reader.readLine();
                            temp = Long.parseLong(param.split(":")[1].replace("kB", "").trim());
                            values[i] = temp;
                        }
                        // Converts kB to MB with integer division, so 3876543 / 1024 gives 3785.
                        // temp and rate are used only in the debug log line below.
                        total = values[0] / 1024;
                        temp = (values[1] + values[2] + values[3]) / 1024;
                        int rate = (int) (((total - temp) / (float)total) * 100);
                        MRGSLog.d("total " + total + " free " + temp + " rate " + rate);
                    }
                    catch (Exception e) {
                        Log.e("MRGService", e.getMessage(), e);
                    }
                    finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            }
                            catch (IOException e) {
                                Log.e("MRGService", e.getMessage(), e);
                            }
                        }

                        // This runs in the finally block, so a failed read still finishes. If the
                        // failure comes before total is set, total stays 0, hwMemoryMax becomes
                        // "0" and the read is never retried.
                        hwMemoryMax = (0 + total) + "";
                        hwMemoryMaxPending = false;
                    }
                }
            });
        }

        // The first call returns null because the value is filled in later by the background task.
        return hwMemoryMax;
    }

    @Override
    public String getHwMemoryUse() {
        MRGSLog.function();

        if (hwMemoryUse == null) {
            ActivityManager activityManager = (ActivityManager)MRGService.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);

            // get running processes
            List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
            // With no process list the value is cached as "0".
            if (procList != null)
            {
                int memory = 0;
                // sorted keys
                Map<Integer, String> pidMap = new TreeMap<>();

                // Only the first entry of the running-process list is looked up, keyed by its pid.
                ActivityManager.RunningAppProcessInfo pi = procList.get(0);
                pidMap.put(pi.pid, pi.processName);

                for (Iterator<Integer> iterator = pidMap.keySet().iterator(); iterator.hasNext();)
                {
                    int pid = iterator.next();
                    android.os.Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[] {pid});
                    if (memoryInfoArray != null)
                    {
                        for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfoArray)
                        {
                            // Keeps the last entry's total PSS, converted from kB to MB with
                            // integer division. For example, 153600 kB gives 150.
                            memory = pidMemoryInfo.getTotalPss() / 1024;
                        }
                    }
                }

                // The memory-in-use value is computed once and cached, so later calls return the
                // same figure.
                hwMemoryUse =  memory + "";
            }
            else
                hwMemoryUse = "0";
        }

        return hwMemoryUse;
    }

    @Override
    public String getLanguage() {
        MRGSLog.function();
        return Locale.getDefault().getLanguage();
    }

    @Override
    public String getMacAddressWiFi() {
        MRGSLog.function();

        // Any exception, such as a null WifiInfo or MAC address, returns "" without caching, so
        // the next call tries again.
        try {
            // calc just once
            if (macAddressWiFi == null) {
                WifiManager wifiManager;
                try {
                    Context context = MRGService.getAppContext();
                    wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                    return "";
                }

                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // The MAC address is upper-cased before it is cached.
                macAddressWiFi = wifiInfo.getMacAddress().toUpperCase();
            }
            return macAddressWiFi;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public String getMacAddressWiFiMD5() {
        MRGSLog.function();

        // calc just once
        if (macAddressWiFiMD5 == null) {
            // getMacAddressWiFi returns "" rather than null on failure, so the hash is computed
            // and cached even when the lookup fell back. Later calls do not retry it.
            String macAddress = getMacAddressWiFi();
            if (macAddress != null) {
                macAddressWiFiMD5 = EncryptionUtils.md5Hex(macAddress);
            }
        }

        return macAddressWiFiMD5;
    }

    @Override
    public String getModel() {
        MRGSLog.function();

        // Joins manufacturer and model with a single space and caches the result.
        if (model == null)
            model = Build.MANUFACTURER + " " + Build.MODEL;

        return model;
    }

    @Override
    public String getName() {
        MRGSLog.function();
        return getModel();
    }

    @Override
    public void getOpenUDID(final CallbackOpenUDID callback) {
        MRGSLog.function();

        Log.d("MRGSDevice", "getOpenUDID, called with callback = [" + callback + "]");
        // With a cached value, the callback runs on the caller's thread before the method returns.
        if (openUdid != null) {
            Log.d("MRGSDevice", "getOpenUDID, return cached result: " + openUdid);
            callback.result(openUdid);

            return;
        }

        Context context = MRGService.getAppContext();
        // Without a context the callback gets null and nothing is cached, so a later call tries
        // again.
        if (context == null) {
            Log.e("MRGSDevice", "Could getOpenUDID because context is null");
            callback.result(null);

            return;
        }

        OpenUdidManager openUdidManager = OpenUdidManager.getInstance();
        // Caches the id on this object before passing it on, so later calls take the cached branch
        // above.
        Consumer<String> resultConsumer = new Consumer<String>() {
            @Override
            public void accept(String param) {
                openUdid = param;
                callback.result(openUdid);
            }
        };
        // If the manager already holds an id, the callback runs on the caller's thread. Otherwise
        // the lookup runs on the manager's executor.
        if (openUdidManager.openUdid != null) {
            resultConsumer.accept(openUdidManager.openUdid);
        } else {
            // The caller's thread (main or not) is recorded here and handed to the task together
            // with the consumer.
            boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
            openUdidManager.executor.submit(
                    new OpenUdidRetrieveTask(openUdidManager, resultConsumer, isMainThread, context));
        }
    }

    @Override
    public String getPlatform() {
        MRGSLog.function();
        return "Android";
    }

    @Override
    public int getReachability() {
        MRGSLog.function();

        Context context = MRGService.getAppContext();
        // Without a context the method reports 0, the value it uses for no connection.
        if (null == context) {
            return 0;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWifi = false;
        boolean hasConnected = false;

        // From Lollipop on, every Network is queried. Older versions use getAllNetworkInfo and
        // skip a null array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Each connected network overwrites isWifi, so the result follows the type of the last
            // connected network in the loop.
            for (Network network : connectivityManager.getAllNetworks()) {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo != null && networkInfo.isConnected()) {
                    hasConnected = true;

                    int type = networkInfo.getType();

                    if (type == ConnectivityManager.TYPE_WIFI) {
                        isWifi = true;
                    }
                    else if (type == ConnectivityManager.TYPE_ETHERNET) {
                        isWifi = true;
                    }
                    else if (type == ConnectivityManager.TYPE_MOBILE) {
                        isWifi = true;
                    }
                    else {
                        isWifi = false;
                    }
                }
            }
        }
        else {
            NetworkInfo[] networkInfoArray = connectivityManager.getAllNetworkInfo();
            if (networkInfoArray != null) {
                for (NetworkInfo networkInfo : networkInfoArray) {
                    if (networkInfo.isConnected()) {
                        hasConnected = true;

                        int type = networkInfo.getType();

                        if (type == ConnectivityManager.TYPE_WIFI) {
                            isWifi = true;
                        }
                        else if (type == ConnectivityManager.TYPE_ETHERNET) {
                            isWifi = true;
                        }
                        else if (type == ConnectivityManager.TYPE_MOBILE) {
                            isWifi = true;
                        }
                        else {
                            isWifi = false;
                        }
                    }
                }
            }
        }

        // Returns 0 when no network is connected. Otherwise it returns 2 when isWifi was left true
        // and 1 when it was left false.
        int reachability = 0;
        if (hasConnected)
            reachability = isWifi ? 2 : 1;

        return reachability;
    }

    @Override
    public float getScreenDpiX() {
        MRGSLog.function();

        // Follows the same zero-means-unread caching as the width and height getters.
        if (screenDpiX == 0 && getDisplayMetrics2() != null)
            screenDpiX = getDisplayMetrics2().xdpi;

        return screenDpiX;
    }

    @Override
    public float getScreenDpiY() {
        MRGSLog.function();

        if (screenDpiY == 0 && getDisplayMetrics2() != null)
            screenDpiY = getDisplayMetrics2().ydpi;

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

        if (screenScaleDensity == 0 && getDisplayMetrics2() != null)
            screenScaleDensity = getDisplayMetrics2().scaledDensity;

        return screenScaleDensity;
    }

    @Override
    public int getScreenWidth() {
        MRGSLog.function();
        return getApplicationWidth();
    }

    @Override
    public void getSendDictionary(final Callback callback) {
        MRGSLog.function();

        // The map is built only after the OpenUDID has been resolved, so the callback runs on
        // whatever thread delivers the OpenUDID result.
        getOpenUDID(new CallbackOpenUDID() {
            @Override
            public void result(String openUDID) {
                MRGSMap result = new MRGSMap();
                result.addObject("openUDID", openUDID);
                MRGSLog.function();
                // "udid" comes from the manager's getOrCreateOpenUdid, separately from the
                // "openUDID" value the callback received.
                result.addObject("udid", OpenUdidManager.getInstance()
                                                        .getOrCreateOpenUdid(MRGService.getAppContext()));
                // The advertising and vendor identifiers are added only when DeviceIdentifierUtils
                // reports them as available.
                if (DeviceIdentifierUtils.hasAdvertisingId()) {
                    result.addObject("advertisingIdentifier", DeviceIdentifierUtils.getAdvertisingId());
                }
                if (DeviceIdentifierUtils.hasVendorId()) {
                    result.addObject("identifierForVendor", DeviceIdentifierUtils.getVendorId());
                }
                result.addObject("language", getLanguage());
                result.addObject("country", getCountry());
                result.addObject("systemVersion", getSystemVersion());
                result.addObject("name", getName());
                result.addObject("model", getModel());
                result.addObject("localizedModel", getModel());
                result.addObject("systemName", getSystemName());
                // memoryMax can be null on the first dictionary, because the memory read finishes
                // in the background.
                result.addObject("memoryMax", getHwMemoryMax());
                result.addObject("memoryUse", getHwMemoryUse());
                result.addObject("screenWidth", getScreenWidth());
                result.addObject("screenHeight", getScreenHeight());
                result.addObject("applicationWidth", getApplicationWidth());
                result.addObject("applicationHeight", getApplicationHeight());
                // screenScale is always the constant 1. The density value is sent separately as
                // scaleDensity.
                result.addObject("screenScale", 1);
                result.addObject("scaleDensity", getScreenScaleDensity());
                result.addObject("screenDpiX", getScreenDpiX());
                result.addObject("screenDpiY", getScreenDpiY());
                result.addObject("currentTime", EncryptionUtils.unixTimestamp());
                result.addObject("timeZone", getTimeZone());
                result.addObject("platform", getPlatform());
                result.addObject("reachability", getReachability());
                result.addObject("carrier", getCarrier());

                boolean testDevice;
                // If isTestDevice throws, the device is treated as not a test device. The key is
                // added only when the result is true.
                try {
                    testDevice = MRGService.getInstance().isTestDevice();
                } catch (Exception e) {
                    testDevice = false;
                }

                if (testDevice)
                    result.addObject("testDevice", 1);

                // The first call reports "0" because the root check it starts finishes later.
                result.addObject("jailbreak", isRooted() ? "1" : "0");

                callback.callback(result);
            }
        });
    }

    @Override
    public int getStatusBarHeight() {
        MRGSLog.function();

        // Treats the status bar as 25 density-independent pixels and rounds up. For example,
        // density 2.75 gives 68.75, which becomes 69. Without display metrics the method returns
        // 0.
        if(getDisplayMetrics2() != null)
            return (int)Math.ceil(25 * getDisplayMetrics2().density);
        return 0;
    }

    @Override
    public String getSystemName() {
        MRGSLog.function();
        return "Android";
    }

    @Override
    public String getSystemVersion() {
        MRGSLog.function();
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getTimeZone() {
        MRGSLog.function();

        // Turns the current offset from milliseconds into minutes, so UTC+5:30 gives 19800000 /
        // 1000 / 60 = 330.
        int offset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 60;
        int hours = Math.abs(offset / 60);
        // Division and remainder keep the sign, so they are made absolute before formatting. For
        // example, -210 gives hours 3 and mins 30, formatted as "-0330". Locale.ENGLISH keeps the
        // digits ASCII.
        int mins = Math.abs(offset % 60);

        return String.format(Locale.ENGLISH, "%s%02d%02d", offset < 0 ? "-" : "+", hours, mins);
    }

    @Override
    public void getVendorId(Context context, OnVendorIdCallback callback) {
        MRGSLog.function();

        VendorIdManager identifierManager = VendorIdManager.getInstance();
        String vendorId = identifierManager.getId();
        // If z0.r accepts the manager's current id, that id is posted to the callback on the main
        // thread. Otherwise a VendorIdTask fetches it in the background.
        if (z0.r(vendorId)) {
            Runnable forwardSuccess = new VendorIdSuccessRunnable(callback, vendorId);
            TaskRunner.runOnMainThread(forwardSuccess);
        } else {
            VendorIdTask retrieveTask = new VendorIdTask(identifierManager, context, callback);
            TaskRunner.runInBackground(retrieveTask);
        }
    }

    @Override
    public boolean hasVendorId() {
        MRGSLog.function();

        VendorIdManager identifierManager = VendorIdManager.getInstance();
        return identifierManager.isAvailable();
    }

    @Override
    public boolean isAdvertisingIdSet() {
        MRGSLog.function();

        AdvertisingIdManager identifierManager = AdvertisingIdManager.getInstance();
        return identifierManager.isAvailable();
    }

    @Override
    public boolean isRooted() {
        MRGSLog.function();

        if (rooted == null) {
            // Setting false first means any later call skips starting another check, and this call
            // returns false at once.
            rooted = false;

            TaskRunner.runInBackground(new Runnable() {
                @Override
                public void run() {
                    // Finding Superuser.apk is enough to count the device as rooted. Otherwise the
                    // method looks for an su binary.
                    if (new File("/system/app/Superuser.apk").exists()) {
                        rooted = true;
                    } else {
                        String path = System.getenv("PATH");

                        // look for an 'su' binary on PATH, then in common locations
                        if (path != null) {
                            // The fixed list of directories is checked only when PATH is set and
                            // none of its entries holds su.
                            if (hasSuBinary(path.split(":"))) {
                                rooted = true;
                            } else {
                                if (hasSuBinary(new String[] { "/sbin/", "/system/bin/", "/system/xbin/",
                                        "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
                                        "/system/bin/failsafe/", "/data/local/" })) {
                                    rooted = true;
                                }
                            }
                        }
                    }
                }
            });
        }

        return rooted;
    }

    @Override
    public void openApplicationDetailsSettings(Context context) {
        MRGSLog.function();

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK lets the activity start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The "package:" URI picks the settings page for this app's own package.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    /**
     * Retrieves the google advertising ID.
     *
     * @param callback The callback.
     */
    @Override
    public void retrieveGoogleAdvertisingId(final AdvertisingIdCallback callback) {
        MRGSLog.function();
        // When advertisingIdReady is set, the stored advertisingId is posted to the main thread.
        // Otherwise an AdvertisingIdTask runs in the background with this device and the callback.
        if (advertisingIdReady) {
            Runnable invokeCallback = new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(advertisingId);
                }
            };

            TaskRunner.runOnMainThread(invokeCallback);
        } else {
            AdvertisingIdTask advertisingIdTask = new AdvertisingIdTask(this, callback);
            TaskRunner.runInBackground(advertisingIdTask);
        }
    }

    @Override
    public void getAdvertisingId(Context context, AdvertisingIdCallback callback) {
        MRGSLog.function();

        AdvertisingIdManager identifierManager = AdvertisingIdManager.getInstance();
        String advertisingId = identifierManager.getId();
        // Works like getVendorId but with AdvertisingIdManager. An id accepted by z0.r goes
        // straight to the main thread, and otherwise an AdvertisingIdFetchTask runs in the
        // background.
        if (z0.r(advertisingId)) {
            Runnable forwardSuccess = new AdvertisingIdSuccessRunnable(callback, advertisingId);
            TaskRunner.runOnMainThread(forwardSuccess);
        } else {
            AdvertisingIdFetchTask retrieveTask = new AdvertisingIdFetchTask(identifierManager, context, callback);
            TaskRunner.runInBackground(retrieveTask);
        }
    }
}
