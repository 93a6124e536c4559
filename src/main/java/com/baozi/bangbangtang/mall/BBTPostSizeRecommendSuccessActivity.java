/*
 * Web page shown after a size recommendation is posted. It adds a text button labelled "complete"
 * on the right of the action bar, and tapping it closes the screen.
 */
package com.baozi.bangbangtang.mall;

import android.os.Bundle;
import android.view.View;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

public class BBTPostSizeRecommendSuccessActivity extends BBTWebViewActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is changed only after super.onCreate, so the base page setup runs first.
		actionBar.setRightBtnText(getResources().getString(R.string.bbt_addtoalbum_new_complete_title));
		actionBar.setRightBtnTextVisible(View.VISIBLE);
		actionBar.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);
		actionBar.setRightButtonListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});
	}
}
