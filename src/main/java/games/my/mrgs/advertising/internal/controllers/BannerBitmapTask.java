/*
 * Builds a BitmapDrawable for a playable ad banner from an image file, using the file's own bounds
 * and the device screen size, and only while the controller's fragment is still attached. Every
 * failure path returns null rather than throwing, so the caller has to null-check the result.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.advertising.internal.PlayableAdsFragment;
import games.my.mrgs.utils.BitmapUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;

public final class BannerBitmapTask implements Callable<BitmapDrawable> {

    public final PlayableAdsController controller;
    public final String imagePath;

    public BannerBitmapTask(PlayableAdsController controller, String imagePath) {
        this.controller = controller;
        this.imagePath = imagePath;
    }

    @Override
    public BitmapDrawable call() throws Exception {
        // The fragment is read once through the controller's weak reference; a cleared reference
        // gives null and skips decoding.
        final PlayableAdsFragment view = controller.fragmentRef.get();
        final Rect requested = BitmapUtils.getBitmapBounds(imagePath);
        if (!requested.isEmpty() && view != null && !view.isDetached()) {
            final int maxWidth = MRGSDevice.getInstance().getScreenWidth();
            final int maxHeight = MRGSDevice.getInstance().getScreenHeight();
            final Optional<Bitmap> bitmap = BitmapUtils.decodeBitmap(imagePath, requested.width(), requested.height(), maxWidth, maxHeight);
            // The activity is null once the fragment detaches, and without it there are no
            // Resources to build the drawable from.
            final Context context = view.getActivity();
            if (bitmap.isPresent() && context != null) {
                return new BitmapDrawable(context.getResources(), bitmap.get());
            }
        }

        return null;
    }

}
