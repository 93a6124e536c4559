package com.baozi.bangbangtang.thirdparty.ClipViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager narrower than its parent, whose neighbouring pages show at its sides (the parent does
 * not clip them). A tap on such a side page turns to that page.
 */
public class ClipViewPager extends ViewPager {
    private float downX;

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) < 10) {
            // Taps outside the pager's own width land on a side page.
            if (ev.getX() < 0 && getCurrentItem() > 0) {
                setCurrentItem(getCurrentItem() - 1);
                return true;
            } else if (ev.getX() > getWidth() && getAdapter() != null
                    && getCurrentItem() < getAdapter().getCount() - 1) {
                setCurrentItem(getCurrentItem() + 1);
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
