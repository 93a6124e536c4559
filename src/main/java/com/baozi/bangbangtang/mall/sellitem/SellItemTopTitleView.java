/*
 * Shows a bold top title above an item title, inflated from view_sellitem_top_title and filled
 * through the two setters.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class SellItemTopTitleView extends LinearLayout
{
    private TextView topTitleText = null;
    private TextView itemTitleText = null;
    
    private Context context;
    
    public SellItemTopTitleView(Context context)
    {
        super(context);
        this.initView(context);
    }
    
    public SellItemTopTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView(context);
    }
    
    /**
     * Inflates into this view, then gives itself full width and wrap height, so a parent that adds
     * it without layout params keeps that size.
     */
    private void initView(Context context)
    {
        this.context = context;
        
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.view_sellitem_top_title, this);
        
        this.topTitleText = (TextView) this.findViewById(R.id.bbt_sellitem_top_brand_title_textview);
        this.topTitleText.getPaint().setFakeBoldText(true);
        this.itemTitleText = (TextView) this.findViewById(R.id.bbt_sellitem_top_brand_item_textview);
        
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
    }
    
    /**
     * Text goes straight into the bold title view; null clears it.
     */
    public void setTopTitle(String title)
    {
        this.topTitleText.setText(title);
    }
    
    public void setItemTitle(String title)
    {
        this.itemTitleText.setText(title);
    }
}
