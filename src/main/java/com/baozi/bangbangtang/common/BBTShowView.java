/*
 * A compound layout that inflates view_message_show into itself: a top title, an image, and a
 * bottom text that serves as a button. Every constructor inflates it, and the setters forward
 * text, image resources and click listeners to those children.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTShowView extends RelativeLayout {
	
	private ImageView imageView;
	private TextView topTitleView;
	private TextView bottomTitleView;
	
	public BBTShowView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	public BBTShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public BBTShowView(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context){
		inflate(context, R.layout.view_message_show, this);
		topTitleView = (TextView) findViewById(R.id.bbt_show_view_toptitle);
		imageView = (ImageView) findViewById(R.id.bbt_show_view_image);
		bottomTitleView = (TextView) findViewById(R.id.bbt_show_view_bottomtitle);
	}
	
	public void setTopTiltleText(String s){
		 topTitleView.setText(s);
	}
	
	public void setImageViewImage(int id){
		imageView.setImageResource(id);
	}

	/**
	 * The click listener goes on the bottom title text, which acts as the button.
	 */
	public void setButtonListener(OnClickListener listener){
		bottomTitleView.setOnClickListener(listener);
	}

	public void setButtonText(String s){
		bottomTitleView.setText(s);
	}
	/**
	 * GONE rather than INVISIBLE, so the bottom text also gives up its layout space.
	 */
	public void hideButton(){
		bottomTitleView.setVisibility(GONE);
	}
}
