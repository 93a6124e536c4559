/*
 * Title bar content for a user profile, showing name, age and gender text plus a row of small
 * badge icons. The views are inflated and looked up once in the constructors, and the setters then
 * fill them. Badges pile up with each addBadge call until clearBadges empties the row and resets
 * its left margin.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.BBTUtil;

public class UserTitleView extends LinearLayout{

	private TextView nameView;
	private TextView ageView;
	private TextView genderView;
	private LinearLayout badgeLayout;
	private Context context;
	
	public UserTitleView(Context context) {
		super(context);
		// Inflation and the badge ImageViews use the application context from AppContext instead
		// of the context passed in.
		this.context = AppContext.getInstance();
		initViews();
	}
	
	public UserTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = AppContext.getInstance();
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.view_usercenter_actionbar_titleview, this);
		nameView = (TextView)findViewById(R.id.bbt_usercenter_actionbar_textview_name);
		badgeLayout = (LinearLayout)findViewById(R.id.bbt_usercenter_actionbar_layout_badge);
		genderView = (TextView)findViewById(R.id.bbt_usercenter_actionbar_textview_gender);
		ageView = (TextView)findViewById(R.id.bbt_usercenter_actionbar_textview_age);
	}
	
	public void setUserName(String userNmame) {
		nameView.setText(userNmame);
	}
	
	public void setAge(String age) {
		// An empty or null age hides the age view; a later non-empty age sets the text but does
		// not make the view visible again.
		if (!TextUtils.isEmpty(age)) {
			ageView.setText(age);
		}
		else {
			ageView.setVisibility(View.GONE);
		}
	}
	
	public void setGender(String gender) {
		if (gender != null) {
			// Only the exact lowercase string boy shows Boy; any other non-null value shows Girl,
			// and null leaves the previous text.
			if (gender.equals("boy")) {
				genderView.setText("Boy");
			}
			else {
				genderView.setText("Girl");
			}
		}
	}
	
	public void addBadge(Bitmap bitmap) {
		if (bitmap != null) {
			// Sets the container's own params back unchanged, which requests a new layout.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) badgeLayout.getLayoutParams();
			badgeLayout.setLayoutParams(params);
			// Each badge is a fixed 18 dp square, and CENTER_INSIDE shrinks a larger bitmap to fit
			// but never enlarges a smaller one.
			params = new LinearLayout.LayoutParams(BBTUtil.dpToPx(18.0F), BBTUtil.dpToPx(18.0F));
			ImageView imgView = new ImageView(context);
			imgView.setImageBitmap(bitmap);
			imgView.setLayoutParams(params);
			imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			badgeLayout.addView(imgView);
		}
	}
	
	public void clearBadges() {
		badgeLayout.removeAllViews();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) badgeLayout.getLayoutParams();
		params.leftMargin = 0;
		badgeLayout.setLayoutParams(params);
	}
	
	
}
