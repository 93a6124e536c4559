/*
 * A TextView subclass whose three constructors each call init. Since init is empty, it behaves as
 * a plain TextView.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class BBTTextView extends TextView {
	
	public BBTTextView(Context context) {
		super(context);
		init();
	}
	
	public BBTTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public BBTTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
	}
}
