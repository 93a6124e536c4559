/*
 * List adapter over Pic items that supplies one row view per position: a LinearLayout holding a
 * single ImageView. Each row is built once and then reused through a ViewHolder stored as the
 * row's tag.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.model.basic.Pic;

import java.util.ArrayList;
import java.util.List;

public class PicAdapter extends BaseAdapter {
    private List<Pic> items = new ArrayList<>();
    private Context context;

    public PicAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; otherwise List.get throws for a position outside the
        // list.
        if (items.size() == 0) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they do not stay with an item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pic pic = (Pic) getItem(position);
        ViewHolder holder;
        // A new row is built only when there is no recycled view to reuse; its image starts at
        // width 0 with no right margin.
        if (convertView == null) {
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView = new LinearLayout(context);
            convertView.setLayoutParams(params);

            holder = new ViewHolder();
            holder.image = new ImageView(context);
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.width = 0;
            imageLayoutParams.rightMargin = 0;
            holder.image.setLayoutParams(imageLayoutParams);
            ((LinearLayout)convertView).addView(holder.image);

            convertView.setTag(holder);
        } else {
            // Recycled rows carry their holder as the tag, so the image is reached without another
            // lookup.
            holder = (ViewHolder) convertView.getTag();
        }
        return convertView;
    }


    public class ViewHolder {
        public ImageView image;
    }
}
