/*
 * Placeholder panel for a signed-out user. It inflates its layout into itself, swallows taps
 * anywhere on its area, and passes taps on the login image to a LoginClickListener that the caller
 * sets.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;

public class UnloginView extends LinearLayout {

	private Context context;
	private LoginClickListener loginListener;
	private ImageView loginImage;
	
	public UnloginView(Context context) {
		super(context);
		init(context);
	}
	
	public UnloginView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	
	private void init(Context ctx) {
		this.context = ctx;
		// Inflating with this view as root attaches the children and returns this view itself, so
		// the cast holds and the catch-all listener below lands on the whole panel.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(ctx).inflate(R.layout.view_usercenter_unlogin, this);
		// 拦截点击，避免传递到下层视图
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		loginImage = (ImageView) layout.findViewById(R.id.bbt_usercenter_imageview_unlogin);
		loginImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener can be set at any time after construction; taps made before that,
				// or when none is set, do nothing.
				if (loginListener != null) {
					loginListener.onLoginClick();
				}
			}
		});
		
	}
	
	public void setOnClickLoginListener(LoginClickListener listener) {
		this.loginListener = listener;
	}
	
	public static abstract class LoginClickListener {
		public abstract void onLoginClick();
	}
}
