/*
 * Decodes an ad image for the static ad dialog, using the file's bounds and the screen size, and
 * wraps it as a BitmapDrawable. Unlike the banner task, it reports failure as an empty Optional
 * instead of null.
 */
package games.my.mrgs.advertising.internal.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import games.my.mrgs.MRGSDevice;
import games.my.mrgs.advertising.internal.HtmlAdvertDialog;
import games.my.mrgs.utils.BitmapUtils;
import games.my.mrgs.utils.optional.Optional;

import java.util.concurrent.Callable;

public final class StaticBitmapTask implements Callable<Optional<BitmapDrawable>> {

    public final StaticAdsController controller;
    public final String imagePath;

    public StaticBitmapTask(StaticAdsController controller, String imagePath) {

        this.controller = controller;
        this.imagePath = imagePath;
    }

    @Override
    public Optional<BitmapDrawable> call() throws Exception {
        final HtmlAdvertDialog view = controller.dialogRef.get();
        final Rect requested = BitmapUtils.getBitmapBounds(imagePath);
        // Decoding is skipped when the image bounds are empty, the dialog reference is cleared, or
        // the dialog is detached.
        if (!requested.isEmpty() && view != null && !view.isDetached()) {
            final int maxWidth = MRGSDevice.getInstance().getScreenWidth();
            final int maxHeight = MRGSDevice.getInstance().getScreenHeight();
            final Optional<Bitmap> bitmap = BitmapUtils.decodeBitmap(imagePath, requested.width(), requested.height(), maxWidth, maxHeight);
            if (bitmap.isPresent()) {
                // short pause before handing the drawable back
                Thread.sleep(100);

                // The activity is read after the pause, so a dialog that detached during it yields
                // an empty result rather than a drawable.
                final Context context = view.getActivity();
                if (context != null) {
                    return Optional.of(new BitmapDrawable(context.getResources(), bitmap.get()));
                }
            }
        }

        return (Optional<BitmapDrawable>) Optional.EMPTY;
    }

}
