package games.my.mrgs;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.utils.optional.Consumer;

import java.util.List;

/**
 * Public face of the SDK core. One MRGServiceImpl, created on first use, stands behind it; service
 * starts it with the application's params and the params of the modules.
 */
public abstract class MRGService {

	private static volatile MRGService instance;

	@NonNull
	public static MRGService getInstance() {
		MRGService result = instance;
		if (result == null) {
			synchronized (MRGService.class) {
				result = instance;
				if (result == null) instance = result = new MRGServiceImpl();
			}
		}
		return result;
	}

	/**
	 * The application context given to service (or to MRGServiceImpl.setAppContext); null before
	 * the SDK was started.
	 */
	@Nullable
	public static Context getAppContext() {
		return ((MRGServiceImpl) getInstance()).appContext;
	}

	/**
	 * Starts the SDK; only the first call takes effect.
	 */
	public static void service(@NonNull Context context, @NonNull MRGServiceParams params,
							   @Nullable List<? extends MRGSModuleParams> modulesParams) {
		MRGServiceImpl.service(context, params, modulesParams, null);
	}

	public abstract boolean isInitialized();

	public abstract boolean isDebuggable();

	public abstract boolean isTestDevice();

	public abstract boolean isCrashReportEnabled();

	public abstract boolean isAppActive();

	@Nullable
	public abstract Activity getCurrentActivity();

	/**
	 * Server time in Unix seconds, or 0 while no server time has been received.
	 */
	public abstract int getServerTime();

	public abstract void checkIntegration();

	public abstract void checkIntegration(@Nullable Consumer<MRGSIntegrationCheckResult> callback);
}
