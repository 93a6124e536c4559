/*
 * Inflates an error layout with a retry button into this LinearLayout and forwards each click on
 * that button to an optional OnRetryClickListener; with no listener set, clicks do nothing.
 */
package com.baozi.bangbangtang.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;

public class BBTWebErrorView extends LinearLayout {
	/**
	 * Initialized after the superclass constructor returns but before either constructor body
	 * calls inflateLayout, so inflation uses the application-wide context from AppContext rather
	 * than the context passed in.
	 */
	private Context context = AppContext.getInstance();
	private Button retryButton;
	private OnRetryClickListener clickListener;
	
	public BBTWebErrorView(Context context) {
		super(context);
		inflateLayout();
	}

	public BBTWebErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	public void inflateLayout() {
		LayoutInflater mInflater = LayoutInflater.from(context);
		mInflater.inflate(R.layout.view_web_errorview, this);
		retryButton = (Button) findViewById(R.id.bbt_webview_errorview_retry);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onRetryClick();
				}
			}
		});
	}
	
	public void setOnClickWebErrorViewListener(OnRetryClickListener listener) {
		clickListener = listener;
	}

	public interface OnRetryClickListener {
		public void onRetryClick();
	}
}
