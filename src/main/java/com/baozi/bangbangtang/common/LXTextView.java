/*
 * A TextView subclass whose three constructors each call an empty init, so it acts as a stock
 * TextView.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * LX 自定义TextView
 */

public class LXTextView extends TextView {
	
	public LXTextView(Context context) {
		super(context);
		init();
	}
	
	public LXTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LXTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
	}
}
