/*
 * Extends ListView with a RefreshHeader added as its first header and a load-more footer added on
 * the first setAdapter. A move at the top grows the header by the finger's distance divided by
 * OFFSET_RADIO; releasing past headerHeight starts a refresh. A Scroller, read each frame in
 * computeScroll, then animates the header to headerHeight while refreshing or to zero otherwise.
 * Load-more starts from a footer click, an upward move while the last row shows, or the list
 * coming to rest at its end with auto load on. pullRefreshing and pullLoading block repeat calls
 * until stopRefresh or stopLoadMore, and the view listens to its own scroll events, passing them
 * to the caller's listener.
 */
package com.baozi.bangbangtang.thirdparty.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh (RefreshHeader as its first header) and load-more (a footer that
 * loads the next page when clicked, pulled up, or reached while auto load is on).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    private final static int SCROLL_DURATION = 400;
    // The header grows by the finger's move divided by this.
    private final static float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no gesture is under way; the next touch event records its raw y first.
     */
    private float lastY = -1;
    private Scroller scroller;
    /**
     * The caller's listener; the list's own listener slot holds this view.
     */
    private OnScrollListener scrollListener;
    private XListViewListener listener;

    private RefreshHeader header;
    /**
     * Full height of the header content, measured after the first layout; a pull past it makes the
     * header ready.
     */
    private int headerHeight;
    private boolean enablePullRefresh = true;
    private boolean pullRefreshing = false;

    private LinearLayout footer;
    private LinearLayout footerContent;
    private ProgressBar footerProgress;
    private TextView footerHint;
    private boolean footerAdded = false;
    private boolean enablePullLoad = false;
    private boolean enableAutoLoad = false;
    private boolean pullLoading = false;

    /**
     * Latest item count from onScroll, headers and footer included, used to test whether the last
     * row is visible.
     */
    private int totalItemCount;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        // Calls super because this class's own setOnScrollListener only stores the caller's
        // listener.
        super.setOnScrollListener(this);

        header = new RefreshHeader(context);
        addHeaderView(header);
        // Measured after layout, when the header has a width; its first child is measured at that
        // width. This runs on every layout but measures only while headerHeight is 0.
        header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (headerHeight == 0) {
                    View content = header.getChildAt(0);
                    content.measure(MeasureSpec.makeMeasureSpec(header.getWidth(), MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                    headerHeight = content.getMeasuredHeight();
                }
            }
        });

        footer = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        footerContent.setPadding(padding, padding, padding, padding);
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerProgress.setVisibility(View.GONE);
        footerHint = new TextView(context);
        footerHint.setText("查看更多");
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footer.addView(footerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The footer content stays hidden until setPullLoadEnable(true).
        footerContent.setVisibility(View.GONE);
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer goes in once, as the last footer.
        if (!footerAdded) {
            footerAdded = true;
            // Added before super.setAdapter, so the list's adapter is built with the footer in
            // place.
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // Turning load-more off also clears a load in progress, so a later enable can start a new
        // one.
        if (!enable) {
            pullLoading = false;
            footerHint.setVisibility(View.VISIBLE);
        }
        footerProgress.setVisibility(View.GONE);
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    public void setXListViewListener(XListViewListener l) {
        listener = l;
    }

    /**
     * The header of this version has no time line; the last time is kept.
     */
    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /**
     * Does nothing unless a refresh is under way, so a second call has no effect.
     */
    public void stopRefresh() {
        if (pullRefreshing) {
            // Cleared before resetHeaderHeight, which reads it and then targets zero.
            pullRefreshing = false;
            header.setState(RefreshHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footerProgress.setVisibility(View.GONE);
            footerHint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the header as if pulled and released, and calls onRefresh.
     */
    public void autoRefresh() {
        // Skipped while disabled or while a refresh is already running, so onRefresh is never
        // called twice at once.
        if (!enablePullRefresh || pullRefreshing) {
            return;
        }
        header.setVisibleHeight(headerHeight);
        pullRefreshing = true;
        header.setState(RefreshHeader.STATE_REFRESHING);
        if (listener != null) {
            listener.onRefresh();
        }
        // With pullRefreshing set, the target is headerHeight, which the header already has, so it
        // stays open.
        resetHeaderHeight();
    }

    private void startLoadMore() {
        // Only one load at a time; pullLoading stays true until stopLoadMore or
        // setPullLoadEnable(false).
        if (!enablePullLoad || pullLoading) {
            return;
        }
        pullLoading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setVisibility(View.GONE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    /**
     * Adds delta to the header's shown height, truncated to whole pixels, and while no refresh
     * runs marks the header ready once past headerHeight; e.g. headerHeight 100, shown 90, delta
     * 18.7 gives 108, ready.
     */
    private void updateHeaderHeight(float delta) {
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            header.setState(header.getVisibleHeight() > headerHeight
                    ? RefreshHeader.STATE_READY : RefreshHeader.STATE_NORMAL);
        }
        // Keeps the list at its first row while the header grows.
        setSelection(0);
        invokeHeaderChanged(header.getVisibleHeight());
    }

    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        // Target height: headerHeight while refreshing, so the header stays open, otherwise zero.
        int finalHeight = pullRefreshing ? headerHeight : 0;
        // Nothing to animate when the header is closed and stays closed.
        if (height == 0 && finalHeight == 0) {
            return;
        }
        // Animates from height to finalHeight over 400 ms; e.g. 150 to 100 while refreshing is a
        // change of -50.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's current value as the header height and redraws until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            header.setVisibleHeight(scroller.getCurrY());
            invokeHeaderChanged(scroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    private void invokeHeaderChanged(int height) {
        // Only a listener of the extended type hears of header changes; its first argument is true
        // once the header is past headerHeight.
        if (scrollListener instanceof OnXScrollListener) {
            OnXScrollListener l = (OnXScrollListener) scrollListener;
            l.onXScrolling(this);
            l.onHeaderHeightChanged(height > headerHeight, header.getTop(), height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gives a start point when the first event seen is not ACTION_DOWN.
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
                // A pull goes to the header when the first row is at the top and the header is
                // already open or the finger moves down; e.g. a 90 pixel move grows it by 50.
                if (enablePullRefresh && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (enablePullLoad && deltaY < 0 && getLastVisiblePosition() == totalItemCount - 1) {
                    startLoadMore();
                }
                break;
            // Any other action, such as up or cancel, ends the gesture.
            default:
                lastY = -1;
                // Release is only acted on while the first row is visible; there a pull past
                // headerHeight starts a refresh, and the header then animates to its target.
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !pullRefreshing && header.getVisibleHeight() > headerHeight) {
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
        // Every event still reaches ListView, so the list scrolls as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // With auto load on, coming to rest with the last row visible starts load-more.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && enableAutoLoad
                && getLastVisiblePosition() == totalItemCount - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Kept for the last-row checks in onTouchEvent and onScrollStateChanged.
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Called back for a pull on the header (onRefresh) and for the next page (onLoadMore).
     */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * A scroll listener that is also told while the header is pulled.
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);

        void onHeaderHeightChanged(boolean isturn, int top, int height);
    }
}
