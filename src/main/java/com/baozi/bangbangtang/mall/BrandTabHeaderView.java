/*
 * Draws a two-tab header with an indicator under the selected tab and reports tab taps to a
 * TabSelectListener. Tapping a tab moves the indicator and calls the listener with index 0 for the
 * first tab or 1 for the second. setSelectTab moves the indicator from code without calling the
 * listener.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;

public class BrandTabHeaderView extends LinearLayout {
    /**
     * Each method receives a fixed index: 0 for the first tab and 1 for the second.
     */
    public interface TabSelectListener {
        void onFirstTabSelected(int index);
        void onSecondTabSelected(int index);
    }

    private Context context;
    private LinearLayout tabItemLayout;
    private View itemTabIndicator;
    private LinearLayout lookTabLayout;
    private View lookTabIndicator;

    private TabSelectListener listener;

    public BrandTabHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    public BrandTabHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BrandTabHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_brand_tab_header, this);

        tabItemLayout = (LinearLayout)findViewById(R.id.bbt_brand_tab_item_layout);
        // The indicator fields are assigned after this listener is registered; this works because
        // they are only read when a tap happens.
        tabItemLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing, not even moving the indicator.
                if (listener != null) {
                    itemTabIndicator.setVisibility(View.VISIBLE);
                    lookTabIndicator.setVisibility(View.INVISIBLE);
                    listener.onFirstTabSelected(0);
                }
            }
        });
        itemTabIndicator = findViewById(R.id.bbt_brand_tab_item_select);

        lookTabLayout = (LinearLayout)findViewById(R.id.bbt_brand_tab_look_layout);
        lookTabLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    itemTabIndicator.setVisibility(View.INVISIBLE);
                    lookTabIndicator.setVisibility(View.VISIBLE);
                    listener.onSecondTabSelected(1);
                }
            }
        });
        lookTabIndicator = findViewById(R.id.bbt_brand_tab_look_select);
    }

    /**
     * "look" and any unrecognized value select the second tab, while "item" and null select the
     * first.
     */
    public void setSelectTab(String tab) {
        if (tab != null) {
            if(tab.equals("look")) {
                itemTabIndicator.setVisibility(View.INVISIBLE);
                lookTabIndicator.setVisibility(View.VISIBLE);

            } else if(tab.equals("item")) {
                itemTabIndicator.setVisibility(View.VISIBLE);
                lookTabIndicator.setVisibility(View.INVISIBLE);
            } else {
                itemTabIndicator.setVisibility(View.INVISIBLE);
                lookTabIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            itemTabIndicator.setVisibility(View.VISIBLE);
            lookTabIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must be set before taps have any effect.
     */
    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

}
