/*
 * Feeds a list of items to a ListView two at a time, with one CategoryItemView per row. setItems
 * folds the flat list into left/right pairs. getView wraps each row view in a full-width
 * LinearLayout, sizes it to the screen width, binds the pair and routes its left and right taps to
 * the adapter's ItemPairListener.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.ArrayList;
import java.util.List;

public class ItemPairAdapter extends BaseAdapter {

    private Context context;
    private List<Pair<Item, Item>> rows = new ArrayList<>();
    private ItemPairListener listener;

    public ItemPairAdapter(Context context, List<Item> items, ItemPairListener listener) {
        this.context = context;
        this.listener = listener;
        setItems(items);
    }

    /**
     * Pairs items in order: every odd index closes a pair with the item before it, and a last item
     * at an even index gets a pair with null on the right. Example: for A, B, C the count is 2, so
     * index 1 adds (A,B) and index 2, being last, adds (C,null). A null or empty list leaves no
     * rows. notifyDataSetChanged is not called here.
     */
    public void setItems(List<Item> items) {
        rows.clear();
        if (items != null) {
            int index = 0;
            // Index of the last item; only an even index equal to it produces a half-empty row.
            int count = items.size() - 1;
            Item lastItem = null;
            for (Item item : items) {
                if (index % 2 == 0) {
                    if (index == count) {
                        rows.add(new Pair<Item, Item>(item, null));
                    }
                } else if (index % 2 == 1) {
                    rows.add(new Pair<Item, Item>(lastItem, item));
                    item = lastItem;
                }
                index++;
                lastItem = item;
            }
        }
    }

    @Override
    public int getCount() {
        return (rows != null && rows.size() > 0) ? rows.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (rows != null && rows.size() > 0) ? rows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The wrapper's tag holds the row view, so a recycled wrapper reuses its CategoryItemView
        // instead of building a new one.
        final ViewHolder viewHolder;
        if (convertView == null) {

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            convertView = new LinearLayout(context);
            convertView.setLayoutParams(params);

            viewHolder = new ViewHolder();

            viewHolder.rowView = new CategoryItemView(context);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.rowView.setLayoutParams(layoutParams);

            ((LinearLayout) convertView).addView(viewHolder.rowView);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Pair<Item, Item> subItems = (Pair<Item, Item>) getItem(position);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The display width in pixels is used as the row width, so row sizing assumes the list
        // spans the full screen.
        viewHolder.rowView.setCustomWidth(dm.widthPixels); //宽度
        viewHolder.rowView.setData(subItems);
        // A new listener is installed on every bind, replacing the one from the view's previous
        // position. It forwards the item the row hands back rather than looking it up by position.
        viewHolder.rowView.setListener(new CategoryItemView.CategoryItemListener() {
            @Override
            public void onLeftItemClicked(Item item) {
                if (listener != null) {
                    listener.onLeftItemClicked(item);
                }
            }

            @Override
            public void onRightItemClicked(Item item) {
                if (listener != null) {
                    listener.onRightItemClicked(item);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        CategoryItemView rowView;
    }

    public static abstract class ItemPairListener {

        public abstract void onLeftItemClicked(Item item);

        public abstract void onRightItemClicked(Item item);
    }

}
