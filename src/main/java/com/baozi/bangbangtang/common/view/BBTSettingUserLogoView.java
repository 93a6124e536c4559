/*
 * A settings header row showing a user's nickname, age and avatar, inflated from
 * view_bbtsetting_user into this RelativeLayout. Every constructor runs initView, which finds the
 * three views and fetches the image options once; setDate fills all three from one User, while
 * setName and setAge set only the texts.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BBTSettingUserLogoView extends RelativeLayout {
	private DisplayImageOptions imageOptions;
	private TextView nameView;
	private TextView ageView;
	private BBTUserLogoView avatarView;

	public BBTSettingUserLogoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public BBTSettingUserLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BBTSettingUserLogoView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.view_bbtsetting_user, this);
		imageOptions = BBTUtil.getMemoryAndDiskOptions();
		nameView = (TextView) findViewById(R.id.name);
		// The view with id date holds the age text.
		ageView = (TextView) findViewById(R.id.date);
		avatarView = (BBTUserLogoView) findViewById(R.id.bbt_user_touxiang);
	}

	public void setName(String text) {
		nameView.setText(text);
	}

	public void setAge(String text) {
		ageView.setText(text);
	}

	/**
	 * Exposes the avatar view so callers can set or change it directly.
	 */
	public BBTUserLogoView getTouxiang() {
		return avatarView;
	}

	/**
	 * Loads user.faceUrl into the avatar through the shared ImageLoader with the options fetched
	 * in initView; ImageLoader must already be initialized when this runs.
	 */
	public void setDate(User user) {
		nameView.setText(user.nick);
		ageView.setText(user.age);
		ImageLoader.getInstance().displayImage(user.faceUrl,avatarView,imageOptions);
	}
}
