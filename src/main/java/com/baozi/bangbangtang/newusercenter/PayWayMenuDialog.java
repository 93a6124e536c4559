/*
 * Shows a title-less dialog whose content is the pay-way menu layout, centred in its window. The
 * layout is inflated and set in the constructor, before the dialog is created, so onCreate only
 * has to adjust the window gravity.
 */
package com.baozi.bangbangtang.newusercenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class PayWayMenuDialog extends Dialog {
    private LinearLayout buttonLayout,contentLayout;
    private TextView titleView;

    public PayWayMenuDialog(Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public PayWayMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
        initContentView(context);
    }

    private void initContentView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_select_pay_way, null);
        // requestWindowFeature has to come before setContentView, because the platform rejects a
        // feature request made after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getWindow().setGravity(Gravity.CENTER);
    }
}
