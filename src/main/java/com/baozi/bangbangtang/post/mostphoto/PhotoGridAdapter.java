/*
 * Feeds a grid with one image cell per LookItem picture, plus a trailing add cell while there are
 * between one and eight items. getCount decides whether the add cell exists, getItem returns null
 * for it, and getView tells it apart by comparing the position with the list size. Recycled cells
 * keep their ImageView in a holder. The ImageView's own tag remembers which file it last showed,
 * so cells whose file is unchanged are not reloaded.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

/**
 * grid adapter
 */
public class PhotoGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LookItem> items;

    public PhotoGridAdapter(Context context, List<LookItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference that getCount, getItem and getView read, then asks the grid to
     * redraw every cell.
     */
    public void setItems(List<LookItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null or empty gives 0 cells and no add cell. 3 items give 4 cells, with position 3 as
        // the add cell. 9 items give 9 cells and the add cell disappears.
        if(this.items == null || this.items.size() <= 0) {
            return 0;
        } else if(items.size() > 8){
            return this.items.size();
        } else {
            return this.items.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        if(items == null || items.size() <= 0) {
            return null;
        } else if(position < items.size()){
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GridViewHolder gridViewHolder;
        if(view == null) {
            // The root view's tag holds the holder, while the ImageView's tag holds the shown
            // path; the two tags are separate and must not be mixed up.
            view = inflater.inflate(R.layout.item_photo_grid, null);
            gridViewHolder = new GridViewHolder();
            gridViewHolder.photoView = (ImageView) view.findViewById(R.id.item_photo_grid_image_view);
            view.setTag(gridViewHolder);
        } else {
            gridViewHolder = (GridViewHolder) view.getTag();
        }
        if(position < items.size()) {
            LookItem item = (LookItem) getItem(position);
            // The image is loaded only when the view's path tag differs from the item's path.
            // If the tag already matches, later binds leave the image as it is.
            if(!TextUtils.equals((String)gridViewHolder.photoView.getTag(), item.mPicPath)) {
                ImageHelper.displayImage("file://" + item.mPicPath, gridViewHolder.photoView);
                gridViewHolder.photoView.setTag(item.mPicPath);
            }
        } else {
            // The add cell shows the add icon and clears the view's path tag.
            gridViewHolder.photoView.setImageResource(R.drawable.ion_photo_add);
            gridViewHolder.photoView.setTag(null);
        }
        return view;
    }

    class GridViewHolder {
        ImageView photoView;
    }
}
