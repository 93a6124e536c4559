/*
 * HorizontalListView that intercepts a touch stream from its children only when the base class
 * would intercept and the gesture so far is a scroll moving more sideways than up or down. It also
 * declares a listener interface for reaching the left or right edge, and its fading edge is
 * switched off.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;

public class BBTHorizontalListView extends HorizontalListView {
	float downX, downY;
	View.OnTouchListener touchListener;
	private GestureDetector gestureDetector;
	
	public BBTHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        gestureDetector = new GestureDetector(context, new ScrollListener());  
        setFadingEdgeLength(0);  
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {  
        // Because of &&, the gesture detector only sees an event when super returns true. A scroll
        // step with dx 12 and dy 5 is intercepted; one with dx 3 and dy 8 is not.
        return super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev);  
    }  
	
	// 横向滑动距离大于纵向时才算横向滚动
	class ScrollListener extends GestureDetector.SimpleOnGestureListener {  
        @Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
            // Equal distances count as vertical, so they are not intercepted.
            return Math.abs(distanceY) < Math.abs(distanceX);  
        }  
    }
	
	private OnHorizontalEventListener eventListener;
	
	public void setOnHorizontalEventListener(OnHorizontalEventListener listener) {
		this.eventListener = listener;
	}
	
	public interface OnHorizontalEventListener {
		public void onEdgeReached(boolean isLeft);
	}
}
