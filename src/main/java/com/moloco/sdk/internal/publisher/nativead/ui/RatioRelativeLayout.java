/*
 * Relative layout that, in mode 1, resizes children by fractional ratios before normal measuring.
 * For each child with `h_2` layout params, a ratio strictly between 0 and 1 turns a base size into
 * a new width or height. Other modes measure as a plain `RelativeLayout`. Every touch is also
 * reported to `DetectTouchUtils` before normal dispatch.
 */
package com.moloco.sdk.internal.publisher.nativead.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

public final class RatioRelativeLayout extends RelativeLayout {
    /**
     * Only the value 1 enables ratio sizing; any other value skips it.
     */
    public final int mode;

    public RatioRelativeLayout(Context context, int i) {
        super(context);
        this.mode = i;
    }

    /**
     * Returns `round(base * ratio)`, or null when no base can be found. A positive
     * `dimensionValue` is the base itself. `MATCH_PARENT` (-1) uses `availableSize`.
     * `WRAP_CONTENT` (-2) uses `viewMeasuredSize` if that is not 0. Example: -1 with 900 px free
     * and ratio 0.4 gives 360.
     */
    public static Integer resolveRatioSize(int dimensionValue, int availableSize, int viewMeasuredSize, float ratio) {
        int baseSize = dimensionValue <= 0
                ? (dimensionValue == -1
                ? availableSize
                : (dimensionValue == -2 && viewMeasuredSize != 0) ? viewMeasuredSize : 0)
                : dimensionValue;
        // Zero covers every other negative value, a zero dimension, a zero available size and an
        // unmeasured wrap-content child. All of these leave the child's size as it was.
        if (baseSize == 0) {
            return null;
        }
        return Math.round(baseSize * ratio);
    }

    @Override
    public void onMeasure(int i, int i2) {
        switch (mode) {
            case 1: {
                // Available space is the spec size minus padding, so 1000 wide with 20 px padding
                // on each side gives 960.
                int size = View.MeasureSpec.getSize(i) - getPaddingLeft() - getPaddingRight();
                int size2 = View.MeasureSpec.getSize(i2) - getPaddingTop() - getPaddingBottom();
                for (int i3 = 0; i3 < getChildCount(); i3++) {
                    View childAt = getChildAt(i3);
                    ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                    if (layoutParams instanceof io.bidmachine.rendering.internal.view.h_2) {
                        io.bidmachine.rendering.internal.view.h_2 layoutParams2 = (io.bidmachine.rendering.internal.view.h_2) layoutParams;
                        float f = layoutParams2.c;
                        // Ratios of 0, 1 or above, or negative ratios, are ignored, so the width
                        // stays as declared.
                        if (f > 0.0f && f < 1.0f) {
                            // The measured width comes from the previous pass, since
                            // `super.onMeasure` has not run yet. On a first pass it may be 0,
                            // which makes wrap-content give null.
                            Integer resolveRatioSize = resolveRatioSize(layoutParams2.a, size, childAt.getMeasuredWidth(), f);
                            if (resolveRatioSize != null) {
                                // Writes straight into the child's layout params, so the new size
                                // persists into later passes.
                                layoutParams2.width = resolveRatioSize.intValue();
                            }
                        }
                        float f2 = layoutParams2.d;
                        if (f2 > 0.0f && f2 < 1.0f) {
                            Integer resolveRatioSize2 = resolveRatioSize(layoutParams2.b, size2, childAt.getMeasuredHeight(), f2);
                            if (resolveRatioSize2 != null) {
                                layoutParams2.height = resolveRatioSize2.intValue();
                            }
                        }
                    }
                }
                // Must run after the loop so `RelativeLayout` measures children with the updated
                // width and height.
                super.onMeasure(i, i2);
                return;
            }
            default: {
                super.onMeasure(i, i2);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Reports the event first, then dispatches normally and returns the superclass result
        // unchanged.
        DetectTouchUtils.viewOnTouch("com.moloco", this, motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }
}
