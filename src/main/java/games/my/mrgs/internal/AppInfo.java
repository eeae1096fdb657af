/*
 * Holds the app's identity and session counters. The bundle name, version and build are read
 * lazily from the Android package manager through MRGService's app context and then cached in the
 * public fields. buildInfoMap collects the identifier and bundle name into an MRGSMap. saveMap
 * writes a map into an MRGSArchive, encrypts it with the ENCRIPT_APP_INFO key, Base64-encodes it
 * and stores it under "MRGServiceApplication". decodeMap Base64-decodes and decrypts with the same
 * key, then reads the archive back. resetDailySession rolls the time counters when the stored
 * day-of-month differs from today.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import games.my.mrgs.utils.MRGSStringUtils;

import games.my.mrgs.BaseAppInfo;
import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSArchive;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;

import java.io.Serializable;
import java.util.Calendar;

public final class AppInfo extends BaseAppInfo {
    public String placeholder = "";
    public String sessionId = "";
    public String projectId;
    public String clientId;
    public String bundleIdentifier;
    public String bundleName;
    public String versionName;
    public String buildNumber;
    public int sessionStartTime = 0;
    public int allSessionTime = 0;
    public int todaySessionTime = 0;
    public int sessionCounter = 0;

    /**
     * @return application projectId
     */
    @Override
    public final String getProjectId() {
        // A null projectId is reported as an empty string, so callers never receive null here;
        // getClientId follows the same rule.
        return projectId != null ? projectId : "";
    }

    /**
     * @return application clientId
     */
    @Override
    public final String getClientId() {
        return clientId != null ? clientId : "";
    }

    /**
     * @return application build number
     */
    @Override
    public final String getApplicationBuild() {
        // The build is looked up only while the field is null. A missing package or any other
        // failure leaves it null, so the result may be null and the next call tries again.
        if (buildNumber == null) {
            try {
                Context applicationContext = MRGService.getAppContext();
                if (applicationContext != null) {
                    PackageManager packageManager = applicationContext.getPackageManager();
                    if (packageManager != null) {
                        PackageInfo info = packageManager.getPackageInfo(applicationContext.getPackageName(), 0);
                        // The integer versionCode becomes text; for example, 42 becomes "42".
                        buildNumber = String.valueOf(info.versionCode);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                buildNumber = null;
            } catch (Throwable e) {
                Log.e("MRGSApplication", "getApplicationBuild " + e.getMessage(), e);
            }
        }

        return buildNumber;
    }

    /**
     * @return application bundle name
     */
    @Override
    public final String getApplicationBundleName() {
        // A non-empty bundle name is returned from cache without touching the package manager.
        if ((MRGSStringUtils.isNotEmpty(bundleName))) {
            return bundleName;
        }

        Context applicationContext = MRGService.getAppContext();
        if (applicationContext == null) {
            MRGSLog.d("Context is null, looks like MRGService wasn't initialised.");
            // Nothing is cached here, so a call made after the service is initialized can still
            // fetch the label.
            return "";
        }

        try {
            PackageManager packageManager = applicationContext.getPackageManager();
            if (null != packageManager) {
                bundleName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA)).toString();
            }

        } catch (Throwable exception) {
            MRGSLog.error("Exception on getApplicationBundleName - " + exception.getMessage(), exception);
        }

        // If the label lookup failed, bundleName stays null and an empty string is returned.
        return bundleName != null ? bundleName : "";
    }

    /**
     * @return application version
     */
    @Override
    public final String getApplicationVersion() {
        // Like getApplicationBuild, this caches on success and may return null when the lookup
        // fails.
        if (versionName == null) {
            try {
                Context applicationContext = MRGService.getAppContext();
                if (applicationContext != null) {
                    final String pckgName = applicationContext.getPackageName();
                    final PackageManager packageManager = applicationContext.getPackageManager();
                    if (null != packageManager) {
                        PackageInfo info = packageManager.getPackageInfo(pckgName, 0);
                        versionName = info.versionName;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                versionName = null;
            } catch (Throwable exception) {
                MRGSLog.error("Exception on getApplicationVersion - " + exception.getMessage(), exception);
            }
        }

        return versionName;
    }

    /**
     * Compares the stored day-of-month with today's. On a change, the seconds since
     * sessionStartTime are added to allSessionTime, todaySessionTime is zeroed, and all three
     * values are persisted. For example, with a stored day of 14, a current day of 15 and a
     * session that started 1000 seconds ago, allSessionTime grows by 1000.
     */
    public final void resetDailySession() {
        int daySinceStart = EncryptionUtils.getStoredInt("currentDayKey");
        int today;

        try {
            today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        } catch (Throwable e) {
            // If the calendar fails, day 1 is used, so the comparison still runs.
            today = 1;
        }

        if (daySinceStart != today) {
            try {
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            } catch (Throwable e) {
            }

            float diff = (float) (EncryptionUtils.unixTimestamp() - sessionStartTime);
            // An elapsed time over one day (86400 s) or a negative one (the clock moved back)
            // counts as zero. For example, 90000 s adds nothing.
            if (diff > 86400.0f || diff < 0.0f) {
                diff = 0.0f;
            }

            allSessionTime = (int) (allSessionTime + diff);
            todaySessionTime = 0;

            EncryptionUtils.storeInt(todaySessionTime, "todaySessionKey");
            EncryptionUtils.storeInt(allSessionTime, "allSessionKey");
            // Storing today's day makes any later call on the same day skip the whole block.
            EncryptionUtils.storeInt(today, "currentDayKey");
        }
    }

    /**
     * The steps are Base64 decode, then decrypt with the app-info key, then read the archive.
     */
    public static MRGSMap decodeMap(String data) {
        byte[] key = MRGSDefine.ENCRIPT_APP_INFO.getBytes();
        byte[] chiper = Base64.decode(data, Base64.DEFAULT);
        byte[] plainData = EncryptionUtils.decryptOrNull(chiper, key, true);

        // Unpack MRGSMap
        MRGSArchive arch = new MRGSArchive();
        arch.root = null;
        arch.payload = plainData;
        arch.source = plainData;
        arch.version = 0x0;

        Serializable response = arch.read();
        // Archive contents that are not an MRGSMap yield null.
        return (response instanceof MRGSMap) ? (MRGSMap) response : null;
    }

    public final MRGSMap buildInfoMap() {
        MRGSMap infos = new MRGSMap();
        // The package name is fetched only once. A null context throws inside the try block; that
        // is logged, and the identifier entry is then left out.
        if (null == bundleIdentifier) {
            try {
                bundleIdentifier = MRGService.getAppContext().getPackageName();
            } catch (Throwable e) {
                MRGSLog.error("getPackageName", e);
            }
        }
        if (null != bundleIdentifier) {
            infos.put("applicationBundleIdentifier", bundleIdentifier);
        }
        // Application bundle name
        final String bundleName = getApplicationBundleName();
        // A non-empty name is stored under both the bundle-name key and the display-name key.
        if (MRGSStringUtils.isNotEmpty(bundleName)) {
            infos.put("applicationBundleName", bundleName);
            infos.put("applicationBundleDisplayName", bundleName);
        }
        // Application version
        if (null != getApplicationVersion()) {
            // The getter fills versionName as a side effect, so the field read here holds the
            // fetched value.
            infos.put("applicationVersion", versionName);
        }
        // Application build
        if (null != getApplicationBuild()) {
            infos.put("applicationBuild", buildNumber);
        }

        infos.remove("applicationVersion");
        infos.remove("applicationBuild");

        return infos;
    }

    /**
     * Serializes with a header and then the body into the archive's payload, before encrypting it.
     */
    public static void saveMap(MRGSMap map) {
        // Use encryption
        MRGSArchive arch = new MRGSArchive();
        arch.root = map;
        arch.source = arch.payload = new byte[0];
        arch.version = 0x0;
        arch.writeHeader("MRGSArchive AKEB 2012", true);
        arch.writeBody(arch.root);
        byte[] key = MRGSDefine.ENCRIPT_APP_INFO.getBytes();
        byte[] encData = EncryptionUtils.encryptOrNull(arch.payload, key);
        // When encryption fails, nothing is stored, so any value saved earlier stays in place.
        if (encData == null) {
            MRGSLog.d("AppInfo#saveMap: encryption failed");
            return;
        }
        String data = Base64.encodeToString(encData, Base64.DEFAULT);
        EncryptionUtils.storeString("MRGServiceApplication", data);
    }
}
