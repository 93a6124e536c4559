/*
 * Shows a dialog-like screen over a blurred background with three choices for the flag whose id
 * comes in the intent extra. Cancel closes without setting a result. Finish returns RESULT_OK, and
 * post returns BBTMyFlagActivity.RESULT_SELECT_POST. Both results carry the id under
 * EXTRA_FLAG_ID, so the caller reads the id the same way and tells the action apart by the result
 * code.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;

public class BBTFinishFlagActivity extends BaseActivity {
	
	public static final String EXTRA_FLAG_ID = "data_flag_id";
	
	private ImageView cancelButton;
	private TextView postButton;
	private TextView finishButton;
	
	/**
	 * Null when the caller sends no extra; then the finish and post buttons do nothing.
	 */
	private String flagId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
		
		setContentView(R.layout.activity_finish_flag);
		
		this.flagId = getIntent().getStringExtra(EXTRA_FLAG_ID);
		
		this.cancelButton = (ImageView) findViewById(R.id.bbt_finish_flag_cancel_btn);
		// No result is set here, so the caller receives the platform's default RESULT_CANCELED.
		this.cancelButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				finish();
			}
		});
		
		this.finishButton = (TextView) findViewById(R.id.bbt_finish_flag_finish_btn);
		this.finishButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// An empty or missing id ignores the tap and keeps the screen open.
				if (!TextUtils.isEmpty(BBTFinishFlagActivity.this.flagId)) {
					Intent data = new Intent();
					data.putExtra(EXTRA_FLAG_ID, BBTFinishFlagActivity.this.flagId);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
		this.postButton = (TextView) findViewById(R.id.bbt_finish_flag_post_btn);
		this.postButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if (!TextUtils.isEmpty(BBTFinishFlagActivity.this.flagId)) {
					Intent data = new Intent();
					data.putExtra(EXTRA_FLAG_ID, BBTFinishFlagActivity.this.flagId);
					// RESULT_SELECT_POST lets the caller tell "post" apart from RESULT_OK, which means
					// "finish". Both results carry the same extra.
					setResult(BBTMyFlagActivity.RESULT_SELECT_POST, data);
					finish();
				}
			}
		});
	}
	
	
}
