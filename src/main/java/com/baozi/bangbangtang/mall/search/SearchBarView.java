/*
 * A non-editable search bar that shows a query text, a clear icon and a back icon, and hands each
 * tap to a listener set by its owner. Taps on the text area, the clear icon and the back icon are
 * wired separately through their own setters. The view keeps no query state beyond the displayed
 * text.
 */
package com.baozi.bangbangtang.mall.search;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class SearchBarView extends LinearLayout{

    private LinearLayout editLayout;
    private TextView queryText;
    private ImageView clearIcon;
    private RelativeLayout container;
    private ImageView backIcon;
    public SearchBarView(Context context) {
        super(context);
        init(context);
    }
    public SearchBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public SearchBarView(Context context,
        AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * Every constructor comes here, so the child views are found before any setter can be called.
     */
    private void init(Context context) {
        
        LayoutInflater inflater=LayoutInflater.from(context);
        inflater.inflate(R.layout.view_search_button, this);
        editLayout=(LinearLayout) findViewById(R.id.bbt_search_button_edit_layout);
        queryText=(TextView) findViewById(R.id.bbt_search_button_clear_edittext);
        clearIcon=(ImageView) findViewById(R.id.bbt_search_button_clear);
        backIcon=(ImageView) findViewById(R.id.bbt_search_button_back);
    }
    
    public void setData(String query){
        // A null or empty query changes nothing: earlier text stays and the clear icon keeps its
        // visibility. So the clear icon shows only after a non-empty query has been set.
        if(!TextUtils.isEmpty(query)){
            queryText.setText(query);
            clearIcon.setVisibility(View.VISIBLE);
        }
    }
    public void setMainLayoutListener(View.OnClickListener listener){
        // Covers the whole text area, so tapping anywhere on the displayed query reaches this
        // listener.
        editLayout.setOnClickListener(listener);
    }
    
    public void setClearBtnListener(View.OnClickListener listener){
        clearIcon.setOnClickListener(listener);
    }
    
    public void setBackBtnListener(View.OnClickListener listener){
        backIcon.setOnClickListener(listener);
    }
    public void setBackBtnVisibility(int visibility){
        backIcon.setVisibility(visibility);
    }
}
