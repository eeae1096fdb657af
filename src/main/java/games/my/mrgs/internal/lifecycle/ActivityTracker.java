/*
 * Routes activity lifecycle callbacks to the service reached through the dispatcher's listener.
 * Starts go to the listener itself, while resumes and stops fan out to every registered
 * integration module that implements ActivityLifecycleListener, and a pause drops any held resume.
 * When a stop brings the service's activity counter to zero, the session is closed: its duration
 * is added to stored totals, an applicationExit request carrying those totals is queued, transfers
 * and flushes start, and modules are told the app closed. State is shared through the dispatcher's
 * fields and the service's stack, counter and module registry.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.util.Log;

import games.my.mrgs.EncryptionUtils;
import games.my.mrgs.MRGSDevice;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.MRGService;
import games.my.mrgs.AppInfoProvider;
import games.my.mrgs.internal.ActivityLifecycleListener;
import games.my.mrgs.internal.AppInfo;
import games.my.mrgs.internal.BufferSaver;
import games.my.mrgs.internal.DebugLogger;
import games.my.mrgs.internal.IntegrationModule;
import games.my.mrgs.internal.LifecycleStartListener;
import games.my.mrgs.internal.DeviceImpl;
import games.my.mrgs.internal.MRGSTransferManager;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.TransferManager;
import games.my.mrgs.internal.TransferRunnable;
import games.my.mrgs.internal.integration.IntegrationLocator;
import games.my.mrgs.utils.TaskRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards activity start and stop events to the dispatcher's listener. A start, and a resume not
 * yet paused, that arrive before any listener is attached are held on the dispatcher until
 * attachListener replays them.
 */
public final class ActivityTracker extends ActivityLifecycleAdapter {
  private static final String TAG = "c";
  /**
   * Shared with the dispatcher: a null listener there means events are held or dropped rather than
   * delivered.
   */
  public final ActivityEventDispatcher dispatcher;

  public ActivityTracker(final ActivityEventDispatcher dispatcher) {
    this.dispatcher = dispatcher;
  }

  @Override
  public final void onActivityStarted(final Activity activity) {
    if (dispatcher.listener != null) {
      Log.v(TAG, "onActivityStarted with activity: " + activity);
      ((LifecycleStartListener) dispatcher.listener).onActivityStarted(activity);
    } else {
      Log.v(TAG, "onActivityStarted and the listener is null, activity: " + activity);
      // Only the latest start is held, so a later start before attaching replaces an earlier one.
      dispatcher.pendingActivity = activity;
    }
  }

  /**
   * Every resume reaches the modules that follow the activity lifecycle (the showcase loads its
   * content on the first one). A resume before the service started is held until it attaches.
   */
  @Override
  public final void onActivityResumed(final Activity activity) {
    if (dispatcher.listener != null) {
      final MRGServiceImpl service = ((LifecycleStartListener) dispatcher.listener).service;
      // Modules are notified in registry order.
      for (final IntegrationModule module : (ArrayList<IntegrationModule>) service.moduleRegistry.modules) {
        if (module instanceof ActivityLifecycleListener) {
          ((ActivityLifecycleListener) module).onActivityResumed(activity);
        }
      }
    } else {
      // A later resume replaces this one, and a pause clears it, so only a resume still active at
      // attach time is replayed.
      dispatcher.resumedActivity = activity;
    }
  }

  @Override
  public final void onActivityPaused(final Activity activity) {
    // Clears the held resume even when a listener is attached; it is only read before attaching.
    dispatcher.resumedActivity = null;
  }

