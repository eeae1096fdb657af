/*
 * Pairs a decoded banner bitmap with the cache quality it came from.
 */
package games.my.mrgs.showcase.internal.data;

import android.graphics.Bitmap;

import games.my.mrgs.showcase.internal.utils.AdsImageUtils;

public final class BitmapResult {

    /**
     * Shared result with a null bitmap and null quality, used when nothing is cached yet.
     */
    public static final BitmapResult EMPTY = new BitmapResult(null, null);

    public final Bitmap bitmap;
    public final AdsImageUtils.QUALITY quality;

    public BitmapResult(Bitmap bitmap, AdsImageUtils.QUALITY quality) {
        this.bitmap = bitmap;
        this.quality = quality;
    }
}
