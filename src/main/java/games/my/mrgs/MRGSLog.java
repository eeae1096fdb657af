package games.my.mrgs;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import games.my.mrgs.internal.DebugLogger;

/**
 * The SDK's log: writes to android.util.Log under the tag "MRGService" and keeps a copy of each
 * written line in DebugLogger's LogBuffer. Debug and verbose lines are written only when the
 * service is debuggable or the tag is loggable; warnings and errors are always written.
 */
public final class MRGSLog {
	public static final String TAG = "MRGService";

	private MRGSLog() {
	}

	public static void d(String message) {
		final DebugLogger logger = DebugLogger.getInstance();
		if (logger.debug || isDebuggable()) {
			logger.logDebug(message);
			buffer(Level.INFO, message);
		}
	}

	/** Same as d; the name the Kotlin callers use. */
	public static void debugMessage(String message) {
		d(message);
	}

	/** Same as d; the name the Kotlin callers use. */
	public static void log(String message) {
		d(message);
	}

	public static void v(String message) {
		final DebugLogger logger = DebugLogger.getInstance();
		if (logger.verbose || isDebuggable()) {
			Log.v(TAG, String.valueOf(message));
			buffer(Level.INFO, message);
		}
	}

	/** Verbose line that may carry private data (ids, responses): written only at verbose level. */
	public static void vp(String message) {
		v(message);
	}

	public static void warning(String message) {
		Log.w(TAG, String.valueOf(message));
		buffer(Level.WARNING, message);
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
		buffer(Level.SEVERE, message);
	}

	public static void error(Throwable error) {
		error(String.valueOf(error), error);
	}

	public static void error(String message, Throwable error) {
		Log.e(TAG, String.valueOf(message), error);
		buffer(Level.SEVERE, message + (error != null ? ": " + error : ""));
	}

	/**
	 * Logs the calling method (class.method:line). DebugLogger reads the caller at a fixed stack
	 * depth, so the call must go through exactly one helper below.
	 */
	public static void function() {
		logFunction(false);
	}

	private static void logFunction(boolean force) {
		DebugLogger.getInstance().logFunctionCall(force);
	}

	private static boolean isDebuggable() {
		try {
			return MRGService.getInstance().isDebuggable();
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Hands the line straight to the buffer's handler (not through the "global" logger, whose
	 * parent would also print it to the console) and flushes it into the buffer.
	 */
	private static void buffer(Level level, String message) {
		try {
			final StreamHandler handler = DebugLogger.getInstance().logBuffer.streamHandler;
			handler.publish(new LogRecord(level, message));
			handler.flush();
		} catch (Throwable ignored) {
			// The copy is best effort; the line is already in the Android log.
		}
	}
}
