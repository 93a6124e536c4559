/*
 * A long press records the pressed cell as the drag position and asks the listener to stop the
 * parent from intercepting touches. From then on this view handles touches itself: it moves the
 * dragged brand into each cell the finger crosses and asks the listener to scroll when the finger
 * is in the top or bottom fifth. Up or cancel ends the drag and lets the parent intercept again.
 */
package com.baozi.bangbangtang.thirdparty.DragGridView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.baozi.bangbangtang.newusercenter.BrowseBrandAdapter;

/**
 * Brand grid whose cells can be reordered by long-press and drag once setIsLongClick(true) is
 * set. The moves go to BrowseBrandAdapter.moveItem; the outer page is scrolled near the edges.
 */
public class BrandGridView extends GridView {
    private BrandGridListener listener;
    /**
     * Off by default, so long presses fall through to normal GridView behaviour until the owner
     * turns reordering on.
     */
    private boolean isLongClick = false;
    /**
     * Adapter position of the dragged cell, or INVALID_POSITION when no drag is running. It
     * follows the brand after each move.
     */
    private int dragPosition = INVALID_POSITION;

    public BrandGridView(Context context) {
        super(context);
        init();
    }

    public BrandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!isLongClick) {
                    return false;
                }
                dragPosition = position;
                if (listener != null) {
                    listener.onRequestDisallowIntercept(true);
                }
                return true;
            }
        });
    }

    public void setIsLongClick(boolean isLongClick) {
        this.isLongClick = isLongClick;
    }

    public void setListener(BrandGridListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            // With no drag running, normal GridView scrolling and clicks apply.
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition(x, y);
                // The cast assumes a BrowseBrandAdapter is set. Only positions below getBrandCount
                // are drop targets, so cells past the brands never receive the dragged brand.
                BrowseBrandAdapter adapter = (BrowseBrandAdapter) getAdapter();
                if (position != INVALID_POSITION && position != dragPosition && position < adapter.getBrandCount()) {
                    adapter.moveItem(dragPosition, position);
                    dragPosition = position;
                }
                if (listener != null) {
                    // Example: height 1000 gives a 200 px edge band and scroll steps of 50 px. The
                    // list scrolls up when y is under 200 and down when y is above 800.
                    int edge = getHeight() / 5;
                    if (y < edge) {
                        listener.onScrollBy(-edge / 4);
                    } else if (y > getHeight() - edge) {
                        listener.onScrollBy(edge / 4);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                if (listener != null) {
                    listener.onRequestDisallowIntercept(false);
                }
                break;
            default:
                break;
        }
        return true;
    }

    public interface BrandGridListener {
        void onRequestDisallowIntercept(boolean disallow);

        void onScrollBy(int distance);
    }
}
