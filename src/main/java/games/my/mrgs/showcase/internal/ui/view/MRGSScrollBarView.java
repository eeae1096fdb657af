/*
 * attach gives a ScrollBarController the list, its adapter and its layout manager, and builds a
 * scroll listener and a data observer that both receive this view. The setters store the count,
 * position and progress and then redraw. onDraw turns those values into the thumb rectangle.
 */
package games.my.mrgs.showcase.internal.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin scroll bar under the carousel: a thumb one item wide that follows the scroll progress.
 */
public final class MRGSScrollBarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int itemCount;
    private int currentPosition;
    private float progress;

    public MRGSScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    /**
     * Fills the controller with the list it follows and registers its listeners on the list.
     */
    public void attach(RecyclerView recyclerView, ScrollBarController controller) {
        controller.recyclerView = recyclerView;
        controller.adapter = recyclerView.getAdapter();
        // The list must use a LinearLayoutManager, or this cast throws.
        controller.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        controller.scrollBar = this;
        controller.scrollListener = new ScrollBarScrollListener(controller, this);
        controller.dataObserver = new ScrollBarDataObserver(controller, this);
        recyclerView.addOnScrollListener(controller.scrollListener);
        // With no adapter set yet, no observer is registered and itemCount keeps its old value, so
        // attach belongs after setAdapter.
        if (controller.adapter != null) {
            controller.adapter.registerAdapterDataObserver(controller.dataObserver);
            setItemCount(controller.adapter.getItemCount());
        }
    }

    public void setScrollProgress(float progress, int position) {
        this.progress = progress;
        this.currentPosition = position;
        invalidate();
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
        invalidate();
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
        // With 5 items, position 2 gives progress 0.5; with one item or none, progress stays 0,
        // which avoids a division by zero.
        this.progress = itemCount > 1 ? (float) position / (itemCount - 1) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemCount <= 0) {
            return;
        }
        final float thumb = (float) getWidth() / itemCount;
        // A width of 400 with 4 items gives a 100-pixel thumb; progress 0.5 puts its left edge at
        // 150.
        final float left = progress * (getWidth() - thumb);
        canvas.drawRect(left, 0, left + thumb, getHeight(), paint);
    }
}
