/*
 * Handles messages whose arg1 is 1000 by running referral tracking, and sets
 * MRGSTransferManager.referrerChecked only when trackReferralParams returns true. It returns true
 * for arg1 1000 whatever the tracking outcome, and false for any other message so the Handler can
 * process it.
 */
package games.my.mrgs.internal;

import android.os.Handler;
import android.os.Message;

import games.my.mrgs.MRGService;

public final class ServiceMessageHandler implements Handler.Callback {

  @Override
  public final boolean handleMessage(Message message) {
    if (message.arg1 == 1000) {
      if (((MRGServiceImpl) MRGService.getInstance()).trackReferralParams()) {
        MRGSTransferManager.referrerChecked = true;
      }
      return true;
    }
    return false;
  }
}
