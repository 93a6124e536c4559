package com.baozi.bangbangtang.thirdparty.ClipViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager narrower than its parent, whose neighbouring pages show at its sides: the layout
 * gives it the width of one page and lets its parent draw outside it, and the callers set the
 * page margin and the off-screen page limit.
 */
public class ClipViewPager extends ViewPager {

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
