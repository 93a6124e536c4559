/*
 * Bottom-anchored, full-width dialog that shows a user's description text. setDesc only stores the
 * text, and show() pushes it into the view after super.show() has run onCreate and looked the view
 * up. So setDesc must be called before show for the text to appear.
 */
package com.baozi.bangbangtang.newusercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class UserDescDialog extends Dialog {
    private TextView descView;
    private String desc;

    public UserDescDialog(@NonNull Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public UserDescDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initContentView(context);
    }

    public void initContentView(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_user_desc_detail, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        Display display  =  this.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp  =  this.getWindow().getAttributes();
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        initViews();
    }

    private void initViews() {
        descView = (TextView)findViewById(R.id.bbt_dialog_user_desc_text);
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() so that descView has been found. A null desc leaves the view
        // showing no text.
        descView.setText(desc);
    }
}
