/*
 * Runnable base whose run forwards a visibility impression to the full-screen ad's process
 * callback.
 */
package io.bidmachine;

public abstract class VisibilityImpressionTask implements Runnable {

    @Override
    public final void run() {
        // Expects to be run as a FullScreenImpressionTask
        ((FullScreenImpressionTask) this).fullScreenAd.getProcessCallback().processVisibilityTrackerImpression();
    }

}
