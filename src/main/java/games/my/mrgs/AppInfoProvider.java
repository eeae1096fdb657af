package games.my.mrgs;

import androidx.annotation.NonNull;

import games.my.mrgs.internal.AppInfo;

/**
 * Holds the one app info of the process (an internal.AppInfo) that the service and the session
 * code share.
 */
public final class AppInfoProvider {

	private static volatile BaseAppInfo appInfo;

	private AppInfoProvider() {
	}

	@NonNull
	public static BaseAppInfo getAppInfo() {
		BaseAppInfo result = appInfo;
		if (result == null) {
			synchronized (AppInfoProvider.class) {
				result = appInfo;
				if (result == null) appInfo = result = new AppInfo();
			}
		}
		return result;
	}
}
