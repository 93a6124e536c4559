/*
 * Shows one look as a list item: the sender's user info above a rounded image. Each constructor
 * inflates the layout, looks up both child views, then builds the image options that setData uses.
 * setData hands look.sender to BBTUserInfoView and asks the Universal Image Loader singleton to
 * load look.picUrl into the image.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.util.BBTUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LookItemView extends RelativeLayout{

	private BBTUserInfoView userInfoView;
			
	private RoundedImageView lookImage;
	private DisplayImageOptions displayOptions;
	
	public LookItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
        displayOptions=BBTUtil.getMemoryAndDiskOptions();
	}
	
	public LookItemView(Context context) {
		super(context);
		
		initView(context);
        displayOptions=BBTUtil.getMemoryAndDiskOptions();
	}
	public LookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
		displayOptions=BBTUtil.getMemoryAndDiskOptions();
	}
	
	private void initView(Context context	)
	{
		View.inflate(context, R.layout.view_lookdetail_item, this);
		lookImage=(RoundedImageView)findViewById(R.id.bbt_item_about_look_detail_image);
        userInfoView=(BBTUserInfoView)findViewById(R.id.bbt_item_about_look_detail_user);
       
	}
	/**
	 * Each call rebinds both the user info and the image request for lookImage, so a reused item
	 * shows the new look.
	 */
	public void setData(Look look)
	{
		userInfoView.setData(look.sender);
		 
		ImageLoader.getInstance().displayImage(look.picUrl, lookImage,displayOptions);
	}

}
