/*
 * A dialog with a delete button and a cancel button for one flag. The constructor inflates the
 * layout and sets it as content. onCreate pins the window to the bottom of the screen at full
 * display width and wires cancel to dismiss. The delete button is wired only in show, and only if
 * a non-empty id was given to setFlagId before show is called; tapping it dismisses the dialog,
 * then passes the id to the listener.
 */
package com.baozi.bangbangtang.newusercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class FlagMenuDialog extends Dialog {
	
	private Context context;
	private TextView deleteButton;
	private TextView cancelButton;
	
	private String flagId;
	
	private FlagDeleteListener listener;
	
	//初始化
	
	public FlagMenuDialog(@NonNull Context context) {
		// Uses the quick_option_dialog style when no theme is given.
		this(context, R.style.quick_option_dialog);
	}

	public FlagMenuDialog(@NonNull Context context, @StyleRes int theme) {
		super(context, theme);
		setContext(context);
	}
	
	public void setContext(Context context) {
		this.context = context;
		View rootView = LayoutInflater.from(context).inflate(R.layout.menu_my_flag, null);
		// The no-title feature is requested before setContentView, because Android throws if a
		// window feature is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rootView);
	}
	
	/**
	 * 创建 并初始化 Dialog
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//initial dialog
		Window currentWindow = getWindow();
		currentWindow.setGravity(Gravity.BOTTOM);
		//make the dialog fill the width of screen
		Display defaultDisplay = currentWindow.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = currentWindow.getAttributes();
		// Width comes from the default display, so the dialog spans the whole screen width.
		lp.width = defaultDisplay.getWidth();
		currentWindow.setAttributes(lp);
		bindViews();
	}
	
	/**
	 * 绑定界面元素与事件
	 */
	private void bindViews() {
		// The buttons are found in the content set by the constructor, so this has to run after
		// setContentView.
		deleteButton = (TextView) findViewById(R.id.bbt_my_flag_menu_delete_btn);
		cancelButton = (TextView) findViewById(R.id.bbt_my_flag_menu_cancel_btn);
		
		cancelButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				FlagMenuDialog.this.dismiss();
			}
		});
	}
	
	public void setFlagId(String flagId) {
		this.flagId = flagId;
	}
	
	public void setListener(final FlagDeleteListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void show() {
		super.show();
		// With a null or empty flagId, delete keeps whatever click handler it had before, or none.
		// The handler reads the flagId field when it is tapped.
		if ( !TextUtils.isEmpty( flagId ) ) {
			deleteButton.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					// The dialog is dismissed before the listener is told, so the listener runs
					// with the menu already closed.
					FlagMenuDialog.this.dismiss();
					if (listener != null) {
						listener.onDelete(flagId);
					}
				}
			});
		}
	}
	
	public interface FlagDeleteListener {
		public void onDelete(String flagId);
	}

}
