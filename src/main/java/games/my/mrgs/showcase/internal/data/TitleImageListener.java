/*
 * Load callback for the showcase title image that only writes a debug log line, on success or on
 * failure with its status, and takes no other action.
 */
package games.my.mrgs.showcase.internal.data;

import androidx.annotation.NonNull;

import games.my.mrgs.MRGSLog;

public final class TitleImageListener implements LoadCallback {

    @Override
    public final void onContentLoaded(@NonNull String url) {
        MRGSLog.d("Showcase title image file loading successful");
    }

    @Override
    public final void onContentLoadingFailed(@NonNull String url, @NonNull FileLoader$LoadingStatus status) {
        MRGSLog.d("Showcase title image file loading failed with status: " + status);
    }
}
