/*
 * Dialog that collects a recipient name and an ID number, with ok and cancel buttons whose click
 * handling the caller supplies. The constructor inflates its one layout and installs it through
 * super.setContentView. Its own setContentView overrides do nothing, so the layout cannot be
 * replaced, and callers read the entered values with getRecipientName and getIdNumber.
 */
package com.baozi.bangbangtang.cart;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.baozi.bangbangtang.R;

public class IdentityDialog extends Dialog {

	 private Button cancelButton;
	 private Button okButton;
	 private EditText recipientEdit, idNumberEdit;

	public IdentityDialog(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View view =  LayoutInflater.from(getContext()).inflate(R.layout.view_shenfen_dialog, null);

		recipientEdit = (EditText)view.findViewById(R.id.bbt_dialog_edittext_shoujianren);
		idNumberEdit = (EditText)view.findViewById(R.id.bbt_dialog_edittext_shennfenzheng);

        okButton = (Button)view.findViewById(R.id.bbt_dialog_ok);
        cancelButton = (Button)view.findViewById(R.id.bbt_dialog_cancel);

		// Must run before the content is set, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// An empty BitmapDrawable draws nothing, so only the inflated layout is visible.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		super.setContentView(view);
	}
	/**
	 * These empty overrides make every external setContentView call a no-op.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {

	}

	@Override
	public void setContentView(View view) {

	}


	public String getRecipientName(){
		return recipientEdit.getText().toString();
	}

	public String getIdNumber(){
		return idNumberEdit.getText().toString();
	}

	/**
	 * Nothing in this class dismisses the dialog, so the supplied listener has to do it.
	 */
	public void setOkListener(android.view.View.OnClickListener listener){
		okButton.setOnClickListener(listener);
	}

	public void setCancelListener(android.view.View.OnClickListener listener){
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * Prefills the name and moves focus to that field.
	 */
	public void setRecipientName(String name){
		recipientEdit.setText(name);
		recipientEdit.requestFocus();
	}
}
