/*
 * LinearLayout that inflates an icon and a label and restyles both from an integer follow status
 * passed to setFollowBtn.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTFollowBtn extends LinearLayout{
	
	private TextView label;
	private ImageView icon;

	public BBTFollowBtn(Context context) {
		super(context);
		initView(context);
	}
	
	public BBTFollowBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public BBTFollowBtn(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		
		View.inflate(context, R.layout.view_follow_btn, this);
		
		icon = (ImageView)findViewById(R.id.bbt_fans_follow_image);
		label = (TextView)findViewById(R.id.bbt_fans_follow_text);			
	}
	
	/**
	 * Statuses 0 and 2 look the same (follow icon, yellow 关注); 1 and 3 are grey, each with its own
	 * icon and text; 4 hides both views; any other value leaves the button unchanged. Cases 0 to 3
	 * never set visibility, so after status 4 the views stay invisible.
	 */
	public void setFollowBtn( int status) {
		switch(status) {
		case 0://未关注
			icon.setImageResource(R.drawable.ic_followicon);
			label.setText("关注");
			label.setTextColor(Color.rgb(255, 221, 0));
			break;
		case 1: //已关注
			icon.setImageResource(R.drawable.ic_followedicon);
			label.setText("已关注");
			label.setTextColor(Color.rgb(153, 153, 153));
			break;
		case 2://被关注
			icon.setImageResource(R.drawable.ic_followicon);
			label.setText("关注");
			label.setTextColor(Color.rgb(255, 221, 0));
			break;
		case 3://互相关注
			icon.setImageResource(R.drawable.ic_followeachothericon);
			label.setText("互相关注");
			label.setTextColor(Color.rgb(153, 153, 153));
			break;	
		case 4:// 隐藏掉
			icon.setVisibility(View.INVISIBLE);
			label.setVisibility(View.INVISIBLE);
		}			
	}			
}
