package games.my.mrgs.showcase.internal.ui.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Manages the state of scroll bar for a RecyclerView element.
 */
public final class ScrollBarController {

    /**
     * Width of the element inside the recyclerView. Cached to speed up calculations.
     */
    public int childWidth;

    public RecyclerView recyclerView;
    public RecyclerView.Adapter<?> adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Current scroll bar to manage
     */
    public MRGSScrollBarView scrollBar;

    public ScrollBarScrollListener scrollListener;
    public ScrollBarDataObserver dataObserver;

    /**
     * Updates the scroll bar from the current scroll offset and the leftmost child
     * that reaches the center area of the recyclerView.
     */
    public final void updateScrollBarPosition() {
        // Picks the child with the smallest right edge whose right edge still reaches past half of
        // the space left after one child width, i.e. the leftmost child near the center.
        View closestChild = null;
        int leftBound = Integer.MAX_VALUE;

        int index = 0;
        int childCount = layoutManager.getChildCount();
        if (childCount != 0) {
            for (; index < childCount; index++) {
                View child = layoutManager.getChildAt(index);

                int childLeft = (int) child.getX();
                if (childLeft + child.getMeasuredWidth() < leftBound) {
                    // Example: recyclerView 1000 wide, child 300 wide gives threshold 350; a child
                    // at x=100 (right edge 400) qualifies, one at x=-100 (right edge 200) does
                    // not.
                    if (child.getMeasuredWidth() + childLeft >= (recyclerView.getMeasuredWidth() - getChildWidth()) / 2.0f) {
                        leftBound = childLeft;
                        closestChild = child;
                    }
                }
            }
        }

        if (closestChild == null) return;

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(closestChild);
        int adapterPosition = holder != null ? holder.getAbsoluteAdapterPosition() : -1;
        // -1 means the holder is missing or not bound to an adapter position.
        if (adapterPosition == -1) {
            return;
        }

        int dataLength = adapter.getItemCount();
        // Positions past the item count wrap back into range; for example position 23 with 10
        // items becomes 3. The dataLength check avoids a modulo by zero on an empty adapter.
        while (adapterPosition >= dataLength && dataLength != 0) {
            adapterPosition %= dataLength;
        }

        // Relative scroll offset in the range [0, 1]
        float scrollOffset = (float) recyclerView.computeHorizontalScrollOffset() /
                (recyclerView.computeHorizontalScrollRange() -
                        recyclerView.computeHorizontalScrollExtent());
        // When range equals extent the division yields NaN or infinity, which fails these checks,
        // so nothing is updated.
        if (scrollOffset >= 0 && scrollOffset <= 1 && adapterPosition < dataLength) {
            scrollBar.setScrollProgress(scrollOffset, adapterPosition);
        }
    }

    /**
     * @return the element width in the recyclerView
     */
    private int getChildWidth() {
        // 0 means not cached yet; it stays 0 while every child still measures zero width, so the
        // search repeats on later calls.
        if (childWidth == 0) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                if (recyclerView.getChildAt(i).getMeasuredWidth() != 0) {
                    childWidth = recyclerView.getChildAt(i).getMeasuredWidth();
                    break;
                }
            }
        }
        return childWidth;
    }
}
