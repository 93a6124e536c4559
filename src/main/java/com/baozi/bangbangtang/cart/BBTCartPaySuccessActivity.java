/*
 * Shows the payment success screen and sends the user back to order confirmation from all three
 * exits: the action bar back button, the success button and the system back key. Each exit starts
 * BBTOrderConfirmActivity with FINISH_CONFIRM_EXTRA set to true, then finishes this activity.
 */
package com.baozi.bangbangtang.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.main.BaseActivity;

public class BBTCartPaySuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);

		BBTActionBar topActionBar = (BBTActionBar) findViewById(R.id.bbt_pay_success_actionbar);
		topActionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		// INVISIBLE hides the right buttons but keeps their space in the bar.
		topActionBar.setRightButton2Visible(View.INVISIBLE);
		topActionBar.setRightButtonVisible(View.INVISIBLE);
		topActionBar.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBTCartPaySuccessActivity.this, BBTOrderConfirmActivity.class);
				intent.putExtra(BBTOrderConfirmActivity.FINISH_CONFIRM_EXTRA, true);
				// With CLEAR_TOP and SINGLE_TOP, an existing confirmation activity in the task is
				// brought forward and gets this intent through onNewIntent, and the activities
				// above it are closed, instead of a new copy being created.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}
		});
		
		Button successButton = (Button) findViewById(R.id.bbt_pay_success_btn);
		successButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBTCartPaySuccessActivity.this, BBTOrderConfirmActivity.class);
				intent.putExtra(BBTOrderConfirmActivity.FINISH_CONFIRM_EXTRA, true);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(BBTCartPaySuccessActivity.this, BBTOrderConfirmActivity.class);
		intent.putExtra(BBTOrderConfirmActivity.FINISH_CONFIRM_EXTRA, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

}
