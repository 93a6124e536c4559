/*
 * Fills a grid with up to nine bitmaps taken from a map keyed by position, reusing each cell's
 * ImageView through a holder tag.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;

import java.util.Map;

/**
 * 分享凑图适配器
 */
public class ShareGridAdapter extends BaseAdapter {

    private Context context;
    private Map<Integer, Bitmap> bitmaps;

    public ShareGridAdapter(Context context, Map<Integer, Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        // Caps the count at 9: a map of 12 bitmaps shows 9 cells, and a null or empty map shows
        // none.
        return bitmaps != null && bitmaps.size() > 0 ? (bitmaps.size() > 9 ? 9 : bitmaps.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Looks the position up as an Integer key, so cells show the bitmaps stored under keys 0
        // to 8; a missing key gives null.
        return bitmaps != null ? bitmaps.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareGridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_share_grid, null);
            holder = new ShareGridHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.item_view_share_grid_img);
            convertView.setTag(holder);
        } else {
            holder = (ShareGridHolder)convertView.getTag();
        }

        Bitmap bitmap = (Bitmap)getItem(position);
        // A null bitmap leaves whatever image the recycled cell already had.
        if (bitmap != null) {
            holder.imageView.setImageBitmap(bitmap);
        }

        return convertView;
    }

    class ShareGridHolder {
        ImageView imageView;
    }
}
