/*
 * Job queued by AdvertisingIdManager.initialize that asks the chosen provider once for its
 * advertising info using the app context. The result is discarded, and any Throwable, including
 * errors, is only logged.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

public final class AdvertisingUpdateRunnable implements Runnable {

  @NonNull public final AdvertisingIdManager updater;

  public AdvertisingUpdateRunnable(@NonNull AdvertisingIdManager updater) {
    this.updater = updater;
  }

  @Override
  public void run() {
    try {
      Context context = MRGService.getAppContext();
      updater.getAdvertisingInfo(context);
    } catch (Throwable th) {
      MRGSLog.vp("bcouldn't update, cause: " + th.getMessage());
    }
  }
}
