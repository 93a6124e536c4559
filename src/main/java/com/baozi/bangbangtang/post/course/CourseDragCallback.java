/*
 * Drives drag-reordering of the course list through ItemTouchHelper. Drag movement is vertical, or
 * in four directions under a GridLayoutManager, and each move goes to ItemMoveListener.onItemMove.
 * While an item is active its background is cleared. clearView restores that background and alpha,
 * then notifies DragEndListener. A drag starts only when the host calls ItemTouchHelper.startDrag.
 */
package com.baozi.bangbangtang.post.course;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class CourseDragCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener adapter;
    private DragEndListener dragEndListener;
    /**
     * Background saved on the first non-idle selection. A dragBackgroundColor of -1 means nothing
     * has been saved yet, and 0 means the item had no background drawable.
     */
    private Drawable dragBackground = null;
    private int dragBackgroundColor = -1; // 背景色

    public CourseDragCallback(ItemMoveListener adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // With long-press off, rows move only after an explicit startDrag call.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0 in both branches, so only drag directions are returned.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        } else {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcViewHolder, RecyclerView.ViewHolder targetViewHolder) {
        int srcPosition = srcViewHolder.getAdapterPosition();
        int toPosition = targetViewHolder.getAdapterPosition();
        // Returning true tells ItemTouchHelper the adapter accepted the move, so it keeps tracking
        // from the new position.
        adapter.onItemMove(srcPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();
        adapter.onItemSwiped(position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fades the row as it slides; for example, a 400px-wide row with dX of -100 gets alpha
            // 1 - 100/400 = 0.75, and a full-width offset reaches 0.
            float alpha = 1.0f - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // Runs only once per callback instance; later selections reuse the first saved value
            // rather than reading their own row.
            if (dragBackground == null && dragBackgroundColor == -1) {
                // 不同状态下使用不同的背景色
                Drawable drawable = viewHolder.itemView.getBackground();
                if (drawable == null) {
                    dragBackgroundColor = 0;
                } else {
                    dragBackground = drawable;
                }
            }
            // Clears the row's background to transparent for as long as it is dragged or swiped.
            viewHolder.itemView.setBackgroundColor(0);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets alpha because the swipe drawing in onChildDraw may have faded the row.
        viewHolder.itemView.setAlpha(1.0f);
        if (dragBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(dragBackground);
        }
        if (dragBackgroundColor != -1) {
            // Also runs when the saved value is 0, which restores a row that had no drawable to a
            // transparent color.
            viewHolder.itemView.setBackgroundColor(dragBackgroundColor);
        }
        if (dragEndListener != null) {
            // Notified only after the row's look is restored.
            dragEndListener.onDragEnd();
        }
    }

    public CourseDragCallback setDragEndListener(DragEndListener listener) {
        this.dragEndListener = listener;
        return this;
    }

    public interface DragEndListener {

        void onDragEnd();
    }

    public interface ItemMoveListener {

        void onItemMove(int fromPosition, int toPosition);

        void onItemSwiped(int position);
    }
}
