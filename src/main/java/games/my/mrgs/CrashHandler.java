package games.my.mrgs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Handler for uncaught throwables of the thread MRGService was started on: MRGSCrashReports logs
 * the crash and, when crash reports are enabled, queues it as a HandleException request; then the
 * handler that was the default before gets the throwable.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	@Nullable
	private final Thread.UncaughtExceptionHandler previousHandler;

	public CrashHandler(@Nullable Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {
		try {
			MRGSCrashReports.logAndSendException(t, e);
		} catch (Throwable reportError) {
			MRGSLog.error("CrashHandler couldn't report the crash", reportError);
		}
		if (previousHandler != null) {
			previousHandler.uncaughtException(t, e);
		}
	}
}
