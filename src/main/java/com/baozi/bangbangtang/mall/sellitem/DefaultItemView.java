/*
 * A simple row inflated into itself, showing one line of text between optional top and bottom
 * separators that the owner switches on or off.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class DefaultItemView extends LinearLayout {

    private Context context;

    private View topSeparator;
    private View bottomSeparator;
    private TextView textView;

    public DefaultItemView(Context context) {
        super(context);
        initView(context);
    }

    public DefaultItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_default_item, this);

        topSeparator = findViewById(R.id.bbt_sellitem_default_top_separator);
        bottomSeparator = findViewById(R.id.bbt_sellitem_default_bottom_separator);
        textView = (TextView) findViewById(R.id.bbt_sellitem_default_textview);
    }

    /**
     * Each flag works on its own. False uses GONE, so the line takes no space. For example, (true,
     * false) keeps only the top line.
     */
    public void setSeparators(boolean top, boolean bottom) {
        if (top) {
            topSeparator.setVisibility(VISIBLE);
        } else {
            topSeparator.setVisibility(GONE);
        }

        if (bottom) {
            bottomSeparator.setVisibility(VISIBLE);
        } else {
            bottomSeparator.setVisibility(GONE);
        }
    }

    /**
     * Sets the row's only text. The separators are left unchanged.
     */
    public void setText(String str) {
        textView.setText(str);
    }
}
