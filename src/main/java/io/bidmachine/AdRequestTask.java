/*
 * Re-runs an ad request from a clean state. It cancels pending work, clears the old response and
 * the completion flags, restarts the timeout, logs and starts tracking the auction, and then
 * either uses a preset bid payload or sends a fresh request.
 */
package io.bidmachine;

import android.content.Context;

import io.bidmachine.core.ErrorLogger;
import io.bidmachine.protobuf.ResponsePayload;
import io.bidmachine.utils.AdError2;

import logging.AuctionLogEvent;

public final class AdRequestTask implements Runnable {

  public final AdRequest adRequest;
  public final Context context;

  public AdRequestTask(AdRequest adRequest, Context context) {
    this.adRequest = adRequest;
    this.context = context;
  }

  @Override
  public final void run() {
    AdRequest adRequest = this.adRequest;
    Context context = this.context;
    try {
      // The reset steps run before the new timeout is subscribed. This keeps a previous attempt's
      // timeout or response from firing against the new one.
      adRequest.cancel();
      adRequest.unsubscribeTimeOut();
      AdResponse adResponse = adRequest.adResponse;
      if (adResponse != null) {
        adResponse.release(adRequest);
        // Released first and then cleared, so the new attempt never sees the old response.
        adRequest.adResponse = null;
      }
      adRequest.isApiRequestCanceled.set(false);
      adRequest.isApiRequestCompleted.set(false);
      adRequest.subscribeTimeOut();
      adRequest.log(new AuctionLogEvent(5));
      adRequest.trackingObject.eventStart(TrackEventType.AuctionRequest);
      ResponsePayload bidPayload = adRequest.adRequestParameters.getBidPayload();
      // A bid payload supplied in the request parameters skips the network request and is
      // processed directly.
      if (bidPayload != null) {
        adRequest.processBidPayload(bidPayload);
      } else {
        adRequest.processRequestObject(context);
      }
    } catch (Throwable t) {
      // Any throwable, including one from the reset steps, becomes a request failure, so listeners
      // are still notified.
      ErrorLogger.log(t);
      adRequest.processRequestFail(AdError2.fromThrowable("Exception loading ad request", t));
    }
  }
}
