/*
 * Serves several roles chosen by the constructor. The int mode fixes what the untyped primary and
 * secondary fields hold. Mode 0 is the singleton, with a lock object and a session map. Mode 1 is
 * URL tracking, with a URL list and a TrackingEvent. Mode 2 is init completion, with an
 * InitController and a session id. Mode 3 supplies initialization params, with a
 * ConfigValueProvider and data restrictions. Each method casts the fields according to one of
 * these layouts.
 */
package io.bidmachine;

import android.content.Context;
import android.util.Base64;

import callbacks.InitCallback;
import app.media.ConfigValueProvider;
import init.InitController;
import storage.PreferencesProvider;

import io.bidmachine.core.ResultCallback;
import io.bidmachine.models.DataRestrictions;
import io.bidmachine.models.TargetingInfo;
import io.bidmachine.protobuf.AdNetwork;
import io.bidmachine.protobuf.InitResponse;
import io.bidmachine.tracking.TrackingEvent;
import io.bidmachine.util.PrefsUtils;
import io.bidmachine.utils.AdError2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class InitManager implements ResultCallback, InitializationParams {

  /**
   * Volatile so that double-checked locking in getInstance publishes a fully built instance. That
   * instance is always a mode-0 InitManager.
   */
  public static volatile InitManager instance;

  public static InitManager getInstance() {
    InitManager localInstance = instance;
    if (localInstance == null) {
      synchronized (InitManager.class) {
        localInstance = instance;
        if (localInstance == null) {
          instance = localInstance = new InitManager();
        }
      }
    }
    return localInstance;
  }

  // Selects the role of this instance; set by the constructor used.
  public final int mode;
  public final Object primary;
  public final Object secondary;

  public InitManager() {
    mode = 0;
    primary = new Object();
    // Map of sessions that removeSession edits while holding primary as its lock.
    secondary = new HashMap<>();
  }

  public InitManager(DataRestrictionsImpl dataRestrictions) {
    mode = 3;
    primary = new ConfigValueProvider(20);
    secondary = dataRestrictions;
  }

  public InitManager(ArrayList urls, TrackingEvent trackingEvent) {
    mode = 1;
    primary = urls;
    secondary = trackingEvent;
  }

  public InitManager(InitController controller, String sessionId) {
    mode = 2;
    secondary = controller;
    // The session id is stored with the init data and passed to SdkConfig.configure on success.
    primary = sessionId;
  }

  @Override
  public boolean isTestMode() {
    return SdkConfig.getConfig().testMode;
  }

  @Override
  public TargetingInfo getTargetingInfo() {
    // Expects the mode-3 layout, where primary is the ConfigValueProvider.
    return (ConfigValueProvider) primary;
  }

  @Override
  public DataRestrictions getDataRestrictions() {
    // Expects the mode-3 layout, where secondary holds the DataRestrictionsImpl.
    return (DataRestrictions) secondary;
  }

  public void removeSession(String sessionId) {
    // Expects the mode-0 layout. Removing an id that is absent leaves the map unchanged.
    synchronized (primary) {
      ((HashMap<?, ?>) secondary).remove(sessionId);
    }
  }

  @Override
  public void onFail(Object data) {
    switch (mode) {
      case 1: {
        AdError2 error = (AdError2) data;
        // A null error is replaced with a generic "Failed to track URL" error, so the error event
        // always carries one.
        AdError2 trackedError = error == null ? AdError2.fromMessage("Failed to track URL") : error;
        EventTracker.trackEvent((List) primary, (TrackingEvent) secondary,
            TrackEventType.Error.getActionValue(), trackedError);
        return;
      }
      default: {
        // Every mode other than 1 is treated as the mode-2 layout. The failure is dispatched
        // through the controller as a CallbackRunnable with code 1.
        InitController controller = (InitController) secondary;
        InitCallback callback = (InitCallback) controller.listener;
        controller.dispatch(new CallbackRunnable(callback, 1));
        return;
      }
    }
  }

  @Override
  public void onSuccess(Object data) {
    switch (mode) {
      case 1:
        // A successful URL track needs no follow-up.
        return;
      default: {
        InitResponse initResponse = (InitResponse) data;
        String sessionId = (String) primary;
        InitController controller = (InitController) secondary;
        // The controller is completed first, even when the response is null, so a null response
        // only finishes initialization.
        controller.complete();
        if (initResponse != null) {
          Context context = (Context) controller.context;
          try {
            // The response protobuf is cached as Base64 text under "initData", alongside the
            // session id it came from. A failed write is ignored and does not stop configuration.
            String encoded = Base64.encodeToString(initResponse.toByteArray(), Base64.DEFAULT);
            PrefsUtils.putString(PreferencesProvider.getPreferences(context), "initData", encoded);
            PrefsUtils.putString(PreferencesProvider.getPreferences(context), "init_data_session_id", sessionId);
          } catch (Exception ignored) {
            // Caching the init data is best-effort.
          }
          InitCallback callback = (InitCallback) controller.listener;
          SdkConfig config = (SdkConfig) callback.target;
          // SessionManager's current session id and the id this instance was built with are passed
          // separately, so they may differ.
          config.configure(SessionManager.get()
              .getSessionId(), initResponse, sessionId);
          // Extras and adapter registration happen only when the config holds an app context.
          if (config.appContext != null) {
            ExtraParamsManager.get()
                .setExtras(config.appContext, initResponse.getExtras());
            setupNetworkAdapters(
                config.appContext,
                initResponse.getAdNetworksList());
          }
        }
        return;
      }
    }
  }

  private void setupNetworkAdapters(Context context, List<AdNetwork> adNetworksList) {
    // A null list registers nothing. Each network is registered in list order.
    if (adNetworksList != null) {
      for (AdNetwork adNetwork : adNetworksList) {
        NetworkRegistry.registerInitNetwork(context, adNetwork);
      }
    }
  }
}
