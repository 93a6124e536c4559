/*
 * A GridView that, whatever height it is given, measures itself tall enough for all its rows, so
 * it can be placed inside a scrolling parent and show every item.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class BBTWareGridView extends GridView {

    public BBTWareGridView(Context context) {
        super(context);
    }

    public BBTWareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BBTWareGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because the top two bits of a MeasureSpec hold the
        // mode. The value stays in range, and AT_MOST lets the grid take the total height of its
        // rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
