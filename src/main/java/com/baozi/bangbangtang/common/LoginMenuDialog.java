/*
 * Shows a dialog with no title, offering phone and weixin login entries, and forwards each tap to
 * a LoginMenuListener; taps made before setListener is called are ignored.
 */
package com.baozi.bangbangtang.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class LoginMenuDialog extends Dialog {

    private TextView phoneButton;
    private TextView weixinButton;

    /**
     * Receiver for the two entries: each click handler calls the matching method on the listener
     * set last.
     */
    public static abstract class LoginMenuListener{
        public abstract void onPhoneLogin();
        public abstract void onWeixinLogin();
    }

    private LoginMenuListener listener;

    public LoginMenuDialog(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        // Inflated without a parent, so the layout parameters of the layout's root are not
        // applied.
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.view_login_other_menu, null);
        phoneButton = (TextView)contentView.findViewById(R.id.bbt_login_menu_phone_btn);
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onPhoneLogin();
                }
            }
        });
        weixinButton = (TextView)contentView.findViewById(R.id.bbt_login_menu_weixin_btn);
        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onWeixinLogin();
                }
            }
        });
        // requestWindowFeature must come before setContentView, or Android throws. The empty
        // BitmapDrawable replaces the default window background, so only the inflated layout is
        // drawn.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        super.setContentView(contentView);
    }

    public void setListener(LoginMenuListener listener){
        this.listener = listener;
    }
}
