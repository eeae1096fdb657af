/*
 * Draws a banner bitmap at display density inside a box placed by the subclass's gravity rule,
 * with a drop shadow and optional rounded corners. setBitmap stores the bitmap, its scaled size
 * and a clamping shader, and marks the layout stale; onBoundsChange also marks it stale.
 * updateLayout recomputes the destination rectangles and the shader matrix only when they are
 * stale, on the next draw or outline request. When no bitmap is set, draw renders a placeholder
 * drawable at the current bounds and adopts the result as the bitmap.
 */
package games.my.mrgs.showcase.internal.ui.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.sellevan.steamcity.android.R;

public abstract class BannerDrawable extends Drawable {

    public final Resources resources;

    /**
     * The default of 160 is overwritten in the constructor with the device's densityDpi.
     */
    public int targetDensity = 160;
    public int gravity = Gravity.FILL;

    public Bitmap bitmap;
    public BitmapShader shader;
    public int scaledWidth;
    public int scaledHeight;

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public final Matrix matrix = new Matrix();

    public final Rect destBounds = new Rect();
    public final RectF destRect = new RectF();

    public float cornerRadius;
    /**
     * Starts true so the first updateLayout always computes the destination rectangles.
     */
    public boolean boundsChanged = true;
    public int placeholderResId = View.NO_ID;

    public BannerDrawable(Resources resources, Bitmap bitmap) {
        this.resources = resources;

        final DisplayMetrics metrics = resources.getDisplayMetrics();
        this.targetDensity = metrics.densityDpi;

        // Must run after targetDensity is set, because setBitmap derives scaledWidth and
        // scaledHeight from it.
        setBitmap(bitmap);

        placeholderResId = R.drawable.mrgs_banner_placeholder;
    }

    /**
     * Writes into r where a w by h box sits inside container for the given gravity. updateLayout
     * passes the scaled bitmap size and the current bounds.
     */
    public abstract void applyGravity(int gravity, int w, int h, Rect container, Rect r);

    public final void setCornerRadius(float cornerRadius) {
        if (this.cornerRadius == cornerRadius) {
            return;
        }
        // A radius of 0.05 or less counts as square corners. Clearing the shader makes draw use
        // drawBitmap, while a shader makes draw fill a rounded rectangle with it.
        if (cornerRadius > 0.05f) {
            bitmapPaint.setShader(shader);
        } else {
            bitmapPaint.setShader(null);
        }
        this.cornerRadius = cornerRadius;

        invalidateSelf();
    }

