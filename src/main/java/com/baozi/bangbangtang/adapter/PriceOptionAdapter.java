/*
 * Lists price lines, inflating a new row on every call, styling it by the Price's priceType number
 * and then filling in its title, content, activity text and optional description.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Price;

import java.util.List;

/**
 * 价格条目
 */
public class PriceOptionAdapter extends BaseAdapter {

    private List<Price> prices;
    private LayoutInflater inflater;
    private Context context;

    public PriceOptionAdapter(Context context, List<Price> prices) {
        this.context = context;
        this.prices = prices;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The constructor's list must be non-null, since its size is read directly.
        return prices.size();
    }

    public Price getPrice(int position) {
        return prices.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getPrice(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so each row starts from
        // the layout's defaults.
        convertView = inflater.inflate(R.layout.listitemview_order_option, null);
        TextView titleView = (TextView) convertView.findViewById(R.id.bbt_item_order_title);
        TextView contentView = (TextView)convertView.findViewById(R.id.bbt_item_order_content);
        TextView activityView = (TextView)convertView.findViewById(R.id.bbt_item_order_activity);
        ImageView enterView = (ImageView)convertView.findViewById(R.id.bbt_item_order_enter);
        TextView priceDescView = (TextView) convertView.findViewById(R.id.bbt_item_order_price_desc_textview);
        Price price = prices.get(position);
        // The enter icon is made visible for types 3 and 5; other types keep the layout's own
        // visibility, which always comes from a fresh inflation here.
        if (price.priceType == 3 || price.priceType == 5) {
            enterView.setVisibility(View.VISIBLE);
        }
        // Type 3 gets the 999999 content color and every other type 333333.
        if (price.priceType == 3) {
            contentView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
        } else {
            contentView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
        }
        // Types 6 and 2 show the activity text in the 999999 color; every other type uses the
        // sell-price color.
        if (price.priceType == 6 || price.priceType == 2) {
            activityView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_999999));
        } else {            //售价颜色
            activityView.setTextColor(context.getResources().getColor(R.color.bbt_color_price_sell));
        }
        titleView.setText(price.title);
        contentView.setText(price.content);
        activityView.setText(price.activity);
        // The description row is collapsed when priceDesc is null or empty.
        if (! TextUtils.isEmpty(price.priceDesc)) {
            priceDescView.setText(price.priceDesc);
            priceDescView.setVisibility(View.VISIBLE);
        } else {
            priceDescView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
