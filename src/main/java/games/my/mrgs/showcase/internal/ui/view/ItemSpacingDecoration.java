/*
 * Each banner's right offset plus its neighbour's left offset adds up to exactly spacing.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the given spacing between neighbouring banners, half on each side.
 */
public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    public final int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = spacing / 2;
        // The right side takes the remainder, so an odd value isn't lost: spacing 7 gives left 3
        // and right 4.
        outRect.right = spacing - spacing / 2;
    }
}
