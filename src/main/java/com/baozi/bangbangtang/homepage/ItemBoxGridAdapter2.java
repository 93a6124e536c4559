/*
 * Fills a fixed 3x3 grid with the pictures of one box's items, using one image view per cell that
 * the grid recycles; cells past the end of the list get no picture.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class ItemBoxGridAdapter2 extends BaseAdapter {
    private List<Item> items;
    private Context context;
    private LayoutInflater inflater;

    public ItemBoxGridAdapter2(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    // Always shows a full 3x3 grid; cells beyond the items stay empty
    @Override
    public int getCount() {
        return (items != null && items.size() > 0) ? 9 : 0;
    }

    @Override
    public Object getItem(int i) {
        // Indices past the last item give null, which getView uses to skip loading; with 4 items,
        // cell 6 stays without an image.
        return (i > items.size() - 1) ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        GridItemViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_unrelease_itembox_grid_item, null);
            viewHolder = new GridItemViewHolder();
            viewHolder.image = (ImageView)view.findViewById(R.id.bbt_unrelease_box_main_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GridItemViewHolder)view.getTag();
        }
        // getItem is the only bounds check here, so getView needs no size test of its own.
        Item item = (Item)getItem(i);
        if (item != null) {
            ImageHelper.displayImage(item.picUrl, viewHolder.image);
        }
        return view;
    }

    class GridItemViewHolder {
        ImageView image;
    }
}
