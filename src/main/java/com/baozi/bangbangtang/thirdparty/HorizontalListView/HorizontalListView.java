/*
 * Scrolling is held as an x offset. Gestures and the Scroller only change nextX and request a
 * layout. onLayout then shifts the children by the difference from currentX, moves those that left
 * the screen into a recycle queue, adds adapter views at either side to fill the gaps, and places
 * them in a row. Only visible items are children: leftViewIndex and rightViewIndex bound them in
 * adapter positions, and maxX becomes known once the last item has been laid out. A data change
 * rebuilds the children but keeps the scroll position, while an invalidation resets to the start.
 */
package com.baozi.bangbangtang.thirdparty.HorizontalListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's views out from left to right and scrolls them sideways, with
 * fling, item clicks and a listener told of each scroll step and the total scrolled distance.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Adapter position just left of the first child, so the first child sits at leftViewIndex + 1.
     * It is -1 when item 0 is the first child.
     */
    private int leftViewIndex = -1;
    /**
     * Adapter position of the next view to add on the right, one past the last child.
     */
    private int rightViewIndex = 0;
    /**
     * currentX is the offset the children are laid out for; nextX is the offset the next layout
     * moves to.
     */
    private int currentX;
    private int nextX;
    /**
     * Largest scroll offset. It stays Integer.MAX_VALUE, which leaves scrolling unbounded on the
     * right, until fillListRight adds the last item.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Left edge of the first child relative to this view, always zero or negative.
     */
    private int displayOffset = 0;
    private Scroller scroller;
    private GestureDetector gesture;
    private Queue<View> removedViewQueue = new LinkedList<View>();
    private boolean dataChanged = false;
    private OnScrollHorizontalListViewListener scrollListener;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidation drops every child and returns to offset 0, unlike onChanged, which
            // keeps the position.
            reset();
            invalidate();
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gesture = new GestureDetector(context, onGesture);
        initView();
    }

    private void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
    }

    private void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    public void setOnScrollHorizontalListViewListener(OnScrollHorizontalListViewListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Measures a fresh, unattached view for item 0 to take its height.
            View child = adapter.getView(0, null, this);
            measureItem(child);
            setMeasuredDimension(getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    private void measureItem(View child) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // Only a positive fixed size is exact. MATCH_PARENT and WRAP_CONTENT are negative, so they
        // measure unconstrained, with the height capped at this view's own height once it has one.
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : getHeight() > 0 ? MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // A viewPos of -1 appends after the last child and 0 inserts before the first. Adding
        // inside the layout pass avoids requesting another layout.
        addViewInLayout(child, viewPos, params, true);
        measureItem(child);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            // Rebuilds from item 0 at offset 0 but aims at the old offset. The dx below is then
            // minus the old offset, and fillList adds items until the old position is covered.
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
        }
        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // Negative when scrolling toward later items. Example: currentX 0 and nextX 30 give dx
        // -30, which moves every child 30 px left.
        int dx = currentX - nextX;
        // Order matters: removing first frees views for fillList to reuse from the queue, and
        // positionItems needs the final child list.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        // While a fling runs, each layout posts another one, animating the scroll frame by frame.
        if (!scroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void fillList(final int dx) {
        int edge = 0;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, final int dx) {
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            rightEdge += child.getMeasuredWidth();
            if (rightViewIndex == adapter.getCount() - 1) {
                // Content width minus view width. Example: width 500 and three 200 px items give a
                // right edge of 600 at offset 0, so maxX is 100. A list shorter than the view
                // gives 0.
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, final int dx) {
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            // Keeps the first child's left edge correct now that the new child sits before it.
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(final int dx) {
        View child = getChildAt(0);
        while (child != null && child.getRight() + dx <= 0) {
            // Adding the width keeps the next child in place once this one is gone.
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(final int dx) {
        if (getChildCount() > 0) {
            // Applies this pass's shift, then places the children edge to edge from there, all at
            // the top.
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = super.dispatchTouchEvent(ev);
        // The children and the gesture detector both see every event, and either one handling it
        // is enough.
        handled |= gesture.onTouchEvent(ev);
        return handled;
    }

    private GestureDetector.OnGestureListener onGesture = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling at once.
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            synchronized (HorizontalListView.this) {
                // The velocity is negated because a leftward swipe has negative velocity but must
                // scroll toward larger offsets. The fling is bounded by 0 and maxX.
                scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is positive when the finger moves left, which advances the list. The
                // clamp keeps nextX within 0..maxX, and the listener receives this clamped offset
                // as totalDx.
                nextX += (int) distanceX;
                nextX = Math.max(0, Math.min(nextX, maxX));
            }
            requestLayout();
            if (scrollListener != null) {
                scrollListener.onScroll(e1, e2, distanceX, distanceY, nextX);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Rect viewRect = new Rect();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.getHitRect(viewRect);
                if (viewRect.contains((int) e.getX(), (int) e.getY())) {
                    // Converts the child index to an adapter position. Example: leftViewIndex 4
                    // and a tap on the third child (i = 2) give position 7.
                    int position = leftViewIndex + 1 + i;
                    if (getOnItemClickListener() != null) {
                        getOnItemClickListener().onItemClick(HorizontalListView.this, child, position,
                                adapter.getItemId(position));
                    }
                    break;
                }
            }
            return true;
        }
    };

    /**
     * Told of each scroll step; totalDx is how far the list is scrolled from its start.
     */
    public interface OnScrollHorizontalListViewListener {
        void onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY, float totalDx);
    }
}
