/*
 * Banner drawable that places the bitmap with Gravity.apply, using a left-to-right layout
 * direction (0) and adding no offset of its own.
 */
package games.my.mrgs.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Gravity;

public final class GravityBannerDrawable extends BannerDrawable {

    public GravityBannerDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public final void applyGravity(int gravity, int w, int h, Rect container, Rect r) {
        Gravity.apply(gravity, w, h, container, r, 0);
    }
}
