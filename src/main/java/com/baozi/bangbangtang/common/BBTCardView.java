/*
 * Share card that inflates view_look_thumbnail into a LinearLayout and exposes setters for the
 * avatar, nickname, look image, comment, top and bottom decoration images, and user-row
 * visibility. Every constructor calls initView, which caches these children and reads the screen
 * width once. Callers fill the card piece by piece after construction.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.makeramen.roundedimageview.RoundedImageView;

public class BBTCardView extends LinearLayout {
	private RoundedImageView userImage;
	private TextView nickView;
	private TextView commentView;
	private ImageView lookImage;
	private ImageView topImage;
	private ImageView belowImage;
	private LinearLayout userLayout;
	private int screenWidth;
	
	public BBTCardView(Context context) {
		super(context);
		initView(context);
	}
	
	public BBTCardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	public BBTCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context) {
		inflate(context, R.layout.view_look_thumbnail, this);
		// Display width in pixels at construction time; it is not updated later, for example after
		// rotation.
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		userImage = (RoundedImageView) this.findViewById(R.id.look_user_image);
		nickView = (TextView) this.findViewById(R.id.look_nick);
		commentView = (TextView) this.findViewById(R.id.bbt_look_comment);
		lookImage = (ImageView) this.findViewById(R.id.look_image);
		topImage = (ImageView) this.findViewById(R.id.bbt_look_image_top);
		userLayout = (LinearLayout) this.findViewById(R.id.bbt_card_user_layout);
		belowImage = (ImageView) this.findViewById(R.id.bbt_share_card_below);
	}
	
	/**
	 * Sets the nickname and the look image in one call; the image part is the same as
	 * setLook_image.
	 */
	public void setCardData(String nickName, Bitmap lookImg, float ratio) {
		nickView.setText(nickName);
		lookImage.setImageBitmap(lookImg);
	}
	
	/**
	 * Takes a Bitmap, while setTop_image and setBelow_image take drawable resource ids.
	 */
	public void setLook_user_image(Bitmap user_image) {
		userImage.setImageBitmap(user_image);
	}
	
	public void setUserLayoutVisibility(int visibility) {
		userLayout.setVisibility(visibility);
	}
	
	public void setLook_image(Bitmap look_image) {
		lookImage.setImageBitmap(look_image);
	}
	
	public void setLook_comment(String look_comment) {
		commentView.setText(look_comment);
	}
	
	public void setTop_image(int top_image) {
		topImage.setImageResource(top_image);
	}
	
	public void setBelow_image(int below_image) {
		belowImage.setImageResource(below_image);
	}
}
