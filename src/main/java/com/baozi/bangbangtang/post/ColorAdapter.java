/*
 * Backs a list of colour choices. Each row shows a colour's icon, loaded asynchronously from its
 * URL, and its name, and the one row whose position equals the selected index also gets a check
 * mark. Finished icon bitmaps are written into static fields of BBTRecommendActivity under their
 * row position, so that activity can read them back after the rows have loaded.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Color;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ColorAdapter extends BaseAdapter {


    private Context context;
    private List<Color> colors;
    /**
     * Row position that gets the selected mark. It comes from the constructor or setSelectedIndex
     * and is compared with the row position, not with a Color object.
     */
    private int selectedIndex = 0;
    public ColorAdapter(Context context, List<Color> colors, int selectPosition){
        this.context = context;
        this.colors = colors;
        selectedIndex = selectPosition;
    }

    /**
     * Only stores the index. The mark moves on the list's next getView pass, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Replaces the list reference without refreshing the view. A null list makes getCount return
     * 0.
     */
    public void setColors(List<Color> colors) {
        this.colors = colors;
    }

    @Override
    public int getCount() {
        return null == colors ? 0 : colors.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColorViewHolder holder = null;
        if (convertView == null) {
            // Rows are inflated once and then reused. The holder keeps the three child views, so
            // recycled rows skip findViewById.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_popwindow_select_color, null);
            holder = new ColorViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.bbt_item_select_color_image);
            holder.selectorView = (ImageView) convertView.findViewById(R.id.bbt_item_select_color_image_selector);
            holder.nameView = (TextView) convertView.findViewById(R.id.bbt_item_select_color_name);
            convertView.setTag(holder);
        } else {
            holder = (ColorViewHolder) convertView.getTag();
        }
        Color color = colors.get(position);
        if(null != color) {
            // Loads with memory and disk caching. Only completion is handled; start, failure and
            // cancel do nothing.
            ImageHelper.displayImageWithOptionsAndListener(color.iconUrl, holder.iconView, BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Position 0's bitmap is also kept as selectedColorBitmap, whatever
                    // selectedIndex is. Every loaded bitmap replaces the cache entry for its
                    // position, which happens again each time the row is rebound.
                    if(position==0)
                        BBTRecommendActivity.selectedColorBitmap = loadedImage;
                    BBTRecommendActivity.colorBitmapCache.put(position,loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
            holder.nameView.setText(color.colorName);
        }
        // Clearing the mark on the other rows matters because a recycled view may still show the
        // mark from the row it last held.
        if(selectedIndex  == position){
            holder.selectorView.setImageResource(R.drawable.color_selected);
        }
        else{
            holder.selectorView.setImageBitmap(null);
        }

        return convertView;
    }

    class ColorViewHolder {
        ImageView iconView;
        ImageView selectorView;
        TextView nameView;
    }
}
