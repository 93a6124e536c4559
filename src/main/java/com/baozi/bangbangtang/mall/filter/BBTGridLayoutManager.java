/*
 * Grid layout manager whose vertical scrolling can be turned off at construction; when off,
 * canScrollVertically reports false whatever the superclass would allow.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class BBTGridLayoutManager extends GridLayoutManager {

    private boolean scrollEnabled = true;
    public BBTGridLayoutManager(Context context, int spanCount, boolean scrollEnabled) {
        super(context, spanCount);
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

}
