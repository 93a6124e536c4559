/*
 * Shows a list of strings as a vertical picker inside a scroll view. setItems pads the list with
 * offset empty strings on each side, builds one centred TextView per entry and sizes the view to
 * offset * 2 + 1 rows of the first row's height. Scrolling recomputes selectedIndex from the
 * scroll offset, lifting the finger smooth-scrolls to that row, and refreshColors gives the
 * selected row one colour and every other row another. setOffset must come before setItems, since
 * both the padding and the height use it.
 */
package com.baozi.bangbangtang.thirdparty;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: offset blank rows above and below the items, so the row in the middle of the
 * (offset * 2 + 1) visible rows is the selected one. It snaps to a row when the finger lifts.
 */
public class WheelView extends ScrollView {
    /**
     * One TextView per padded entry; child i matches items index i, which refreshColors relies on.
     */
    private LinearLayout views;
    /**
     * The padded list: offset blank strings, then the given items, then offset more blanks.
     */
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    /**
     * Index into the padded items, so the first real item sits at offset; e.g. offset 1 and
     * position 0 give 1.
     */
    private int selectedIndex = 1;
    /**
     * Height of one row, measured once from the first row; scroll and touch handling skip their
     * work while it is still 0.
     */
    private int itemHeight = 0;

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * A ScrollView takes a single child, so all rows go into this one vertical LinearLayout.
     */
    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = new ArrayList<String>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        // Old rows are dropped so the children match the new padded list one to one.
        views.removeAllViews();
        // Ten density-independent pixels in real pixels; at density 2 this is 20.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(padding, padding, padding, padding);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Measured only on the first call with rows; later calls reuse the value, so every row is
        // taken to be this tall.
        if (itemHeight == 0 && views.getChildCount() > 0) {
            TextView first = (TextView) views.getChildAt(0);
            first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = first.getMeasuredHeight();
        }
        // With offset 1 and itemHeight 60 the view becomes 180 pixels tall: three rows, with the
        // middle one selected.
        getLayoutParams().height = itemHeight * (offset * 2 + 1);
        setLayoutParams(getLayoutParams());
        refreshColors();
    }

    /**
     * position counts the items given to setItems, from 0.
     */
    public void setSeletion(int position) {
        selectedIndex = position + offset;
        // Scrolling down by position rows brings padded row position + offset to the middle row.
        final int y = position * itemHeight;
        // Posted rather than run now, so the scroll comes after work already queued on the view,
        // such as laying out rows just added.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, y);
            }
        });
        refreshColors();
    }

    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public int getSeletedIndex() {
        return selectedIndex - offset;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            // Rounds to the nearest row: with itemHeight 60, t 89 gives 1 and t 91 gives 2.
            int position = Math.round((float) t / itemHeight);
            // Clamped to the real items, from offset to items.size() - offset - 1, so scrolling
            // past either end never selects a blank row.
            selectedIndex = Math.max(offset, Math.min(items.size() - offset - 1, position + offset));
            refreshColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        // On release, snaps to the row now selected; posted so it runs after super has handled
        // this event.
        if (ev.getAction() == MotionEvent.ACTION_UP && itemHeight > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    // (selectedIndex - offset) rows down centres the selected item; e.g.
                    // selectedIndex 3, offset 1 and itemHeight 60 give y 120.
                    smoothScrollTo(0, (selectedIndex - offset) * itemHeight);
                }
            });
        }
        return handled;
    }

    @Override
    public void fling(int velocityY) {
        // A fling would stop between rows; the row under the middle is snapped to on release.
        super.fling(velocityY / 3);
    }

    /**
     * Called after each change of selectedIndex, so the highlighted row follows the selection.
     */
    private void refreshColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#333333")
                    : Color.parseColor("#bbbbbb"));
        }
    }
}
