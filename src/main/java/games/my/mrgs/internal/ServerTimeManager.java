/*
 * Lets callers get server time in seconds after one call to setServerTime. The offset from the
 * boot-relative clock is kept in memory and, the first time it is set, saved to SharedPreferences
 * with the boot time, so a later process on the same boot can reuse it. getServerTime loads that
 * cached offset lazily, and getInaccurateServerTime falls back to the wall-clock offset. One
 * instance bound to the application context is shared through getInstance.
 */
package games.my.mrgs.internal;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.SystemClock;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSLog;

import java.util.Date;

/**
 * <p>Keeps the difference between server time and the local clocks so that a close to real
 * server time can be computed while offline.</p>
 *
 * <p>{@link SystemClock#elapsedRealtime()} is the main factor of the delta and
 * {@link System#currentTimeMillis()} is the backup factor. The main delta is cached together with
 * the device boot time and is reused only while the boot time matches.</p>
 *
 * <p>Use {@link #getInaccurateServerTime()} when you need a server time even if {@link #getServerTime()} is {@code 0}.</p>
 */
public final class ServerTimeManager extends ContextWrapper {

    private static final String CACHED_DELTA_PREFS = "mrgs_server_time_delta";
    /**
     * Preference keys for the boot time and the two offsets, all stored as whole seconds.
     */
    private static final String BOOT_TIME_KEY = "boot";
    private static final String REALTIME_DELTA_KEY = "realtime";
    private static final String BACKUP_DELTA_KEY = "wall";
    private static ServerTimeManager INSTANCE;
    /**
     * Seconds by which the recomputed boot time may differ from the cached one and still count as
     * the same boot, since wall-clock changes and rounding shift the computed value.
     */
    private static final long BOOT_TIME_DETECTION_ALLOWANCE = 5;

    public static synchronized ServerTimeManager getInstance(Context context) {
        if (INSTANCE == null) {
            // Stores the application context, so the instance never holds the caller's own
            // context.
            INSTANCE = new ServerTimeManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    /**
     * Adds the offset to seconds since boot and truncates. Example: elapsedRealtime 50_000 ms with
     * offset 999_950 gives 1_000_000.
     */
    private static long computeTime(double serverTimeDelta) {
        return (long) (SystemClock.elapsedRealtime() / 1_000d + serverTimeDelta);
    }

    /**
     * NaN means no offset is known; volatile so the unlocked read in getCachedDelta sees writes
     * made under the lock.
     */
    private volatile double serverTimeDelta = Double.NaN;
    /**
     * Stays NaN until loaded or set; a NaN cast to int is 0, so getInaccurateServerTime then
     * returns plain local time.
     */
    private volatile double backupDelta = Double.NaN;

    private ServerTimeManager() {
        super(null);
    }

    private ServerTimeManager(Context context) {
        super(context);
    }

    private double getCachedDelta() {
        // Reads preferences only while no offset is known; a NaN result leaves the field NaN, so
        // the next call reads them again.
        if (Double.isNaN(serverTimeDelta)) {
            synchronized (this) {
                if (Double.isNaN(serverTimeDelta)) { // double-checked locking
                    serverTimeDelta = loadCachedDeltas();
                }
            }
        }
        return serverTimeDelta;
    }

    private long getCurrentBootTime() {
        // Wall time minus time since boot gives the boot moment in seconds, which stays steady
        // within one boot unless the wall clock changes.
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 1_000L;
    }

    private double loadCachedDeltas() {
        SharedPreferences prefs = getSharedPreferences(CACHED_DELTA_PREFS, /*mode=*/0);

        if (prefs.contains(BOOT_TIME_KEY)) {
            // The wall-clock offset is loaded whenever a cache exists, even if the boot check
            // below rejects the boot-clock offset.
            backupDelta = prefs.getLong(BACKUP_DELTA_KEY, 0);
            long cachedBootTime = prefs.getLong(BOOT_TIME_KEY, 0);
            long cachedDelta = prefs.getLong(REALTIME_DELTA_KEY, 0);
            long delta = Math.abs(cachedBootTime - getCurrentBootTime());
            // Example: cached boot 1_000 and current 1_003 differ by 3, which is below 5, so the
            // cached offset is reused; after a reboot the gap is large and NaN is returned.
            if (delta < BOOT_TIME_DETECTION_ALLOWANCE) {
                MRGSLog.d("Cached time delta: " + cachedDelta + ". Now is " + new Date(computeTime(cachedDelta) * 1000));
                return cachedDelta;
            }
        }

        return Double.NaN;
    }

    public int getInaccurateServerTime() {
        long serverTime = getServerTime();
        // Zero from getServerTime means no valid offset, so local Unix time plus the wall-clock
        // offset is used instead.
        return (serverTime != 0) ? (int)serverTime : MRGS.timeUnix() + (int)backupDelta;
    }

    public long getServerTime() {
        double serverTimeDelta = getCachedDelta();
        if (Double.isNaN(serverTimeDelta)) {
            return 0;
        } else {
            return computeTime(serverTimeDelta); // seconds
        }
    }

    public synchronized void setServerTime(long serverTimeSeconds) {
        // Each offset is server seconds minus a local clock in seconds. Example: server 1_000_000
        // at elapsedRealtime 50_000 ms gives 999_950.
        double currentServerTimeDelta = serverTimeSeconds - (((double)SystemClock.elapsedRealtime()) / 1_000d);
        double currentBackupDelta = serverTimeSeconds - (((double)System.currentTimeMillis()) / 1_000d);

        // Should we save delta?
        boolean alreadyWrittenToDisk = !Double.isNaN(serverTimeDelta);
        // A change of one second or less is ignored, so repeated calls with slight jitter keep the
        // first offset.
        if (alreadyWrittenToDisk) {
            double diff = Math.abs(this.serverTimeDelta - currentServerTimeDelta);
            if (diff <= 1) {
                // Delta has barely changed, nothing to update
                return;
            }
        }

        this.serverTimeDelta = currentServerTimeDelta;
        this.backupDelta = currentBackupDelta;

        // Preferences are written only when no offset was in memory before this call; later
        // changes update memory alone. Both offsets are truncated to whole seconds when stored.
        if (!alreadyWrittenToDisk) {
            long serverTimeDeltaSeconds = (long) serverTimeDelta; // whole seconds
            MRGSLog.d("Saving server time delta: " + serverTimeDeltaSeconds);
            SharedPreferences prefs = getSharedPreferences(CACHED_DELTA_PREFS, /*mode=*/0);
            prefs
                    .edit()
                    .putLong(BOOT_TIME_KEY, getCurrentBootTime())
                    .putLong(REALTIME_DELTA_KEY, serverTimeDeltaSeconds)
                    .putLong(BACKUP_DELTA_KEY, (long)backupDelta)
                    .apply();
        }
    }
}
