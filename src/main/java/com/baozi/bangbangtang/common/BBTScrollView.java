/*
 * A ScrollView that leaves mostly horizontal gestures to its children by adding a gesture test to
 * the usual intercept decision. Fading edges are turned off in both constructors.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义scrollview解决左右滑动时阻止scrollview滑动
 */
public class BBTScrollView extends ScrollView {
    private GestureDetector gestureDetector ;
    View.OnTouchListener touchListener ;

    public BBTScrollView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context,new ScrollGestureListener());
        this.setFadingEdgeLength(0);
    }

    public BBTScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context,new ScrollGestureListener());
        this.setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // Both checks must agree: the base class must want to intercept, and the detector's
        // onScroll must report a mostly vertical move. Because && short-circuits, the detector
        // only sees events the base class would intercept.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);
    }



    class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
            // This compares the deltas of each scroll event. With dx 3 and dy 12 it returns true
            // and the scroll view takes over. With dx 12 and dy 3, or with equal deltas, it
            // returns false and the child keeps the swipe.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            return false;
        }
    }
}
