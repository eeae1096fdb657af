/*
 * A full-screen ad: its process callback hears the ad's events, the visibility impression among
 * them (FullScreenImpressionTask).
 */
package io.bidmachine;

import androidx.annotation.NonNull;

public interface FullScreenAdObject {

    @NonNull
    AdProcessCallback getProcessCallback();
}
