/*
 * A Button subclass whose three constructors each call an empty init, so it acts as a stock
 * Button.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 *LX 自定义button
 */

public class LXButton extends Button {
	
	public LXButton(Context context) {
		super(context);
		init();
	}
	
	public LXButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public LXButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
	}
}
