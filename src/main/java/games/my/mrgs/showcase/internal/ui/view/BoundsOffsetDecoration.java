package games.my.mrgs.showcase.internal.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Keeps the first and the last banner at least the given offset away from the list's edges.
 */
public final class BoundsOffsetDecoration extends RecyclerView.ItemDecoration {

    public final int offset;

    public BoundsOffsetDecoration(int offset) {
        this.offset = offset;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left += offset;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right += offset;
        }
    }
}
