/*
 * Drives the scroll bar from RecyclerView scroll events. While the list moves, each onScrolled
 * call runs the controller's offset-based update. When scrolling stops, the bar snaps to the first
 * completely visible item.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for scroll events
 */
public final class ScrollBarScrollListener extends RecyclerView.OnScrollListener {
    public final ScrollBarController controller;
    public final MRGSScrollBarView scrollBar;

    public ScrollBarScrollListener(ScrollBarController controller, MRGSScrollBarView scrollBar) {
        this.controller = controller;
        this.scrollBar = scrollBar;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // State 0 is RecyclerView.SCROLL_STATE_IDLE. Dragging and settling states return here,
        // since onScrolled covers them.
        if (newState != 0) {
            return;
        }

        // Once scrolling stops, sync the scroll bar with the first completely visible item
        int itemIndex = -1;
        RecyclerView.LayoutManager layoutManager = controller.recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // With no fully visible item the position is NO_POSITION (-1). findViewByPosition then
            // gives null, itemIndex stays -1, and the bar is left unchanged.
            View view = layoutManager.findViewByPosition(((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition());

            if (view != null) {
                itemIndex = layoutManager.getPosition(view);
            }
        }

        if (itemIndex != -1) {
            scrollBar.setItemCount(controller.adapter.getItemCount());

            // This skips a layout position that is no longer inside the adapter after its data
            // shrank.
            if (itemIndex < controller.adapter.getItemCount()) {
                scrollBar.setCurrentPosition(itemIndex);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        controller.updateScrollBarPosition();
    }
}
