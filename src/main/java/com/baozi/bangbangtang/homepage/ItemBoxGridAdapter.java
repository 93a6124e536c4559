/*
 * Shows up to nine item pictures in a grid and reports image loading to an ImageLoadListener. Each
 * bound cell starts a load through ImageHelper with memory-and-disk options. Each finished load
 * stores its bitmap in a map keyed by cell position and passes the whole map with isReady true;
 * start, failure and cancellation report false with no map. The map lives as long as the adapter,
 * so each later completion passes every bitmap collected so far.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item Box Grid数据适配器
 */
public class ItemBoxGridAdapter extends BaseAdapter {

    private Context context;
    private List<Item> items;
    private LayoutInflater inflater;
    private ImageLoadListener listener;
    /**
     * Keyed by grid position. It is written from the load callbacks and handed to the listener as
     * this same object.
     */
    private Map<Integer, Bitmap> bitmaps;

    public ItemBoxGridAdapter(Context context, List<Item> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(this.context);
        bitmaps = new HashMap<Integer, Bitmap>();
    }

    @Override
    public int getCount() {
        int result = 0;
        if (null != this.items && this.items.size() > 0) {
            // Caps the cell count at nine; with 12 items only the first nine are shown.
            result = (this.items.size() <= 9 ? this.items.size() : 9);
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // Relies on items being non-null and position being below getCount.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        if (null == convertView) {
            convertView = this.inflater.inflate(R.layout.item_item_box_grid_view, null);
            holder = new GridViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.bbt_item_box_grid_item_image);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        if (null != this.items && this.items.size() > 0) {
            final Item item = this.items.get(position);
            if (null != item) {
                ImageHelper.displayImageWithOptionsAndListener(item.picUrl, holder.image,
                        BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Reports not ready whenever any cell starts loading, even if other cells
                        // have already finished.
                        if (null != listener) listener.onImagesLoaded(false, null);
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        if (null != listener) listener.onImagesLoaded(false, null);
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // position is a final parameter, so a load that finishes after the view is
                        // recycled still stores its bitmap under the position it started for.
                        bitmaps.put(position, loadedImage);
                        if (null != listener) listener.onImagesLoaded(true, bitmaps);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (null != listener) listener.onImagesLoaded(false, null);
                    }
                });
            }
        }

        return convertView;
    }

    class GridViewHolder {
        ImageView image;
    }

    public void setListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    public static abstract class ImageLoadListener {
        public abstract void onImagesLoaded(boolean isReady, Map<Integer, Bitmap> images);
    }
}
