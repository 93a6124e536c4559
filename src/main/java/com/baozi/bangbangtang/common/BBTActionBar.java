/*
 * Custom title bar that inflates actionbar_bbt into itself and keeps references to its back area,
 * left button, right text and button area, second right button, title, logo, enter text and a slot
 * for a custom view. Screens configure it only through setters that forward to those children:
 * visibility, images, texts and click listeners. Every lookup runs after the inflate, so the
 * layout must contain each id with the type it is cast to. The back area and left button start
 * with empty debounced listeners until callers replace them.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTActionBar extends RelativeLayout
{
	private ImageButton backButton;
	private TextView backTextView;//后退text文字
	private RelativeLayout backLayout;
	private ImageButton rightButton;
	private TextView rightTextView;//右边文字
	private RelativeLayout rightLayout;
	private RelativeLayout topLayout;//用于填充自定义view
	private ImageButton rightButton2;
	private ImageButton leftButton;
	private TextView titleView;
	private ImageView logoView;
	private TextView enterView;

	private Context context;
	private View customView;

	/**
	 * Only the XML-inflation constructor exists; there is no code-only constructor.
	 */
	public BBTActionBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.actionbar_bbt, this);
		/* 初始化 */
		this.topLayout = (RelativeLayout) this.findViewById(R.id.bbt_actionbar_layout_top); 
		this.backLayout = (RelativeLayout) this.findViewById(R.id.bbt_actionbar_back_layout);
		// Setting a listener also makes the layout clickable, so it takes taps even before
		// setBackButtonListener replaces this empty handler on the same view.
		backLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {

			}
		});
		this.backButton = (ImageButton) this.findViewById(R.id.bbt_actionbar_back_btn);
		this.backTextView = (TextView) this.findViewById(R.id.bbt_actionbar_back_textview);
		
		this.leftButton = (ImageButton) this.findViewById(R.id.bbt_actionbar_left_btn);
		leftButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {

			} });
		this.rightButton = (ImageButton) this.findViewById(R.id.bbt_actionbar_right_btn1);
		// The view under this id must be a BBTTextView, or this cast throws ClassCastException.
		this.rightTextView = (BBTTextView) this.findViewById(R.id.bbt_actionbar_right_textview1);
		this.rightLayout = (RelativeLayout) this.findViewById(R.id.bbt_actionbar_right_layout1);
		this.rightButton2 = (ImageButton) this.findViewById(R.id.bbt_actionbar_right_btn2);
		this.titleView = (TextView) this.findViewById(R.id.bbt_actionbar_title);
		this.logoView = (ImageView) this.findViewById(R.id.bbt_actionbar_logo);
		this.enterView = (TextView) this.findViewById(R.id.bbt_actionbar_enter);
	}

	public void setBackButtonImageVisible(int visibility) {
		this.backButton.setVisibility(visibility);
	}

	/**
	 * The transparent background drops the default ImageButton background so only the image shows.
	 */
	public void setBackButtonImage(int res) {
		this.backButton.setImageResource(res);
		this.backButton.setBackgroundColor(Color.TRANSPARENT);

	}
	public void setLeftBtnImage(int res)
	{
		this.leftButton.setImageResource(res);
	}
	public void setLeftBtnVisible(int visibility)
	{
		this.leftButton.setVisibility(visibility);
	}
	public void setLeftBtnListenter(View.OnClickListener listener)
	{
		this.leftButton.setOnClickListener(listener);
	}
	/**
	 * Sets the logo as a background drawable, which is scaled to the view's bounds, unlike the
	 * image setters that use the image source.
	 */
	public void setTopImage(int res) 
	{
		this.logoView.setBackgroundResource(res);
	}
	public void setTopListener(View.OnClickListener listener) {
		this.logoView.setOnClickListener(listener);
	}
	public void setTopTitle(CharSequence charSequence) 
	{
		this.titleView.setText(charSequence);
	}

	/**
	 * Keeps at most one custom view in topLayout: the one remembered from the last call is removed
	 * if it is still a child, then the new one is added and remembered. Passing the same view
	 * again removes and re-adds it.
	 */
	public void setTopCustomView(View customView) 
	{
		boolean isExist = false;
		for(int i=0;i<this.topLayout.getChildCount();i++)
		{
			if(this.topLayout.getChildAt(i) == this.customView)
			{
				isExist = true;
			}
		}

		if(isExist)
		{
			this.topLayout.removeView(this.customView);
		}
		this.topLayout.addView(customView);
		this.customView = customView;
	}

	public void setBackBtnText(String string) 
	{
		this.backTextView.setText(string);
	}
	public void setBackBtnTextVisible(int visibility)
	{
		this.backTextView.setVisibility(visibility);
	}
	public void setBackBtnTextBackground(int id)
	{
		this.backTextView.setBackgroundResource(id);
	}

	public void setRightBtnText(String string)
	{
		this.rightTextView.setText(string);
	}

	public void setRightBtnTextVisible(int visibility)
	{
		this.rightTextView.setVisibility(visibility);
	}
	public void setRightBtnTextBackground(int id)
	{
		this.rightTextView.setBackgroundResource(id);
	}
	/**
	 * Takes a color resource id and resolves it as a ColorStateList, so a selector can change the
	 * text color per state; a plain color resource also works.
	 */
	public void setRightBtnTextColor(int id)
	{
		this.rightTextView.setTextColor(context.getResources().getColorStateList(id));
	}
	/**
	 * OnClickListener here is View.OnClickListener, inherited through RelativeLayout.
	 */
	public void setRightBtnTextListener(OnClickListener listener)
	{
		rightTextView.setOnClickListener(listener);
	}
	public void hideTitleAndLogo() 
	{
		// GONE rather than INVISIBLE, so the title and logo give up their space.
		titleView.setVisibility(View.GONE);
		logoView.setVisibility(View.GONE);
	}

	public void setRightButtonImage(int res) 
	{
		this.rightButton.setImageResource(res);
		this.rightButton.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setRightButton2Image(int res)
	{
		rightButton2.setImageResource(res);
		rightButton2.setBackgroundColor(Color.TRANSPARENT);
	}

	public void setEnterText(String text) 
	{
		this.enterView.setText(text);
	}

	public void setTitleVisible(int visibility)
	{
		this.titleView.setVisibility(visibility);
	}

	public void setTopImageVisible(int visibility)
	{
		this.logoView.setVisibility(visibility);
	}
	/**
	 * Hides the whole back layout, button and text together, unlike setBackButtonImageVisible,
	 * which hides only the image.
	 */
	public void setBackbuttonVisible(int visibility)
	{
		this.backLayout.setVisibility(visibility);
	}
	
	public void setRightButtonVisible(int visibility)
	{
		this.rightButton.setVisibility(visibility);
	}
	
	public void setRightButton2Visible(int visibility)
	{
		this.rightButton2.setVisibility(visibility);
	}
	public void setEnterVisible(int visibility)
	{
		this.enterView.setVisibility(visibility);
	}

	public void setRightBtnLayoutVisible(int visibility)
	{
		this.rightLayout.setVisibility(visibility);
	}

	public void setBackButtonListener(View.OnClickListener listener)
	{
		backLayout.setOnClickListener(listener);
	}
	/**
	 * The listener goes on the right container layout, not on rightButton, matching what
	 * setRightBtnLayoutVisible hides.
	 */
	public void setRightButtonListener(View.OnClickListener listener) 
	{
		this.rightLayout.setOnClickListener(listener);
	}
	public void setRightButton2Listener(View.OnClickListener listener)
	{
		rightButton2.setOnClickListener(listener);
	}
	public void setEnterListener(View.OnClickListener listener) 
	{
		this.enterView.setOnClickListener(listener);
	}
	/**
	 * topLayout also holds the view added by setTopCustomView.
	 */
	public void setTopLayoutListener(View.OnClickListener listener)
	{
		topLayout.setOnClickListener(listener);
	}
}
