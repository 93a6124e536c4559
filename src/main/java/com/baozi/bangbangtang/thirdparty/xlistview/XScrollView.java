/*
 * Puts a RefreshHeader above a content area inside one vertical LinearLayout, the only child of
 * the ScrollView. While scrolled to the top, downward moves grow the header by the move divided by
 * OFFSET_RADIO and are not passed on. Release past headerHeight starts a refresh, and a Scroller
 * read in computeScroll animates the header to headerHeight while refreshing or back to zero.
 * onLoadMore is called from onScrollChanged when pull and auto load are both on and a downward
 * scroll reaches the bottom, and stopRefresh ends a refresh and closes the header.
 */
package com.baozi.bangbangtang.thirdparty.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * ScrollView with the same pull-to-refresh header as XListView above the content given to setView.
 * Load-more is called when the content is scrolled down to its end while pull and auto load are on.
 */
public class XScrollView extends ScrollView {
    private final static int SCROLL_DURATION = 400;
    /**
     * Finger move divided by this gives the header's growth; 90 pixels grows it by 50.
     */
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is under way; the next event records its raw y.
     */
    private float lastY = -1;
    private Scroller scroller;
    private ScrollViewListener listener;

    /**
     * The ScrollView's only child; its height is the full scrollable height that the load-more
     * test compares against.
     */
    private LinearLayout layout;
    private LinearLayout contentLayout;
    private RefreshHeader header;
    /**
     * Full height of the header content; 0 until measureHeader first runs.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    private boolean enableAutoLoad = false;

    public XScrollView(Context context) {
        super(context);
        initView(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        header = new RefreshHeader(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(layout);
    }

    /**
     * Puts the page content below the header.
     */
    public void setView(LinearLayout content) {
        // Replaces any earlier content, so only one content view is shown at a time.
        contentLayout.removeAllViews();
        contentLayout.addView(content);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
    }

    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    public void setIXScrollViewListener(ScrollViewListener l) {
        listener = l;
    }

    public void stopRefresh() {
        if (pullRefreshing) {
            pullRefreshing = false;
            header.setState(RefreshHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void autoRefresh() {
        if (!enablePullRefresh || pullRefreshing) {
            return;
        }
        // Measured here as well, since autoRefresh may come before any pull has measured the
        // header.
        measureHeader();
        header.setVisibleHeight(headerHeight);
        pullRefreshing = true;
        header.setState(RefreshHeader.STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
        resetHeaderHeight();
    }

    /**
     * Measures the header's first child at this view's width, only while headerHeight is still 0.
     */
    private void measureHeader() {
        if (headerHeight == 0) {
            View content = header.getChildAt(0);
            content.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            headerHeight = content.getMeasuredHeight();
        }
    }

    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        int finalHeight = pullRefreshing ? headerHeight : 0;
        // Starts even when already at the target; a zero distance leaves the height unchanged for
        // the 400 ms.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's current value as the header height and redraws until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            header.setVisibleHeight(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // A pull is taken only when no refresh is running and the view is at its top, with
                // the header open or the finger moving down.
                if (enablePullRefresh && !pullRefreshing && getScrollY() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    measureHeader();
                    header.setVisibleHeight((int) (deltaY / OFFSET_RADIO) + header.getVisibleHeight());
                    // E.g. headerHeight 100, shown 90 and a 36 pixel move adds 20 to give 110, so
                    // the state is ready.
                    header.setState(header.getVisibleHeight() > headerHeight
                            ? RefreshHeader.STATE_READY : RefreshHeader.STATE_NORMAL);
                    // Returning true keeps super from scrolling the content while the header
                    // grows.
                    return true;
                }
                break;
            default:
                lastY = -1;
                // On release with the header open: past headerHeight a refresh starts and the
                // header settles at headerHeight, otherwise it closes.
                if (enablePullRefresh && !pullRefreshing && header.getVisibleHeight() > 0) {
                    if (header.getVisibleHeight() > headerHeight) {
                        pullRefreshing = true;
                        header.setState(RefreshHeader.STATE_REFRESHING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    }
                    resetHeaderHeight();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // t > oldt limits this to downward scrolling, and the second test means the bottom of the
        // content is in view; e.g. layout 2000, view 800 and t 1200 meet it.
        if (enablePullLoad && enableAutoLoad && t > oldt
                && t + getHeight() >= layout.getHeight()) {
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    public interface ScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
