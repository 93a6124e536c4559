/*
 * Shows a list of items, one row each, with a picture, a name, a sell price and, when set, a
 * struck-through origin price. getView reuses each row's views through a holder in the tag and
 * fills them from the item at that position. A null item leaves the row's views as they were.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class PgcItemAdapter extends BaseAdapter {

    private List<Item> items;
    private Context context;
    private LayoutInflater inflater;

    public PgcItemAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, while getItem and getView index the list without a check.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pgc_list_item, null);
            holder = new ItemHolder();
            holder.picView = (ImageView) convertView.findViewById(R.id.bbt_item_pgc_image_view);
            holder.nameView = (TextView) convertView.findViewById(R.id.bbt_item_pgc_name);
            holder.sellPriceView = (TextView) convertView.findViewById(R.id.bbt_item_pgc_item_sell_price);
            holder.originPriceView = (TextView) convertView.findViewById(R.id.bbt_item_pgc_item_origin_price);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        Item item = items.get(position);
        if (item != null) {
            if (item.picUrl != null) {
                ImageHelper.displayImage(item.picUrl, holder.picView);
            }

            if (item.name != null) {
                holder.nameView.setText(item.name);
            }

            // The sell price is formatted even when it is zero, unlike the origin price below.
            holder.sellPriceView.setText(BBTUtil.formatPrice(item.sellPrice));
            // An origin price of 0 hides the field entirely. Any other value is formatted, struck
            // through and shown.
            if (item.originPrice != 0) {
                holder.originPriceView.setText(BBTUtil.formatPrice(item.originPrice));
                // The strike flag is OR-ed into the current paint flags, so the other flags stay
                // set. It is never cleared, but the view is visible only in this branch.
                holder.originPriceView.getPaint().setFlags(holder.originPriceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.originPriceView.setVisibility(View.VISIBLE);
            }else {
                holder.originPriceView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    class ItemHolder {
        ImageView picView;
        TextView nameView;
        TextView sellPriceView;
        TextView originPriceView;
    }
}
