/*
 * Records the application's login and install times in stored app info and reports a launch
 * metric. With no stored app info, it creates a map with the bundle identifier and sets both
 * register and login time to the current Unix timestamp. Otherwise it updates only the login time.
 * The metric code depends on whether this is a first launch and on whether the service's
 * pendingObject has already been set by an earlier run.
 */
package games.my.mrgs.internal;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGSMetrics;
import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGService;

public final class ApplicationSessionTask implements Runnable {

    public final MRGServiceImpl service;
    public final AppInfo session;

    public ApplicationSessionTask(@NonNull MRGServiceImpl service, @NonNull AppInfo session) {
        this.service = service;
        this.session = session;
    }

    @Override
    public void run() {
        boolean firstLaunch = true;
        final int ts = EncryptionUtils.unixTimestamp();
        // A null stored string marks a fresh install; if the string exists but decodes to null,
        // the login time is not updated, yet the launch still counts as a repeat.
        String storedAppInfo = EncryptionUtils.getStoredString("MRGServiceApplication", null);
        if (storedAppInfo != null) {
            // exists, save login time
            firstLaunch = false;
            MRGSMap appInfo = AppInfo.decodeMap(storedAppInfo);
            if (appInfo != null) {
                appInfo.addObject("applicationLoginTime", ts);
                AppInfo.saveMap(appInfo);
            }
        } else {
            // new installation of the game
            MRGSMap appInfo = new MRGSMap();
            // The package name is used only when the session has no bundle identifier; if that
            // lookup throws, null is stored under the key.
            if (session.bundleIdentifier == null) {
                try {
                    session.bundleIdentifier = MRGService.getAppContext().getPackageName();
                } catch (Throwable t) {
                    MRGSLog.error("getPackageName", t);
                }
            }
            appInfo.addObject("applicationBundleIdentifier", session.bundleIdentifier);
            // game install time
            appInfo.addObject("applicationRegisterTime", ts);
            appInfo.addObject("applicationLoginTime", ts);
            // save app info map
            AppInfo.saveMap(appInfo);
        }
        // The last argument picks the case: 1 for a first launch, 3 when pendingObject is still
        // null, 2 otherwise.
        if (firstLaunch) {
            MRGSMetrics.addMetric(-1, 1, 0, 1);
        } else if (service.pendingObject == null) {
            MRGSMetrics.addMetric(-1, 1, 0, 3);
        } else {
            MRGSMetrics.addMetric(-1, 1, 0, 2);
        }
        // A later run then sees a non-null pendingObject and takes the code 2 branch unless it is
        // a first launch.
        service.pendingObject = new Object();
    }
}