  /**
   * Stops that arrive before a listener is attached are only logged: they are neither held nor
   * counted.
   */
  @Override
  public final void onActivityStopped(final Activity activity) {
    if (dispatcher.listener != null) {
      Log.v(TAG, "onActivityStopped with activity: " + activity);
      final MRGServiceImpl service = ((LifecycleStartListener) dispatcher.listener).service;

      IntegrationLocator.getInstance().onStopCalled = true;
      MRGSLog.d("MRGService.onStop() called for: " + activity.getClass().getName());

      ((List) service.activityStack.items).remove(activity);

      for (final IntegrationModule module : (ArrayList<IntegrationModule>) service.moduleRegistry.modules) {
        if (module instanceof ActivityLifecycleListener) {
          ((ActivityLifecycleListener) module).onStop();
        }
      }

      // The app-closing branch runs only when this decrement lands exactly on zero, e.g. counter
      // 2, first stop gives 1, second stop gives 0 and closes.
      service.unusedCounter--;
      MRGSLog.d("MRGService.onStop() activitiesCount: " + service.unusedCounter);

      if (service.unusedCounter == 0) {
        MRGSLog.d("App is closing");

        ((DeviceImpl) MRGSDevice.getInstance()).updateHwMemoryUse();
        final AppInfo appInfo = (AppInfo) AppInfoProvider.getAppInfo();

        final int now = EncryptionUtils.unixTimestamp();
        // Example: session started at 1000, now 1600, gives a duration of 600 in the units of
        // unixTimestamp.
        final int sessionDuration = now - appInfo.sessionStartTime;
        appInfo.sessionCounter = now;
        // Both totals are reloaded from storage rather than taken from memory before this session
        // is added.
        appInfo.allSessionTime = EncryptionUtils.getStoredInt("allSessionKey");
        final int todaySession = EncryptionUtils.getStoredInt("todaySessionKey");

        // add this session's duration to the stored totals
        final int allSession = appInfo.allSessionTime + sessionDuration;
        // Continuing the example: a stored total of 5000 plus 600 gives 5600, which is written
        // back below along with today's total.
        appInfo.allSessionTime = allSession;
        appInfo.todaySessionTime = todaySession + sessionDuration;

        EncryptionUtils.storeInt(allSession, "allSessionKey");
        EncryptionUtils.storeInt(appInfo.todaySessionTime, "todaySessionKey");

        // Request shape: GET carries the applicationExit action; POST carries the session, both
        // totals and the app build info.
        final MRGSMap request = new MRGSMap();
        request.put("GET", new MRGSMap("action", "applicationExit"));

        final MRGSMap params = new MRGSMap();
        params.addObject("session", sessionDuration);
        params.addObject("allSession", appInfo.allSessionTime);
        params.addObject("todaySession", appInfo.todaySessionTime);
        params.addObject("application", appInfo.buildInfoMap());

        request.put("POST", params);
        MRGSTransferManager.enqueueRequest(request);

        // Strict mode and the send time are set before metrics are collected; metrics are prepared
        // only when the collection is non-empty.
        MRGSTransferManager.strictMode = true;
        MRGSTransferManager.lastSendTime = EncryptionUtils.unixTimestamp();
        final MRGSMap metricsRequest = MRGSTransferManager.collectMetrics();
        if (metricsRequest.size() > 0) {
          MRGSTransferManager.prepareRequest(metricsRequest);
        }
        synchronized (MRGSTransferManager.helper) {
          // only verifies that the log buffer is present
          DebugLogger.getInstance().logBuffer.getClass();
        }

        TaskRunner.execute(new TransferRunnable());

        TransferManager.transferActive = true;
        TransferManager.lastCheckTime = EncryptionUtils.unixTimestamp();

        TransferManager.metricsCollector.flush();
        TransferManager.trackerClient.flush();

        // Buffers are saved only when the service reports itself initialized.
        if (MRGService.getInstance().isInitialized()) {
          TaskRunner.execute(new BufferSaver());
        }

        service.serverTimeOffset = null;

        // Modules learn of the close only after all exit sends and flushes are started; appActive
        // is cleared last.
        for (final IntegrationModule module : (ArrayList<IntegrationModule>) service.moduleRegistry.modules) {
          if (module instanceof ActivityLifecycleListener) {
            ((ActivityLifecycleListener) module).onAppClosed();
          }
        }
        service.appActive = false;
      }
    } else {
      Log.v(TAG, "onActivityStopped and the listener is null");
    }
  }

}
