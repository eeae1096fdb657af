package games.my.mrgs;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGSApplicationImpl;
import games.my.mrgs.utils.optional.BiConsumer;

import java.util.Date;

/**
 * The host application as the SDK sees it: the MRGS credentials, the package data sent with the
 * requests, the install time, and a system share dialog.
 */
public abstract class MRGSApplication {

	private static volatile MRGSApplication instance;

	@NonNull
	public static MRGSApplication getInstance() {
		MRGSApplication result = instance;
		if (result == null) {
			synchronized (MRGSApplication.class) {
				result = instance;
				if (result == null) instance = result = new MRGSApplicationImpl();
			}
		}
		return result;
	}

	public abstract String getAppId();

	@NonNull
	public abstract String getAppSecret();

	@Nullable
	public abstract String getPackageName();

	@Nullable
	public abstract String getApplicationVersion();

	@Nullable
	public abstract String getApplicationBuild();

	@NonNull
	public abstract String getApplicationBundleName();

	@NonNull
	public abstract MRGSMap getDictionary();

	/**
	 * Install time in milliseconds, or -1 while it is unknown.
	 */
	public abstract long getInstallTime();

	public abstract int getLauncherIconId(@NonNull Context context);

	public abstract void markAsUpdated(Date date);

	public abstract void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions);

	public abstract void share(@NonNull Context context, @NonNull MRGSShareOptions shareOptions,
							   @Nullable BiConsumer<MRGSShareResult, MRGSError> shareResultConsumer);
}
