/*
 * Flattens a list of SKU groups into one list in which each group contributes a title row followed
 * by one row per SKU. For groups of sizes 2 and 3, position 0 is a title, 1 to 2 are SKUs, 3 is a
 * title and 4 to 6 are SKUs, for a count of 7. getItem and getItemViewType walk the groups with a
 * running start offset to find where a position falls. getView then inflates the title or SKU
 * layout and binds the group's name or the CartSku's fields.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 订单显示商品适配器
 */
public class OrderSkuAdapter extends BaseAdapter {

    private Context context;
    private List<SkuGroup> groups;
    private DisplayImageOptions displayOptions;

    /**
     * View type ids, within 0 to 1 as getViewTypeCount requires.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    public OrderSkuAdapter(Context context, List<SkuGroup> skuList) {
        this.context = context;
        this.groups = skuList;
        this.displayOptions = BBTUtil.getMemoryAndDiskOptions();
    }

    @Override
    public int getCount() {
        // One title row per group plus its SKUs; a null group list counts 0.
        int cnt = 0;
        if (groups != null) {
            for (SkuGroup g : groups) {
                cnt += 1; // title
                cnt += g.skuList.size();
            }
        }
        return cnt;
    }

    @Override
    public Object getItem(int position) {
        Object ret = null;
        if (groups == null || position < 0 || position > getCount()) {
            return ret;
        }
        // pos holds the position of the current group's title row.
        int pos = 0;
        for (SkuGroup g : groups) {
            final int next = pos + 1 + g.skuList.size();
            // True when the position lies in this group's span of size + 1 rows. Example with
            // sizes 2 and 3 and position 5: the first span is 3 and 5 - 0 is not below 3, so pos
            // becomes 3; then 5 - 3 = 2 is below 4 and not 0, so the result is skuList.get(1) of
            // the second group.
            if (position-pos < (g.skuList.size()+1)) {
                if (position-pos == 0) {
                    // Title rows return a two-element array of group name and icon url instead of
                    // a SKU.
                    ret = new String[]{g.name, g.iconUrl};
                } else {
                    ret = g.skuList.get(position-pos-1);
                }
                break;
            } else {
                pos = next;
            }
        }
        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_ITEM;
        if (groups == null || position < 0 || position > getCount()) {
            return TYPE_ITEM;
        }
        int pos = 0;
        for (SkuGroup g : groups) {
            final int next = pos + 1 + g.skuList.size();
            // Only a position equal to some group's title offset is a title; positions between
            // offsets fall through every group and stay TYPE_ITEM.
            if (position-pos == 0) {
                type = TYPE_TITLE;
                break;
            } else {
                type = TYPE_ITEM;
                pos = next;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
        case TYPE_TITLE:
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listitemview_order_title, null);
            }
            TextView title = (TextView)convertView.findViewById(R.id.bbt_order_brand_name);
            // Reads the array built by getItem; index 0 is the group name, and the icon url at
            // index 1 is not shown.
            String[] group = (String[])getItem(position);
            title.setText(group[0]);
            break;
        case TYPE_ITEM:
            OrderSkuHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listitemview_order_confirm, null);
                holder = new OrderSkuHolder();
                holder.imageView = (ImageView)convertView.findViewById(R.id.bbt_order_ware_image);
                holder.nameView = (TextView)convertView.findViewById(R.id.bbt_order_ware_name);
                holder.describeView = (TextView)convertView.findViewById(R.id.bbt_order_ware_type);
                holder.priceView = (TextView)convertView.findViewById(R.id.bbt_order_ware_price);
                holder.amountView = (TextView)convertView.findViewById(R.id.bbt_order_ware_amount);
                convertView.setTag(holder);
            } else {
                holder = (OrderSkuHolder)convertView.getTag();
            }
            // The cast matches getItem because getItem and getItemViewType walk the groups with
            // the same offsets.
            CartSku cart = (CartSku)getItem(position);
            holder.nameView.setText(cart.name);
            holder.describeView.setText(cart.describe);
            holder.priceView.setText(BBTUtil.formatPrice(cart.sellPrice));
            // The amount is converted to text first, because an int passed to setText would be
            // read as a resource id.
            holder.amountView.setText(Integer.toString(cart.amount));
            ImageLoader.getInstance().displayImage(cart.picUrl, holder.imageView, displayOptions);
            break;
        }
        return convertView;
    }

    class OrderSkuHolder {
        ImageView imageView;
        TextView nameView;
        TextView describeView;
        TextView priceView;
        TextView amountView;
    }
}
