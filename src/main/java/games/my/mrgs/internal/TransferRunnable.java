/*
 * Runs MRGSTransferManager.saveBuffer once, logging any Throwable under the "MRGService" tag
 * instead of letting it escape the thread.
 */
package games.my.mrgs.internal;

import android.util.Log;

public final class TransferRunnable implements Runnable {

  @Override
  public final void run() {
    try {
      MRGSTransferManager.saveBuffer();
    } catch (Throwable e) {
      Log.e("MRGService", e.getMessage(), e);
    }
  }
}
