package games.my.mrgs.utils;

import android.graphics.Bitmap;

import games.my.mrgs.utils.optional.Optional;

/**
 * Bitmap sizing helpers of the SDK's image loaders.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * The largest power of two by which the image can be shrunk and still cover the requested size.
     */
    public static float calculateScale(int width, int height, int reqWidth, int reqHeight) {
        int scale = 1;
        while (reqWidth > 0 && reqHeight > 0 && width / (scale * 2) >= reqWidth && height / (scale * 2) >= reqHeight) {
            scale *= 2;
        }
        return scale;
    }

    /**
     * The bitmap scaled to fit the requested size, keeping its aspect ratio; empty when it can't be.
     */
    public static Optional<Bitmap> scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight, boolean filter) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return Optional.empty();
        }
        if (reqWidth <= 0 || reqHeight <= 0) {
            return Optional.of(bitmap);
        }
        final float ratio = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        final int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Optional.of(Bitmap.createScaledBitmap(bitmap, width, height, filter));
    }

    /**
     * The size of the image file, read without decoding it; empty when it is no image.
     */
    public static android.graphics.Rect getBitmapBounds(String path) {
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        return new android.graphics.Rect(0, 0, Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * The image of a width x height file decoded, shrunk to fit maxWidth x maxHeight; empty when
     * it can't be decoded.
     */
    public static Optional<Bitmap> decodeBitmap(String path, int width, int height, int maxWidth, int maxHeight) {
        final android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inSampleSize = (int) calculateScale(width, height, maxWidth, maxHeight);
        return Optional.ofNullable(android.graphics.BitmapFactory.decodeFile(path, options));
    }
}
