/*
 * A long press starts a drag only when the adapter is a DragGridAdapter that accepts it. The view
 * then keeps the dragged position, tells the listener to stop the outer scroll from intercepting,
 * and takes over all touches. Each move into another cell calls moveItem, and a finger in the top
 * or bottom fifth triggers smoothScroll. Up or cancel clears the drag, the static flag and the
 * hidden cell.
 */
package com.baozi.bangbangtang.thirdparty.DragGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * GridView whose cells are reordered by long-pressing one and dragging it over the others. Near
 * its top or bottom edge it asks the outer page to scroll.
 */
public class DragGridView extends GridView {
    // Set while a cell is dragged (DragGridAdapter's drag start callback sets it).
    public static boolean dragging = false;

    private DragGridListener listener;
    /**
     * Position of the cell under the finger during the current drag, or INVALID_POSITION when no
     * drag is running.
     */
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // startDrag returns false when the adapter is not draggable. The long press then
                // stays unconsumed and no drag begins.
                if (getAdapter() instanceof DragGridAdapter && ((DragGridAdapter) getAdapter()).startDrag(position)) {
                    dragPosition = position;
                    if (listener != null) {
                        listener.setScrollInterceptDisabled(true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setListener(DragGridListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        // The cast holds because dragPosition is only set after the instanceof check in the
        // long-press handler.
        DragGridAdapter adapter = (DragGridAdapter) getAdapter();
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(x, y);
                if (position != INVALID_POSITION && position != dragPosition) {
                    adapter.moveItem(dragPosition, position);
                    dragPosition = position;
                }
                if (listener != null) {
                    int edge = getHeight() / 5;
                    // Example: height 800 gives a 160 px band and steps of 40 px. The view scrolls
                    // up when y is under 160 and down when y is above 640.
                    if (y < edge) {
                        listener.smoothScroll(-edge / 4);
                    } else if (y > getHeight() - edge) {
                        listener.smoothScroll(edge / 4);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // The flag is static, so this clears it for every DragGridView at once.
                dragging = false;
                adapter.stopDrag();
                if (listener != null) {
                    listener.setScrollInterceptDisabled(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface DragGridListener {
        void setScrollInterceptDisabled(boolean flag);

        void smoothScroll(int length);
    }
}
