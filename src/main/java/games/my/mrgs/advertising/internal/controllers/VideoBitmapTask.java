/*
 * Decodes the background image for a video ad, using the file's bounds and the screen size, and
 * wraps it as a BitmapDrawable; any failure yields an empty Optional. Before decoding, it only
 * checks that the fragment reference is still set.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.advertising.internal.BackgroundAdsFragment;
import games.my.mrgs.utils.BitmapUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;

public final class VideoBitmapTask implements Callable<Optional<BitmapDrawable>> {

    public final VideoAdsController controller;
    public final String imagePath;

    public VideoBitmapTask(VideoAdsController controller, String imagePath) {

        this.controller = controller;
        this.imagePath = imagePath;
    }

    @Override
    public Optional<BitmapDrawable> call() throws Exception {
        final BackgroundAdsFragment view = controller.viewRef.get();
        // An empty bounds rectangle (zero or negative width or height) skips decoding entirely.
        final Rect requested = BitmapUtils.getBitmapBounds(imagePath);
        // The fragment may detach while decoding, so the activity is checked before use.
        if (!requested.isEmpty() && view != null) {
            final int maxWidth = MRGSDevice.getInstance().getScreenWidth();
            final int maxHeight = MRGSDevice.getInstance().getScreenHeight();
            final Optional<Bitmap> bitmap = BitmapUtils.decodeBitmap(imagePath, requested.width(), requested.height(), maxWidth, maxHeight);
            // getActivity() returns null once the fragment detaches.
            final Context context = view.getActivity();
            if (bitmap.isPresent() && context != null) {
                // The drawable takes the activity's resources, so its density follows that
                // activity's display metrics.
                return Optional.of(new BitmapDrawable(context.getResources(), bitmap.get()));
            }
        }

        return (Optional<BitmapDrawable>) Optional.EMPTY;
    }

}
