/*
 * Button subclass whose three constructors all call an empty init, so it behaves as a plain
 * Button.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class BBTButton extends Button 
{

	public BBTButton(Context context) 
	{
		super(context);
		init();
	}
	
	public BBTButton(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public BBTButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
	}
}
