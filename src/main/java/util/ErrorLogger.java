package util;

import android.util.Log;

/**
 * Logs an error as one line: the caller's prefix followed by the exception.
 */
public class ErrorLogger {
    public static void logError(Exception e, StringBuilder prefix, String tag) {
        prefix.append(e);
        Log.e(tag, prefix.toString());
    }
}
