/*
 * Edits a user description passed in under EXTRA_USER_DESC and returns the text as a RESULT_OK
 * result. A text watcher keeps a live character counter that turns red past MAX_DESC_LENGTH, and
 * the send button rejects over-long text with a toast. The back button leaves only after the user
 * confirms that edits are discarded.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;
import com.baozi.bangbangtang.main.BaseActivity;

public class BBTUserDescEditActivity extends BaseActivity {

	/**
	 * Key used both for the incoming description and for the returned one.
	 */
	public final static String EXTRA_USER_DESC = "data_user_desc"; 
	public final static int MAX_DESC_LENGTH = 100;
	private TextView backButton;
	private TextView sendButton;
	private EditText descEdit;
	private TextView countText;
	private LinearLayout editLayout;
	private String initialDesc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_desc_edit);
		
		initialDesc = getIntent().getStringExtra(BBTUserDescEditActivity.EXTRA_USER_DESC);
		backButton = (TextView) findViewById(R.id.bbt_user_edit_desc_back_btn);
		backButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				new AlertDialog.Builder(BBTUserDescEditActivity.this)
					.setTitle("提示")
					.setMessage("返回后编辑内容不会保存，确认返回?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			}
		});
		
		sendButton = (TextView) findViewById(R.id.bbt_user_edit_desc_send_btn);
		sendButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View view) {
				String userDesc = descEdit.getText().toString();
				// Empty text does nothing: no result is set and the screen stays open. A
				// 101-character text shows the toast and also stays open. Text of up to 100
				// characters is returned and the activity finishes. Length counts UTF-16 chars.
				if (!TextUtils.isEmpty(userDesc)) {
					if (userDesc.length() > MAX_DESC_LENGTH) {
						Toast.makeText(AppContext.getInstance(), "字数超过上限", Toast.LENGTH_SHORT).show();
						return;
					}
					
					Intent data = new Intent();
					data.putExtra(EXTRA_USER_DESC, userDesc);
					
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		
		editLayout = (LinearLayout) findViewById(R.id.bbt_user_edit_desc_edit_layout);
		int cornerRadius = (int) getResources().getDimension(R.dimen.ds8);
		int bgColor = getResources().getColor(R.color.bbt_color_cart_sold_out);
		Drawable drawableDrawable = DrawableFactory.createRectWithOptionalRadius(cornerRadius, bgColor);
		editLayout.setBackground(drawableDrawable);
		
		descEdit = (EditText) findViewById(R.id.bbt_user_edit_desc_edit_text);
		// The watcher is registered before the initial setText below, so prefilling the text runs
		// updateCount once with its length.
		descEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				BBTUserDescEditActivity.this.updateCount(s.length());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// countText must be found before descEdit.setText runs, because that call fires
		// onTextChanged and updateCount writes to countText. With an empty initial description,
		// setText is skipped and the counter keeps its layout text until the first edit.
		countText = (TextView) findViewById(R.id.bbt_user_edit_desc_count_text);
		
		if (!TextUtils.isEmpty(initialDesc)) {
			descEdit.setText(initialDesc);
		}
	}
	
	/**
	 * Shows the count over the limit, for example "101/100" in red and "100/100" in grey.
	 */
	private void updateCount(int count) {
		countText.setText(count + "/" + MAX_DESC_LENGTH);
		if (count > MAX_DESC_LENGTH) {
			countText.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
		} else {
			countText.setTextColor(getResources().getColor(R.color.bbt_color_font_aaaaaa));
		}
	}
}
