/*
 * Process-wide debug logger. It reads the Android log-tag levels for "MRGService" and
 * "MRGService.function" once, at construction. It prints only when MRGService is debuggable or the
 * matching flag is set, and it owns a LogBuffer.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.MRGService;

public final class DebugLogger {
	public final boolean verbose;
	public final boolean debug;
	public final boolean functionLogging;
	public final LogBuffer logBuffer;

	public DebugLogger() {
		boolean vp;
		boolean dp;
		boolean fp;

		// If a level check throws, that flag is treated as disabled, so construction never fails.
		try {
			vp = Log.isLoggable("MRGService", android.util.Log.VERBOSE);
		} catch (Throwable e) {
			vp = false;
		}

		verbose = vp;

		try {
			dp = Log.isLoggable("MRGService", android.util.Log.DEBUG);
		} catch (Throwable e) {
			dp = false;
		}

		debug = dp;

		try {
			fp = Log.isLoggable("MRGService.function", Log.VERBOSE);
		} catch (Throwable e) {
			fp = false;
		}

		functionLogging = fp;

		this.logBuffer = new LogBuffer();
	}

	public static volatile DebugLogger instance;

	/**
	 * Uses double-checked locking on a volatile field so only one instance is built across
	 * threads. The local copy avoids a second volatile read on the fast path.
	 */
	public static DebugLogger getInstance() {
		DebugLogger instance = DebugLogger.instance;
		if (instance == null) {
			synchronized (DebugLogger.class) {
				instance = DebugLogger.instance;
				if (instance == null) {
					DebugLogger.instance = instance = new DebugLogger();
				}
			}
		}
		return instance;
	}

	public final void logDebug(String line) {
		if (MRGService.getInstance().isDebuggable() || debug) {
			Log.d("MRGService", line);
		}
	}

	/**
	 * Passing true forces the log line even when the service is not debuggable and function
	 * logging is off.
	 */
	public final void logFunctionCall(boolean areYouSure) {
		if (MRGService.getInstance().isDebuggable() || areYouSure || functionLogging) {
			// Frame 3 is the caller of the logging entry point
			final StackTraceElement[] tr = (new Throwable()).fillInStackTrace().getStackTrace();
			Log.d("MRGService.function", tr[3].getClassName() + "." + tr[3].getMethodName() + ":" + tr[3].getLineNumber());
		}
	}
}
