/*
 * Records app lifecycle, window focus and the latest ad event in volatile static fields, so any
 * thread can update them, and writes them out as log lines when a Java stack capture is requested.
 * captureJavaStacktrace reads the main looper thread's stack first, logs the stored context, and
 * returns only the main-thread frames as a JSON array. When detailed capture is on, it also logs
 * every other thread, capped by MAX_THREADS and MAX_FRAMES. Callers update the context through
 * lifecycle, windowFocused and adEvent before a capture, so the logged state is current.
 */
package com.sellevan.common;

import android.os.Looper;
import android.os.SystemClock;

import com.DRATATIA.Log;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Capture bounded Java-side ANR and stability diagnostics.
 *
 * <p>The main-thread stack is always captured. Other threads are dumped only when detailed
 * thread capture is enabled, and then at most 256 threads and 64 stack frames per thread
 * are logged.
 */
public final class AnrDiagnostics {
    /** Maximum number of threads logged in one detailed capture. */
    private static final int MAX_THREADS = 256;
    /** Maximum stack frames copied from each captured Java thread. */
    private static final int MAX_FRAMES = 64;

    /**
     * Holds the last ad event as a JSON string; it stays "none" until adEvent succeeds.
     */
    private static volatile String adContext = "none";
    private static volatile String lifecycle = "not_created";
    /**
     * Uptime in ms of the latest lifecycle call; 0 means lifecycle has not been called yet.
     */
    private static volatile long lifecycleAt;
    private static volatile boolean windowFocused;
    private static volatile boolean detailedThreadCapture;

    private AnrDiagnostics() {
    }

    public static void lifecycle(String value) {
        // Uses uptimeMillis, the same clock as the capture timestamps, so lifecycle_at_ms can be
        // compared directly with begin_ms.
        lifecycleAt = SystemClock.uptimeMillis();
        lifecycle = value;
    }

    /**
     * @param detail Enable all-thread capture.
     */
    public static void setDetailedThreadCapture(boolean detail) {
        detailedThreadCapture = detail;
    }

    /** Store and log the most recent ad event context for later diagnostics. */
    public static void adEvent(
        String type,
        String exception,
        String format,
        String network,
        String adUnit,
        String placement
    ) {
        try {
            JSONObject value = new JSONObject();
            value.put("event", type);
            value.put("mediation", exception);
            value.put("format", format);
            value.put("network", network);
            value.put("creative", adUnit);
            value.put("placement", placement);
            value.put("uptime_ms", SystemClock.uptimeMillis());
            // Only a successful build replaces the stored context; on JSONException the previous
            // value is kept.
            adContext = value.toString();
            Log.i("anr", "ad_context " + adContext);
        } catch (JSONException error) {
            Log.e("anr", "ad context failed: " + error);
        }
    }

    public static String captureJavaStacktrace() {
        long begin = SystemClock.uptimeMillis();
        // Taken first and timed separately: main_captured_ms minus begin_ms shows how long
        // fetching the main stack took.
        StackTraceElement[] mainStack = Looper.getMainLooper().getThread().getStackTrace();
        long mainCaptured = SystemClock.uptimeMillis();
        JSONArray result = new JSONArray();
        try {
            for (StackTraceElement frame : mainStack) {
                JSONObject item = new JSONObject();
                item.put("a", frame.getClassName());
                // Keys a, f and m hold class, file:line and method; a frame without file info
                // yields "null:" plus its line number, which is negative when the line is unknown
                // or the frame is native.
                item.put("f", frame.getFileName() + ":" + frame.getLineNumber());
                item.put("m", frame.getMethodName());
                result.put(item);
            }
            Log.i("anr", "java_capture begin_ms=" + begin +
                    " main_captured_ms=" + mainCaptured + " main_os_tid=" + android.os.Process.myPid() +
                    " lifecycle=" + lifecycle + " lifecycle_at_ms=" + lifecycleAt +
                    " window_focused=" + windowFocused);
            Log.i("anr", "last_ad_context " + adContext);
            // Without detailed capture, the main-stack JSON is returned right after the context
            // lines.
            if (!detailedThreadCapture) {
                Log.i("anr", "java_capture end_ms=" + SystemClock.uptimeMillis() +
                        " detailed_threads=false");
                return result.toString();
            }
            Map<Thread, StackTraceElement[]> allStacks = Thread.getAllStackTraces();
            int loggedThreads = 0;
            for (Map.Entry<Thread, StackTraceElement[]> entry : allStacks.entrySet()) {
                // Post-increment compares the count from before this entry, so the 257th entry
                // (loggedThreads already 256) breaks and at most 256 threads are logged; the map's
                // iteration order is not defined, so which threads are dropped varies.
                if (loggedThreads++ == MAX_THREADS) {
                    break;
                }
                Thread thread = entry.getKey();
                Log.i("anr", "thread name=" + thread.getName() +
                        " java_id=" + thread.getId() + " state=" + thread.getState() +
                        " total_frames=" + entry.getValue().length);
                StackTraceElement[] stack = entry.getValue();
                // Threads deeper than 64 frames are cut to their top 64; total_frames in the line
                // above still reports the full depth.
                int frameCount = Math.min(stack.length, MAX_FRAMES);
                for (int index = 0; index < frameCount; index++) {
                    Log.i("anr", "  " + stack[index]);
                }
            }
            Log.i("anr", "java_capture end_ms=" + SystemClock.uptimeMillis() +
                    " total_threads=" + allStacks.size() +
                    " thread_limit=" + MAX_THREADS + " frame_limit=" + MAX_FRAMES);
        } catch (Exception error) {
            // Even after a failure, whatever main-thread frames were already added to result are
            // still returned.
            Log.e("anr", "Java diagnostics incomplete: " + error);
        }
        return result.toString();
    }

    public static void windowFocused(boolean value) {
        windowFocused = value;
    }
}
