/*
 * An EditText whose three constructors all call initView, an empty hook, so the widget behaves
 * like a plain EditText whether created from code or XML.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class BBTEditText extends EditText{

	public BBTEditText(Context context) {
		super(context);
		initView();
	}
	
	public BBTEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public BBTEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
	}
}
