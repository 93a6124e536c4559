/*
 * Lays out a flat item list as rows of two, one BrandItemRowView per row. setItems turns the items
 * into left/right pairs, and getView builds or reuses a row holder and binds one pair to it. Taps
 * on the left or right cell come back through RowItemClickListener. The screen width is read on
 * every bind so the row can size its cells.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.model.basic.Item;

import java.util.ArrayList;
import java.util.List;

public class BrandItemPairAdapter extends BaseAdapter {
    /**
     * Left and right taps arrive on separate methods, and each receives the tapped item.
     */
    public static abstract class RowItemClickListener {
        public abstract void onLeftItemClick(Item item);
        public abstract void onRightItemClick(Item item);
    }

    class RowViewHolder {
        BrandItemRowView rowView;
    }

    private Context context;
    private List<Pair<Item, Item>> pairs = new ArrayList<Pair<Item, Item>>();
    private RowItemClickListener adapterListener;

    public BrandItemPairAdapter(Context context, List<Item> items, RowItemClickListener rowClickListener) {
        this.context = context;
        this.adapterListener = rowClickListener;
        setItems(items);
    }

    /**
     * Rebuilds pairs in order without notifying, and an odd count ends with a left-only pair. Five
     * items A to E give (A,B), (C,D) and (E,null); an empty or null list gives no rows.
     */
    public void setItems(List<Item> items) {
        this.pairs.clear();
        if(items != null) {
            int maxIndex = items.size()-1;
            int index = 0;
            Item previousItem = null;
            for(Item item : items) {
                int mod = index % 2;
                if(mod == 0) {  // left
                    // Only a last item at an even index forms a pair on its own; other left items
                    // wait for their right partner.
                    if(index == maxIndex) { // if it is the last item, left-only
                        Pair pair = new Pair<Item, Item>(item, null);
                        this.pairs.add(pair);
                    }
                    previousItem = item;
                } else if(mod == 1) {   // right
                    // Each odd index closes a pair with the item held from the even index before
                    // it.
                    Pair pair = new Pair<Item, Item>(previousItem, item);

                    previousItem = item;
                    this.pairs.add(pair);
                }

                index++;
            }
        }
    }

    @Override
    public int getCount() {
        // pairs is created with the object and only ever cleared, so the count is its size, or 0
        // when it is empty.
        return (pairs != null && this.pairs.size() > 0) ? this.pairs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (pairs != null && this.pairs.size() > 0) ? this.pairs.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int rowIndex, View convertView, ViewGroup parent) {
        RowViewHolder rowHolder = null;
        if (convertView == null) {
            // set row root
            AbsListView.LayoutParams rowRootLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

            LinearLayout rowViewRoot = new LinearLayout(context);
            rowViewRoot.setLayoutParams(rowRootLayoutParams);

            convertView = rowViewRoot;

            rowHolder = new RowViewHolder();
            rowHolder.rowView = new BrandItemRowView(context);

            ViewGroup.LayoutParams rowItemLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            rowHolder.rowView.setLayoutParams(rowItemLayoutParams);
            rowViewRoot.addView(rowHolder.rowView);
            convertView.setTag(rowHolder);
        } else {
            rowHolder = (RowViewHolder) convertView.getTag();
        }

        Pair pair = (Pair)getItem(rowIndex);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Width is applied on every bind, new or recycled, so cell heights follow the current
        // screen width.
        rowHolder.rowView.setCustomWidth(screenWidth);
        rowHolder.rowView.setData(pair);

        // The row's first callback carries left-cell taps and its second carries right-cell taps,
        // so they map to onLeftItemClick and onRightItemClick.
        rowHolder.rowView.setListener(new BrandItemRowView.ItemClickListener() {
            @Override
            public void onItemClick(Item item) {
                if(adapterListener != null) {
                    adapterListener.onLeftItemClick(item);
                }
            }

            @Override
            public void onItemLongClick(Item item) {
                if(adapterListener != null) {
                    adapterListener.onRightItemClick(item);
                }
            }
        });
        return convertView;
    }
}