    public final void updateLayout() {
        if (boundsChanged) {
            applyGravity(gravity, scaledWidth, scaledHeight, getBounds(), destBounds);

            destRect.set(destBounds);

            if (shader != null) {
                matrix.setTranslate(destRect.left, destRect.top);
                // The matrix maps bitmap pixels onto destRect. For example, a 400x200 bitmap drawn
                // into an 800x400 destRect at (10,20) is translated to (10,20) and then pre-scaled
                // by 2 on both axes.
                matrix.preScale(destRect.width() / bitmap.getWidth(), destRect.height() / bitmap.getHeight());
                shader.setLocalMatrix(matrix);

                bitmapPaint.setShader(shader);
            }

            // Later draws reuse this layout until the bounds or the bitmap change.
            boundsChanged = false;
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap bitmap = this.bitmap;
        // The placeholder is rendered at the current bounds size, and setBitmap keeps it, so later
        // draws reuse it instead of rendering it again.
        if (bitmap == null && placeholderResId != View.NO_ID) {
            final int width = getBounds().width();
            final int height = getBounds().height();
            bitmap = createPlaceholder(width, height, resources, placeholderResId);
            setBitmap(bitmap);
        }

        if (bitmap == null) {
            return;
        }

        updateLayout();

        final float shadowRadius = resources.getDimensionPixelSize(R.dimen.mrgs_showcase_banner_shadow_radius);
        // Wider-than-tall bitmaps get a shadow offset of 5.2% of the drawn height, others 1%. For
        // a destRect 400 px high that is 20.8 px versus 4 px. On API 23 and above the two-argument
        // getColor is used.
        if (bitmap.getWidth() > bitmap.getHeight()) {
            final float shadowDeltaY = destRect.height() * 0.052f;
            shadowPaint.setShadowLayer(shadowRadius, 0, shadowDeltaY,
                    Build.VERSION.SDK_INT >= 23 ? resources.getColor(R.color.mrgs_banner_shadow_dark_40, null) : resources.getColor(R.color.mrgs_banner_shadow_dark_40));
        } else {
            final float shadowDeltaY = destRect.height() * 0.01f;
            shadowPaint.setShadowLayer(shadowRadius, 0, shadowDeltaY,
                    Build.VERSION.SDK_INT >= 23 ? resources.getColor(R.color.mrgs_banner_shadow_dark_40, null) : resources.getColor(R.color.mrgs_banner_shadow_dark_40));
        }

        // The shadow rectangle is drawn first so that it lies under the image. Without a shader,
        // drawBitmap scales the whole bitmap into destBounds; with one, the rounded rectangle is
        // filled from the shader.
        if (bitmapPaint.getShader() == null) {
            canvas.drawRoundRect(destRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawBitmap(bitmap, null, destBounds, bitmapPaint);
        } else {
            canvas.drawRoundRect(destRect, cornerRadius, cornerRadius, shadowPaint);
            canvas.drawRoundRect(destRect, cornerRadius, cornerRadius, bitmapPaint);
        }
    }

    @Override
    public final int getOpacity() {
        // Reports OPAQUE only for fill gravity, a present bitmap without alpha, full paint alpha
        // and square corners; any other case may leave uncovered or see-through pixels.
        if (gravity != Gravity.FILL
                || bitmap == null
                || bitmap.hasAlpha()
                || bitmapPaint.getAlpha() < 255
                || cornerRadius > 0.05f) {
            return PixelFormat.TRANSLUCENT;
        } else {
            return PixelFormat.OPAQUE;
        }
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        boundsChanged = true;
    }

    @Override
    public final void setAlpha(int alpha) {
        // Skips the invalidation when the alpha is unchanged.
        if (alpha != bitmapPaint.getAlpha()) {
            bitmapPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public final int getAlpha() {
        return bitmapPaint.getAlpha();
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public final ColorFilter getColorFilter() {
        return bitmapPaint.getColorFilter();
    }

    @Override
    public final void setDither(boolean dither) {
        bitmapPaint.setDither(dither);
        invalidateSelf();
    }

    @Override
    public final void setFilterBitmap(boolean filter) {
        bitmapPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override
    public final int getIntrinsicWidth() {
        // Returns the density-scaled size, or -1 when no bitmap is set, which Drawable treats as
        // having no intrinsic size.
        return scaledWidth;
    }

    @Override
    public final int getIntrinsicHeight() {
        return scaledHeight;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.boundsChanged = true;
        // Shader and scaled sizes are rebuilt together with the bitmap, so updateLayout and
        // getIntrinsicWidth never see values from an earlier bitmap.
        if (bitmap != null) {
            this.scaledWidth = bitmap.getScaledWidth(targetDensity);
            this.scaledHeight = bitmap.getScaledHeight(targetDensity);
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        } else {
            this.scaledHeight = -1;
            this.scaledWidth = -1;
            this.shader = null;
        }
    }

    // Renders the placeholder drawable into a bitmap of the given size, or returns null if it can't be loaded.
    private static Bitmap createPlaceholder(int width, int height, Resources resources, @DrawableRes int drawableId) {
        final Drawable placeholderDrawable;
        if (Build.VERSION.SDK_INT >= 21) {
            placeholderDrawable = resources.getDrawable(drawableId, null);
        } else {
            placeholderDrawable = resources.getDrawable(drawableId);
        }
        if (placeholderDrawable == null) {
            return null;
        }

        // The placeholder is drawn at exactly width by height into a fresh ARGB_8888 bitmap, so it
        // fills the current bounds.
        placeholderDrawable.setBounds(0, 0, width, height);
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas placeholderCanvas = new Canvas(bitmap);
        placeholderDrawable.draw(placeholderCanvas);
        return bitmap;
    }
}
