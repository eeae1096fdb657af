package games.my.mrgs.utils;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Context helpers.
 */
public final class ContextExtKt {
	private ContextExtKt() {
	}

	/** The package that installed this application (e.g. com.android.vending), or null if unknown. */
	@SuppressWarnings("deprecation")
	public static String getInstallerPackageName(Context context) {
		final PackageManager pm = context.getPackageManager();
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				final InstallSourceInfo info = pm.getInstallSourceInfo(context.getPackageName());
				return info.getInstallingPackageName();
			}
			return pm.getInstallerPackageName(context.getPackageName());
		} catch (PackageManager.NameNotFoundException | IllegalArgumentException e) {
			return null;
		}
	}
}
