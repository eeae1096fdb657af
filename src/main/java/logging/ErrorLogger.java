package logging;

import android.util.Log;

/**
 * Logs an exception as one error line: the caller's prefix followed by the exception.
 */
public class ErrorLogger {
    public static void logException(Exception e, StringBuilder prefix, String tag) {
        prefix.append(e);
        Log.e(tag, prefix.toString());
    }
}
