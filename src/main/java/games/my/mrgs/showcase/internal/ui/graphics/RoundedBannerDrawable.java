/*
 * Banner drawable with the same Gravity.apply placement as GravityBannerDrawable that also reports
 * an outline. The outline is a rounded rectangle matching the drawn banner, so view clipping and
 * elevation shadows follow its corners.
 */
package games.my.mrgs.showcase.internal.ui.graphics;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.NonNull;

public final class RoundedBannerDrawable extends BannerDrawable {

    public RoundedBannerDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    @Override
    public final void applyGravity(int gravity, int w, int h, Rect container, Rect r) {
        Gravity.apply(gravity, w, h, container, r, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public final void getOutline(@NonNull Outline outline) {
        // Refreshes the layout first so destBounds matches the current bounds even if the outline
        // is requested before the first draw.
        updateLayout();
        outline.setRoundRect(destBounds, cornerRadius);
    }
}
