/*
 * Runnable that reports a visibility impression for the full-screen ad it holds, through the run
 * method of VisibilityImpressionTask.
 */
package io.bidmachine;

import androidx.annotation.NonNull;

public final class FullScreenImpressionTask extends VisibilityImpressionTask {

    @NonNull
    public final FullScreenAdObject fullScreenAd;

    public FullScreenImpressionTask(@NonNull FullScreenAdObject fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }

}
