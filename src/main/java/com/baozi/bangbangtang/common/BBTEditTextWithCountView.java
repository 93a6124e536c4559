/*
 * Compound view that inflates an EditText and two counter labels, one beside it and one below it,
 * of which only one is visible. Every text change calls updateCount, which writes current/max into
 * both labels and turns them red once the text is longer than maxCount. The XML constructor reads
 * whether the counter sits on the right and a bottom margin for it; the one-argument constructor
 * keeps the defaults (counter below, margin 0). maxCount is 0 until setMaxCount is called, so any
 * text shows red before then.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTEditTextWithCountView extends LinearLayout{

	public TextView rightCountView;
	public TextView bottomCountView;
	public EditText editText;
	
	private Context context;
	
	private LinearLayout mainLayout;
	private LinearLayout contentLayout;
	
	private boolean showCountRight = false; //是否显示在右边
	private int maxCount; //最大个数
	/**
	 * Bottom margin in pixels, applied only in initView to whichever counter label is shown at
	 * construction.
	 */
	private int bottomMargin = 0;
	
	public BBTEditTextWithCountView(Context context) {
		super(context);
		
		initView(context);
	}
	
	public BBTEditTextWithCountView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		
		// Attributes are read by index: 0 is the right-side flag and 1 is the margin, in the order
		// the styleable declares them.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BBTEditTextWithCountView);
		
		showCountRight = typedArray.getBoolean(0, false);
		bottomMargin = typedArray.getDimensionPixelSize(1, 0);
		// Recycled before initView runs, which is fine because initView reads only the copied
		// fields.
		typedArray.recycle();
		
		// Must run after the attributes are read, because initView chooses the visible label from
		// showCountRight.
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		
		LayoutInflater.from(this.context).inflate(R.layout.view_edittext_with_count, this);
		mainLayout = (LinearLayout) findViewById(R.id.bbt_edittext_withcount_count_view_main_layout);
		contentLayout = (LinearLayout)findViewById(R.id.bbt_edittext_withcount_count_view_content_layout);
		
		editText = (EditText) findViewById(R.id.bbt_edittext_withcount_edit);
		rightCountView = (TextView) findViewById(R.id.bbt_edittext_withcount_count_view_right);
		bottomCountView = (TextView) findViewById(R.id.bbt_edittext_withcount_count_view_bottom);
		
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounts after every edit, including text set from code.
				updateCount();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
			
		});
		
		if(showCountRight) {
			rightCountView.setVisibility(View.VISIBLE);
			bottomCountView.setVisibility(View.GONE);
			
			// The cast assumes the label's parent is a LinearLayout; any other parent type makes
			// it throw ClassCastException.
			LayoutParams layoutParams = (LayoutParams) rightCountView.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			rightCountView.setLayoutParams(layoutParams);
		} else {
			rightCountView.setVisibility(View.GONE);
			bottomCountView.setVisibility(View.VISIBLE);
			
			LayoutParams layoutParams = (LayoutParams) bottomCountView.getLayoutParams();
			layoutParams.bottomMargin = bottomMargin;
			bottomCountView.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Switches all three nested views together between wrap_content and match_parent height;
	 * changing only one would leave the others sized the old way.
	 */
	public void setWrapContent(boolean flag) {
		if(flag) {
			ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
	        params.height = LayoutParams.WRAP_CONTENT;
	        mainLayout.setLayoutParams(params);
	        
	        params = contentLayout.getLayoutParams();
	        params.height = LayoutParams.WRAP_CONTENT;
	        contentLayout.setLayoutParams(params);
	        
	        params = editText.getLayoutParams();
	        params.height = LayoutParams.WRAP_CONTENT;
	        editText.setLayoutParams(params);
		} else {
			ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
	        params.height = LayoutParams.MATCH_PARENT;
	        mainLayout.setLayoutParams(params);
	        
	        params = contentLayout.getLayoutParams();
	        params.height = LayoutParams.MATCH_PARENT;
	        contentLayout.setLayoutParams(params);
	        
	        params = editText.getLayoutParams();
	        params.height = LayoutParams.MATCH_PARENT;
	        editText.setLayoutParams(params);
		}
	}
	
	/**
	 * Only toggles visibility; the bottom margin from initView stays on the label chosen at
	 * construction.
	 */
	public void setShowCountRight(boolean showCountRight) {
		this.showCountRight = showCountRight;
		if(showCountRight) {
			rightCountView.setVisibility(View.VISIBLE);
			bottomCountView.setVisibility(View.GONE);
		} else {
			rightCountView.setVisibility(View.GONE);
			bottomCountView.setVisibility(View.VISIBLE);
		}
	}
	
	public String getText() {
		return editText.getText().toString();
	}
	
	/**
	 * Refreshes immediately so the labels show the new limit without waiting for an edit.
	 */
	public void setMaxCount(int max) {
		this.maxCount = max;
		updateCount();
	}
	
	public void updateCount() {
		// Length counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts
		// as 2.
		int current = editText.getText().length();
		
		String countStr = current+"/"+maxCount;
		//set count view
		bottomCountView.setText(countStr);
		rightCountView.setText(countStr);
		
		// Reaching the limit exactly still counts as normal: 10/10 is grey and 11/10 is red.
		if(current > maxCount) {
			bottomCountView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_red));
			rightCountView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_red));
		} else {
			bottomCountView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
			rightCountView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
		}
	}
	
}
