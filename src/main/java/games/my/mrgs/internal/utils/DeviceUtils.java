/*
 * Gathers device identifiers and device facts for the rest of the library from platform services,
 * the advertising and vendor id clients, and the device singleton. collectDeviceInfo first waits
 * for the OpenUDID callback, then moves to a background thread where buildDeviceInfo fills one map
 * and merges in collectAdvertisingIds, so the callback gets everything in a single map. Service
 * probes and the user agent are cached in static fields guarded by the class lock, so repeated
 * calls skip the platform lookups. Lookups that may throw are caught and turned into null, false,
 * zero or an empty string, so callers see a missing value rather than an exception.
 */
package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.huawei.hms.api.HuaweiApiAvailability;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;
import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.identifier.AdvertisingIdClientWrapper;
import games.my.mrgs.internal.identifier.IdClient;
import games.my.mrgs.internal.identifier.OpenUDID;
import games.my.mrgs.internal.identifier.VendorIdClientWrapper;
import games.my.mrgs.internal.identifier.advertising.AmazonAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.GoogleAdvertisingIdClient;
import games.my.mrgs.internal.identifier.advertising.HuaweiAdvertisingIdClient;
import games.my.mrgs.internal.identifier.vendor.GoogleVendorIdClient;
import games.my.mrgs.internal.identifier.vendor.HuaweiVendorIdClient;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.MRGSThreadUtil;
import games.my.mrgs.utils.optional.Consumer;
import games.my.mrgs.utils.optional.Optional;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DeviceUtils {

    /**
     * Caps how many lookups getUserAgent makes; once three lookups have left the cache empty, it
     * returns empty without asking again.
     */
    private static final int USER_AGENT_MAX_ATTEMPTS = 3;

    /**
     * Anonymization mode. When enabled, the Android ID is not queried and not returned.
     */
    public static boolean isAnonymizationEnabled = false;


    private DeviceUtils() {
        // empty
    }

    /**
     * Builds a flat map of flags and ids: deviceHasGms and deviceHasHms are always present, while
     * each id key is added only when its client reports availability and returns non-null info.
     * For example, on a device with Google services and no Huawei services, the map holds
     * deviceHasGms=true and deviceHasHms=false, plus gaid, gaidLatStatus and appSetId when those
     * lookups succeed. Amazon ids are checked whatever either flag says. Every lookup blocks, so
     * this must run off the main thread.
     */
    @WorkerThread
    @NonNull
    public static Map<String, Object> collectAdvertisingIds() {
        final Map<String, Object> advertisingIdentifiers = new HashMap<>();

        final boolean deviceHasGms = hasGoogleServices();
        advertisingIdentifiers.put("deviceHasGms", deviceHasGms);
        // Google clients are queried only when Play services report SUCCESS; otherwise neither the
        // gaid nor the appSetId key appears.
        if (deviceHasGms) {
            if (isGaidAvailable()) {
                final IdClient.Info gaidInfo = getGaidInfo();
                if (gaidInfo != null) {
                    advertisingIdentifiers.put("gaid", gaidInfo.getId());
                    advertisingIdentifiers.put("gaidLatStatus", gaidInfo.isLimitAdTrackingEnabled());
                }
            }
            if (isAsidAvailable()) {
                IdClient.Info asidInfo = getAsidInfo();
                if (asidInfo != null) {
                    advertisingIdentifiers.put("appSetId", asidInfo.getId());
                }
            }
        }

        final boolean deviceHasHms = hasHuaweiServices();
        advertisingIdentifiers.put("deviceHasHms", deviceHasHms);
        // Same gating as the Google branch: oaid and odid are looked up only when the Huawei
        // availability probe succeeded.
        if (deviceHasHms) {
            if (isOaidAvailable()) {
                final IdClient.Info oaidInfo = getOaidInfo();
                if (oaidInfo != null) {
                    advertisingIdentifiers.put("oaid", oaidInfo.getId());
                    advertisingIdentifiers.put("oaidLatStatus", oaidInfo.isLimitAdTrackingEnabled());
                }
            }
            if (isOdidAvailable()) {
                final IdClient.Info odidInfo = getOdidInfo();
                if (odidInfo != null) {
                    advertisingIdentifiers.put("odid", odidInfo.getId());
                }
            }
        }

        if (isAfidAvailable()) {
            final IdClient.Info afidInfo = getAfidInfo();
            if (afidInfo != null) {
                advertisingIdentifiers.put("amazonAdvertisingId", afidInfo.getId());
                advertisingIdentifiers.put("amazonLatStatus", afidInfo.isLimitAdTrackingEnabled());
            }
        }

        return advertisingIdentifiers;
    }

    /**
     * Returns at once and delivers the map later. The OpenUDID is fetched first because
     * buildDeviceInfo stores it as the openUDID entry. The work is then handed to
     * MRGSThreadUtil.invokeInBackground because buildDeviceInfo makes blocking id lookups, so the
     * callback runs on that background thread rather than the caller's.
     */
    public static void collectDeviceInfo(@NonNull Consumer<Map<String, Object>> callback) {
        Preconditions.checkNotNull(callback, "Callback cannot be null");

        final MRGSDevice mrgsDevice = MRGSDevice.getInstance();
        mrgsDevice.getOpenUDID(value -> {
            MRGSThreadUtil.invokeInBackground(() -> {
                buildDeviceInfo(mrgsDevice, callback, value);
            });
        });
    }

    /**
     * Substitutes the empty string for an absent user agent, so the callback receives text rather
     * than an empty Optional.
     */
    private static void acceptUserAgent(@NonNull final Consumer<String> callback, final Optional<String> userAgent) {
        callback.accept(userAgent.orElse(""));
    }

    /**
     * Assembles the whole map in one pass on a worker thread. jailbreak is stored as the string
     * "1" or "0". testDevice appears only when true. advertisingIdentifier and identifierForVendor
     * appear only when the wrapped id is non-null and not listed in IdClient.INVALID_IDS.
     */
    @WorkerThread
    private static void buildDeviceInfo(MRGSDevice mrgsDevice, Consumer<Map<String, Object>> callback, String openUdidAndroid) {
        final Map<String, Object> deviceInfo = new HashMap<>();

        deviceInfo.put("openUDID", openUdidAndroid);
        deviceInfo.put("currentTime", MRGS.timeUnix());
        // Always 1, whatever the device density; the density itself goes under scaleDensity.
        deviceInfo.put("screenScale", 1);
        deviceInfo.put("udid", getDeviceIdOrUUID());
        deviceInfo.put("language", mrgsDevice.getLanguage());
        deviceInfo.put("country", mrgsDevice.getCountry());
        deviceInfo.put("systemVersion", mrgsDevice.getSystemVersion());
        deviceInfo.put("name", mrgsDevice.getName());
        deviceInfo.put("model", mrgsDevice.getModel());
        // Filled with the same value as model; no localized name is looked up.
        deviceInfo.put("localizedModel", mrgsDevice.getModel());
        deviceInfo.put("systemName", mrgsDevice.getSystemName());
        deviceInfo.put("memoryMax", mrgsDevice.getHwMemoryMax());
        deviceInfo.put("memoryUse", mrgsDevice.getHwMemoryUse());
        deviceInfo.put("screenWidth", mrgsDevice.getScreenWidth());
        deviceInfo.put("screenHeight", mrgsDevice.getScreenHeight());
        deviceInfo.put("applicationWidth", mrgsDevice.getApplicationWidth());
        deviceInfo.put("applicationHeight", mrgsDevice.getApplicationHeight());
        deviceInfo.put("scaleDensity", mrgsDevice.getScreenScaleDensity());
        deviceInfo.put("screenDpiX", mrgsDevice.getScreenDpiX());
        deviceInfo.put("screenDpiY", mrgsDevice.getScreenDpiY());
        deviceInfo.put("timeZone", mrgsDevice.getTimeZone());
        deviceInfo.put("platform", mrgsDevice.getPlatform());
        deviceInfo.put("reachability", mrgsDevice.getReachability());
        deviceInfo.put("carrier", mrgsDevice.getCarrier());
        deviceInfo.put("jailbreak", mrgsDevice.isRooted() ? "1" : "0");
        if (hasAdvertisingId()) {
            deviceInfo.put("advertisingIdentifier", getAdvertisingId());
        }
        if (hasVendorId()) {
            deviceInfo.put("identifierForVendor", getVendorId());
        }
        if (isTestDevice()) {
            deviceInfo.put("testDevice", 1);
        }
        deviceInfo.put("bootTime", getBootTime());

        // Merged last; none of its keys match the ones set above, so it only adds entries.
        deviceInfo.putAll(collectAdvertisingIds());

        callback.accept(deviceInfo);
    }

    /**
     * Returns the wrapper's id only when it is non-null and not in IdClient.INVALID_IDS, so a
     * listed placeholder comes back as null. hasAdvertisingId applies the same test to a fresh
     * getId call.
     */
    @SuppressWarnings("ConstantConditions")
    @Nullable
    public static String getAdvertisingId() {
        final String advertisingId = AdvertisingIdClientWrapper.getClient().getId();
        if (advertisingId == null || IdClient.INVALID_IDS.contains(advertisingId)) {
            return null;
        }

        return advertisingId;
    }

    /**
     * Catches Throwable rather than Exception, so even Errors raised by the Amazon client are
     * logged and turned into null. The other get*Info methods follow the same rule.
     */
    @Nullable
    @WorkerThread
    public static IdClient.Info getAfidInfo() {
        try {
            final Context context = MRGService.getAppContext();
            return AmazonAdvertisingIdClient.INSTANCE.getInfo(context);
        } catch (Throwable th) {
            MRGSLog.error("getAfidInfo", th);
            return null;
        }
    }

    /**
     * Returns null without touching the device when anonymization is on, and also when the device
     * lookup throws.
     */
    @Nullable
    public static String getAndroidId() {
        String androidId = null;

        try {
            if (!isAnonymizationEnabled) {
                androidId = MRGSDevice.getInstance().getAndroidId();
            }
        } catch (Exception ignored) {
        }

        return androidId;
    }

    /**
     * Casts the service to MRGServiceImpl; a failed cast or any other exception yields null.
     */
    @Nullable
    public static String getAppsFlyerId() {
        try {
            return ((MRGServiceImpl) MRGService.getInstance()).getAppsFlyerId();
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * The app set id comes from the Google vendor id client; a logged failure returns null, which
     * collectAdvertisingIds treats as no appSetId.
     */
    @WorkerThread
    public static IdClient.Info getAsidInfo() {
        try {
            final Context context = MRGService.getAppContext();
            return GoogleVendorIdClient.getClient().getInfo(context);
        } catch (Throwable th) {
            MRGSLog.error("getAsidInfo", th);
            return null;
        }
    }

    /**
     * Wall-clock time minus time since boot gives the boot moment in epoch milliseconds. Example:
     * now = 1,000,000 ms and 250,000 ms since boot give 750,000. Because elapsedRealtime ignores
     * wall-clock changes, setting the clock after boot shifts the result by the same amount.
     */
    public static long getBootTime() {
        final long currentTime = System.currentTimeMillis();
        final long elapsedTime = SystemClock.elapsedRealtime();

        return currentTime - elapsedTime;
    }

    /**
     * Starts the OpenUDID request from a background thread and forwards the value unchanged to
     * callback, on whichever thread getOpenUDID calls back.
     */
    public static void getDeviceIdAsync(@NonNull final Consumer<String> callback) {
        MRGSThreadUtil.invokeInBackground(() -> {
            MRGSDevice
                .getInstance()
                .getOpenUDID(callback::accept);
        });
    }

    /**
     * Returns the cached device id at once when it is non-empty. Otherwise it queues a task on the
     * serial executor that requests the OpenUDID and polls until the callback delivers it, waiting
     * at most 15 seconds. On timeout, interruption or task failure, it returns whatever
     * device.getDeviceId() holds at that moment, which may still be null or empty.
     */
    @WorkerThread
    @Nullable
    public static String getDeviceIdBlocking() {
        final DeviceImpl device = (DeviceImpl) MRGSDevice.getInstance();
        final String deviceId = device.getDeviceId();

        if (MRGSStringUtils.isNotEmpty(deviceId)) {
            return deviceId;
        }

        // Requests the OpenUDID once and polls until the callback has delivered it
        final FutureTask<String> task = new FutureTask<>(new Callable<String>() {
            // Volatile because the OpenUDID callback may write result and done from another thread
            // while call() reads them in its loop. result is written before done, so seeing
            // done=true also means result is visible.
            private volatile boolean started = false;
            private volatile boolean done = false;
            private volatile String result;

            @Override
            public String call() throws Exception {
                if (!started) {
                    started = true;
                    MRGSDevice.getInstance().getOpenUDID(value -> {
                        result = value;
                        done = true;
                    });
                }

                // Sleeps in 100 ms steps until the callback sets done; an interrupt ends the sleep
                // with InterruptedException, which get reports as an ExecutionException.
                while (!done) {
                    Thread.sleep(100L);
                }

                return result;
            }
        });

        try {
            ThreadUtils.getSerialExecutor().execute(task);
            // get gives up after 15 seconds but does not cancel the task; timing out only ends
            // this wait.
            return task.get(15L, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            MRGSLog.vp("DeviceUtils#getDeviceIdBlocking exception: " + e);
            return device.getDeviceId();
        }
    }

    /**
     * Falls back to the empty string when generation throws, so buildDeviceInfo's udid entry is
     * still written in that case.
     */
    @NonNull
    private static String getDeviceIdOrUUID() {
        try {
            final Context context = MRGService.getAppContext();
            return OpenUDID.getInstance().generateDeviceIdDefault(context);
        } catch (Throwable th) {
            MRGSLog.warning("Couldn't generate DeviceIdOrUUID");
        }
        return "";
    }

    @WorkerThread
    @Nullable
    public static IdClient.Info getGaidInfo() {
        try {
            final Context context = MRGService.getAppContext();
            return GoogleAdvertisingIdClient.getClient().getInfo(context);
        } catch (Throwable th) {
            MRGSLog.error("getGaidInfo failed", th);
            return null;
        }
    }

    @WorkerThread
    public static IdClient.Info getOaidInfo() {
        try {
            final Context context = MRGService.getAppContext();
            return HuaweiAdvertisingIdClient.getClient().getInfo(context);
        } catch (Throwable th) {
            MRGSLog.error("getOaidInfo", th);
            return null;
        }
    }

    @WorkerThread
    public static IdClient.Info getOdidInfo() {
        try {
            final Context context = MRGService.getAppContext();
            return HuaweiVendorIdClient.getClient().getInfo(context);
        } catch (Throwable th) {
            MRGSLog.error("etOdidInfo", th);
            return null;
        }
    }

    /**
     * Reads targetSdkVersion from this app's own package info; returns 0 when the package manager
     * cannot find the package.
     */
    public static int getTargetVersion(@NonNull Context context) {
        try {
            ApplicationInfo applicationInfo = context
                .getPackageManager()
                .getApplicationInfo(context.getPackageName(), 0);

            return applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException exception) {
            MRGSLog.vp("DeviceUtils#getTargetVerion exception: " + exception);
        }

        return 0;
    }

    /**
     * Incremented once per lookup under the class lock, including lookups that leave the cache
     * empty.
     */
    private static int userAgentAttempts = 0;

    /**
     * Stays empty until a lookup yields a non-null value; from then on every call returns that
     * same Optional.
     */
    private static Optional<String> userAgent = Optional.empty();

    /**
     * Double-checked lookup: the outer test skips the lock once a value is cached, the attempts
     * are spent, or context is null. The inner test stops a second thread from repeating a lookup
     * that finished while it waited. When WebSettings throws, the http.agent system property is
     * used instead. Example: two lookups that return null leave the counter at 2 and the cache
     * empty; a third that succeeds is cached.
     */
    @NonNull
    public static Optional<String> getUserAgent(Context context) {
        if (!userAgent.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS && context != null) {
            synchronized (DeviceUtils.class) {
                if (!userAgent.isPresent() && userAgentAttempts < USER_AGENT_MAX_ATTEMPTS) {
                    ++userAgentAttempts;

                    try {
                        userAgent = Optional.ofNullable(WebSettings.getDefaultUserAgent(context));
                    } catch (Throwable th) {
                        MRGSLog.vp("DeviceUtils#getUserAgent exception: " + th);
                        userAgent = Optional.ofNullable(System.getProperty("http.agent"));
                    }
                }
            }
        }

        return userAgent;
    }

    /**
     * Computes the user agent on a background thread and passes it to acceptUserAgent, which hands
     * callback the empty string when no value exists.
     */
    public static void getUserAgentAsync(@NonNull Context context, @NonNull final Consumer<String> callback) {
        MRGSThreadUtil.invokeInBackground(
            () -> getUserAgent(context),
            userAgent -> acceptUserAgent(callback, userAgent)
        );
    }

    /**
     * Same filter as getAdvertisingId, applied to the vendor id wrapper.
     */
    @Nullable
    public static String getVendorId() {
        final String vendorId = VendorIdClientWrapper.getClient().getId();
        if (vendorId == null || IdClient.INVALID_IDS.contains(vendorId)) {
            return null;
        }
        return vendorId;
    }

    public static boolean hasAdvertisingId() {
        final String advertisingId = AdvertisingIdClientWrapper.getClient().getId();
        return advertisingId != null && !IdClient.INVALID_IDS.contains(advertisingId);
    }

    /**
     * True only when getAndroidId returns non-empty text, so it is always false while
     * anonymization is on.
     */
    public static boolean hasAndroidId() {
        return MRGSStringUtils.isNotEmpty(getAndroidId());
    }

    public static boolean hasAppsFlyerId() {
        return MRGSStringUtils.isNotEmpty(getAppsFlyerId());
    }

    /**
     * Null means not yet checked. The first outcome, including false after an exception, is then
     * kept for the rest of the process.
     */
    private static volatile Boolean hasGoogleServices = null;

    /**
     * Lazy probe under the class lock. The field is volatile so that threads which skip the lock
     * see the finished value.
     */
    @SuppressWarnings("unused")
    public static boolean hasGoogleServices() {
        if (hasGoogleServices == null) {
            synchronized (DeviceUtils.class) {
                if (hasGoogleServices == null) {
                    try {
                        final Context context = MRGService.getAppContext();
                        hasGoogleServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
                    } catch (Throwable th) {
                        hasGoogleServices = false;
                        MRGSLog.warning("Couldn't check Google services on this device, cause: " + th);
                    }
                }
            }
        }

        return hasGoogleServices;
    }

    /**
     * Same null-means-unchecked cache as hasGoogleServices, for the Huawei probe.
     */
    private static volatile Boolean hasHuaweiServices = null;

    @SuppressWarnings("unused")
    public static boolean hasHuaweiServices() {
        if (hasHuaweiServices == null) {
            synchronized (DeviceUtils.class) {
                if (hasHuaweiServices == null) {
                    try {
                        final Context context = MRGService.getAppContext();
                        // Only a result of exactly 0 counts as available; any other code gives
                        // false.
                        hasHuaweiServices = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) == 0;
                    } catch (Throwable th) {
                        hasHuaweiServices = false;
                        MRGSLog.warning("Couldn't check Huawei services on this device, cause: " + th);
                    }
                }
            }
        }

        return hasHuaweiServices;
    }

    public static boolean hasVendorId() {
        final String vendorId = VendorIdClientWrapper.getClient().getId();
        return vendorId != null && !IdClient.INVALID_IDS.contains(vendorId);
    }

    /**
     * collectAdvertisingIds calls this without checking either service flag, unlike the Google and
     * Huawei probes.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAfidAvailable() {
        try {
            final Context context = MRGService.getAppContext();
            return AmazonAdvertisingIdClient.INSTANCE.isAvailable(context);
        } catch (Throwable th) {
            MRGSLog.error("isAfidAvailable failed", th);
            return false;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isAsidAvailable() {
        try {
            final Context context = MRGService.getAppContext();
            return GoogleVendorIdClient.getClient().isAvailable(context);
        } catch (Throwable th) {
            MRGSLog.error("isAsidAvailable", th);
            return false;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isGaidAvailable() {
        try {
            final Context context = MRGService.getAppContext();
            return GoogleAdvertisingIdClient.getClient().isAvailable(context);
        } catch (Throwable th) {
            MRGSLog.error("isGaidAvailable", th);
            return false;
        }
    }

    /**
     * Any nonzero reachability counts as connected; an exception from the lookup reads as no
     * network.
     */
    public static boolean isNetworkAvailable() {
        boolean networkAvailable = false;
        try {
            networkAvailable = MRGSDevice.getInstance().getReachability() != 0;
        } catch (Exception ignored) {
        }
        return networkAvailable;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isOaidAvailable() {
        try {
            final Context context = MRGService.getAppContext();
            return HuaweiAdvertisingIdClient.getClient().isAvailable(context);
        } catch (Throwable th) {
            MRGSLog.error("isOaidAvailable", th);
            return false;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isOdidAvailable() {
        try {
            final Context context = MRGService.getAppContext();
            return HuaweiVendorIdClient.getClient().isAvailable(context);
        } catch (Throwable th) {
            MRGSLog.error("isOdidAvailable(", th);
            return false;
        }
    }

    /**
     * Only ORIENTATION_PORTRAIT gives true; landscape and undefined orientations both give false.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isPortraitOrientation(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * An exception from the service lookup yields false, and buildDeviceInfo then leaves out the
     * testDevice key.
     */
    public static boolean isTestDevice() {
        try {
            return MRGService.getInstance().isTestDevice();
        } catch (Exception ignored) {
        }
        return false;
    }
}
