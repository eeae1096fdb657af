package games.my.mrgs.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSShareOptions;
import games.my.mrgs.utils.MRGSStringUtils;

/**
 * Helpers of MRGSApplication.share.
 */
public final class ShareUtils {

	private ShareUtils() {
	}

	/**
	 * True when the options carry nothing to share: no subject, text, file or e-mail recipient
	 * (a title alone only names the dialog).
	 */
	public static boolean isShareConfigEmpty(@NonNull MRGSShareOptions shareOptions) {
		return MRGSStringUtils.isEmpty(shareOptions.getSubject())
				&& MRGSStringUtils.isEmpty(shareOptions.getText())
				&& shareOptions.getFiles().isEmpty()
				&& shareOptions.getEmailRecipients().isEmpty();
	}

	/**
	 * Authority of the first provider of this package that is a FileProvider (or a subclass), as
	 * declared in the manifest; null when there is none.
	 */
	@Nullable
	public static String getFileProviderAuthority(@NonNull Context context) {
		try {
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS);
			if (info.providers == null) return null;
			for (ProviderInfo provider : info.providers) {
				try {
					Class<?> providerClass = Class.forName(provider.name, false, context.getClassLoader());
					if (FileProvider.class.isAssignableFrom(providerClass)) {
						// A provider may declare several authorities separated by ';'.
						return provider.authority.split(";")[0];
					}
				} catch (ClassNotFoundException ignored) {
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			MRGSLog.error("ShareUtils couldn't read the providers of " + context.getPackageName(), e);
		}
		return null;
	}
}
