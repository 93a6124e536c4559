/*
 * Displays one tappable term chip. setData shows the item's text and, for items flagged important,
 * switches to a red-bordered background with red text. Click handling is attached by the
 * container.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.SearchRecItem;

public class SearchItemView extends LinearLayout{

    private Context     context;
    private TextView nameText;
    private RelativeLayout itemLayout;
    public SearchItemView(Context context) {
        super(context);
        init(context);
    }
    public SearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SearchItemView(Context context,
        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.view_search_item, this);
        itemLayout=(RelativeLayout) findViewById(R.id.bbt_search_item_layout);
        nameText=(TextView) findViewById(R.id.bbt_search_item_name);
    }
    
    public void setData(SearchRecItem item){
        // A null item or empty text leaves the chip unchanged. A non-important item keeps the
        // layout's default style, since nothing here resets it.
        if(item!=null&&!TextUtils.isEmpty(item.text)){
            nameText.setText(item.text);
            if(item.important){
                itemLayout.setBackgroundResource(R.drawable.bbt_button_red_border_bg);
                nameText.setTextColor(Color.parseColor("#ff4d4d"));
            }
        }
    }
}
