/*
 * Keeps the scroll bar in step with the adapter's contents. Every change notification, whatever
 * its range, move or payload, goes to onChanged, which pushes the new item count to the scroll bar
 * and then has the controller recompute the position.
 */
package games.my.mrgs.showcase.internal.ui.view;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Observer for data changes
 */
public final class ScrollBarDataObserver extends RecyclerView.AdapterDataObserver {
    public final ScrollBarController controller;
    public final MRGSScrollBarView scrollBar;

    public ScrollBarDataObserver(ScrollBarController controller, MRGSScrollBarView scrollBar) {
        this.controller = controller;
        this.scrollBar = scrollBar;
    }

    @Override
    public void onChanged() {
        // The count is set before the position update, because updateScrollBarPosition only moves
        // the bar when the item's position is below the adapter's current count.
        scrollBar.setItemCount(controller.adapter.getItemCount());
        controller.updateScrollBarPosition();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
        onChanged();
    }
}
