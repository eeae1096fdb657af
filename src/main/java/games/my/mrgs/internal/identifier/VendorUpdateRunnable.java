/*
 * Job queued by VendorIdManager.initialize that asks the chosen vendor provider once for its info
 * using the app context. The result is discarded, and any Throwable is only logged.
 */
package games.my.mrgs.internal.identifier;

import android.content.Context;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGService;

public final class VendorUpdateRunnable implements Runnable {

  @NonNull public final VendorIdManager updater;

  public VendorUpdateRunnable(@NonNull VendorIdManager updater) {
    this.updater = updater;
  }

  @Override
  public void run() {
    try {
      Context context = MRGService.getAppContext();
      updater.getAdvertisingInfo(context);
    } catch (Throwable th) {
      MRGSLog.vp("icouldn't update, cause: " + th.getMessage());
    }
  }
}
