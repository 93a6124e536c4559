/*
 * Wraps a single TextView inflated from its own layout: setTitle writes the given title into it,
 * and the media view calls setTitle with the review title. A null title shows as empty text, since
 * TextView treats a null value as empty.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTGooditemOneTitleView extends LinearLayout {

    private Context context;

    private TextView titleText;

    public BBTGooditemOneTitleView(Context context) {
        super(context);
        initView(context);
    }

    public BBTGooditemOneTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_one_title, this);
        titleText = (TextView)findViewById(R.id.bbt_gooditem_one_title_textview);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

}
