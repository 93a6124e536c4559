/*
 * Shows a grid or list of album cells in which position 0 is always an "add" tile and each later
 * position is one album entry from the list of strings. Two view types keep the add layout apart
 * from the item layout. A static map of checked flags, keyed by item index, can be reset through
 * initCheckedStates.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;

import java.util.HashMap;
import java.util.List;

public class RecommendAlbumAdapter extends BaseAdapter {

    private Context context;
    private List<String> items = null;
    private LayoutInflater inflater;

    /**
     * Only position 0 gets VIEW_TYPE_ADD; every other position uses VIEW_TYPE_ITEM.
     */
    final private int VIEW_TYPE_ADD = 0;
    final private int VIEW_TYPE_ITEM = 1;

    /**
     * The map is static, so every instance shares it, and each initCheckedStates call replaces it.
     */
    public static HashMap<Integer, Boolean> checkedStates;

    public RecommendAlbumAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (items != null) {
            // One extra cell for the add tile at position 0; a null list still shows that tile.
            return items.size()+1;
        } else {
            return 1;
        }
    }

    public void initCheckedStates() {
        checkedStates = new HashMap<Integer, Boolean>();
        // Keys 0 to size-1 are the item indexes, which are one less than the adapter positions
        // because of the add tile, and all start as false.
        for(int i=0; i<items.size(); i++) {
            checkedStates.put(i, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_ADD;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call and convertView is not reused, so no holder state
        // carries over between rows.
        View view = null;
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            view = inflater.inflate(R.layout.item_recommend_add_album, null);
        } else {
            view = inflater.inflate(R.layout.item_recommend_album, null);
        }

        return view;
    }

}
