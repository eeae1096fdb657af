/*
 * The engine-facing base of the game's activities. The engine calls the metric, user, geo-ip,
 * consent and review methods, which the subclasses answer; an answer that comes later goes back
 * through asyncResolve, on the game thread. installANRHandler starts a watchdog that captures the
 * Java stacks (AnrDiagnostics) when the main thread stops answering.
 */
package com.sellevan.common;

import android.os.Handler;
import android.os.Looper;

import com.DRATATIA.Log;

import java.util.concurrent.CountDownLatch;

public abstract class BaseActivity extends com.jalsatix.Activity
{
    private static final String TAG = "BaseActivity";
    private static final long ANR_TIMEOUT_MS = 5000;

    private Thread m_anr_watchdog;

    public abstract boolean showAppReview(long delegate);
    public abstract void flushMyStat();
    public abstract void loginMyStatUser(String appUserId, boolean bDebug);
    public abstract void addMetricMyStat(int metricId, int type, int amount, int user_id);
    public abstract boolean geoIpInfo(long wait);
    public abstract boolean waitGDPR();
    public abstract boolean needShowGameGDPR();
    public abstract void setGameGDPRSupported();
    public abstract void gameGDPRAccepted();
    public abstract boolean needShowCCPA();
    public abstract boolean isGDPRAccepted();
    public abstract boolean getCCPAStatus();
    public abstract void setCCPAStatus(boolean has_ccpa);

    /**
     * Answers the engine's asynchronous request identified by wait.
     */
    public void asyncResolve(final long wait, final String result)
    {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                nativeAsyncResolve(wait, result);
            }
        });
    }

    private static native void nativeAsyncResolve(long wait, String result);

    /**
     * Runs the runnable on the UI thread and returns once it has run.
     */
    public void syncRunOnUiThread(final Runnable runnable)
    {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void installANRHandler()
    {
        if (m_anr_watchdog != null)
            return;
        final Handler main = new Handler(Looper.getMainLooper());
        m_anr_watchdog = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    final CountDownLatch answered = new CountDownLatch(1);
                    main.post(answered::countDown);
                    try {
                        Thread.sleep(ANR_TIMEOUT_MS);
                        if (answered.getCount() > 0) {
                            Log.w(TAG, "main thread blocked for " + ANR_TIMEOUT_MS + " ms: " + AnrDiagnostics.captureJavaStacktrace());
                            answered.await();
                        }
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "ANRWatchdog");
        m_anr_watchdog.setDaemon(true);
        m_anr_watchdog.start();
    }

    public synchronized void uninstallANRHandler()
    {
        if (m_anr_watchdog != null) {
            m_anr_watchdog.interrupt();
            m_anr_watchdog = null;
        }
    }
}
