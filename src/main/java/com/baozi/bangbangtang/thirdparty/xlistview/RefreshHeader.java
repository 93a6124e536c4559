/*
 * Pull-to-refresh header view that inflates a layout holding an arrow, a spinner and a hint text,
 * and shows one of three states. A list drives it by calling setVisibleHeight as the user drags
 * and setState as thresholds are crossed. setState swaps the arrow and the spinner, sets the hint
 * text and picks a half-turn arrow animation by comparing the new state with the one kept in
 * currentState. The inner layout starts at zero height, so nothing shows until a height is set.
 */
package com.baozi.bangbangtang.thirdparty.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class RefreshHeader extends LinearLayout {
	private LinearLayout headerLayout;
	
    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView hintText;
    
    private Animation rotateUpAnimation;
    private Animation rotateDownAnimation;
    
    /**
     * Milliseconds for each half-turn animation of the arrow.
     */
    private final int rotateDuration = 180;
    private boolean flipped;
    
    /**
     * Last applied state. setState reads it to choose which arrow animation to run, so it is
     * overwritten only after the switch.
     */
    private int currentState = STATE_NORMAL;
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public RefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // A height of 0 makes the header start collapsed; setVisibleHeight grows it later.
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);

        headerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.vw_header, null);
        addView(headerLayout, layoutParams);
        // Bottom gravity aligns the inflated content to the bottom edge of this view.
        setGravity(Gravity.BOTTOM);

        arrowImage = (ImageView) findViewById(R.id.header_arrow);
        hintText = (TextView) findViewById(R.id.header_hint_text);
        progressBar = (ProgressBar) findViewById(R.id.header_progressbar);

        // Turns the arrow half a turn about its own centre. Fill-after keeps it flipped once the
        // animation ends, and rotateDownAnimation starts from that end angle to turn it back.
        rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
        		Animation.RELATIVE_TO_SELF, 0.5f,
        		Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setDuration(rotateDuration);
        rotateUpAnimation.setFillAfter(true);
        rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setDuration(rotateDuration);
        rotateDownAnimation.setFillAfter(true);
    }

    public void setState(int state) {
        if (state == currentState && flipped) {
        	// Nothing changed
        	flipped = true;
        }
        else {
        	if (state == STATE_REFRESHING) {
        		arrowImage.clearAnimation();
        		arrowImage.setVisibility(View.INVISIBLE);
        		progressBar.setVisibility(View.VISIBLE);
        	} else {
        		arrowImage.setVisibility(View.VISIBLE);
        		progressBar.setVisibility(View.INVISIBLE);
            }
        	
        	switch(state) {
	            case STATE_NORMAL:
	            	// Only an arrow flipped in READY is turned back. Coming from REFRESHING, the
	            	// arrow had its animation cleared, so it simply reappears upright.
	            	if (currentState == STATE_READY) {
	            	    arrowImage.startAnimation(rotateDownAnimation);
	            	}
	            	if (currentState == STATE_REFRESHING) {
	            	    arrowImage.clearAnimation();
	            	}
	            	hintText.setText(R.string.header_hint_refresh_normal);
	                break;
	            case STATE_READY:
	                // This guard keeps repeated READY calls during a drag from restarting the flip
	                // on every call.
	                if (currentState != STATE_READY) {
	                    arrowImage.clearAnimation();
	                    arrowImage.startAnimation(rotateUpAnimation);
	                    hintText.setText(R.string.header_hint_refresh_ready);
	                }
	                break;
	            case STATE_REFRESHING:
	                hintText.setText(R.string.header_hint_refresh_loading);
	                break;
	            default:
	        }
	        
	        currentState = state;
        }
    }
    
    public void setVisibleHeight(int height) {
    	// Negative heights are clamped, e.g. a drag giving -15 yields a zero-height header.
    	if (height < 0) height = 0;
    	
    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
    	lp.height = height;
    	headerLayout.setLayoutParams(lp);
    }
    
    public int getVisibleHeight() {
    	// Reports the laid-out height, so right after setVisibleHeight it still returns the old
    	// value until the next layout pass.
    	return headerLayout.getHeight();
    }
}
