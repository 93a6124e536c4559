/*
 * Backs the video picker grid. Each cell shows the clip's cached snapshot through Glide, its
 * duration and a marker when it is the selected cell. A tap toggles the selection, redraws every
 * cell and reports the clip's path, a validity flag and the item to the listener. setItems only
 * swaps the list reference, so the caller must call notifyDataSetChanged afterwards.
 */
package com.baozi.bangbangtang.post.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;

public class VideoSelectAdapter extends BaseAdapter {
    private Context context;
    private List<BBTVideoUtil.MediaItem> items;
    /**
     * -1 means no cell is selected; otherwise it is the grid position of the marked cell.
     */
    private int selectedPosition = -1;
    private OnVideoSelectListener listener;
    private HashMap<String, Drawable> thumbnailCache;
    private HashMap<String, String> pathCache;

    /**
     * The list is kept by reference, so outside changes to it show up here after
     * notifyDataSetChanged.
     */
    public VideoSelectAdapter(Context c, List<BBTVideoUtil.MediaItem> sp) {
        context = c;
        items = sp;
        thumbnailCache = new HashMap<>();
        pathCache = new HashMap<>();
    }

    public void setItems(List<BBTVideoUtil.MediaItem> _items)
    {
        items = _items;
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
    }

    public int getCount() {
        // A null or empty list both count as zero cells.
        return items != null && items.size() > 0? items.size() : 0;
    }

    public Object getItem(int position) {
        return items != null && items.size() > 0? items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView thumbnail;
        View selectView;
        TextView  durationView;
        BBTVideoUtil.MediaItem item;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.griditem_video_select, null);
            holder = new ViewHolder();

            holder.thumbnail = (ImageView)convertView.findViewById(R.id.bbt_video_select_snapshot_imageview);
            holder.selectView = convertView.findViewById(R.id.bbt_video_select_snapshot_select_view);
            holder.durationView = (TextView)convertView.findViewById(R.id.bbt_video_select_item_duration_textview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled cells keep their last image and text, so both are cleared before the new item
        // is bound.
        holder.thumbnail.setImageDrawable(null);
        holder.durationView.setText(null);

        getCount();
        final BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem)getItem(position);
        holder.item = item;

        // A cell whose item has no path keeps its cleared image and text, but still gets a click
        // listener and a selection marker.
        if (item != null && item.path != null && item.path.length() > 0)
        {
            // item.duration is divided by 1000 before formatting; a duration of 125000 is passed
            // as 125.
            String durationText = BBTVideoUtil.formatDuration(item.duration / 1000L);
            if (durationText != null && durationText.length() > 0) {
                holder.durationView.setText(durationText);
            }

            Glide.with(context).load(BBTVideoUtil.getInstance().getSnapshotPath(item.path)).into(holder.thumbnail);
        }

        // The listener captures this call's position and item. Because every getView call sets a
        // new one, a recycled view always reports the item it currently shows.
        convertView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // Tapping the selected cell again clears the selection; tapping any other cell
                // moves the selection there.
                if (selectedPosition == position) {
                    selectedPosition = -1;
                }
                else {
                    selectedPosition = position;
                }

                notifyDataSetChanged();

                if(item != null && item.path != null){
                    // A clip is valid when its path has no pathCache entry, it does not end in
                    // ".flv" in any letter case, and its duration is at least 10 and below 600000,
                    // the value of 10 * 60 * 1000. A 720000 duration fails the upper bound.
                    boolean isValid = pathCache.get(item.path) == null && !item.path.toLowerCase().endsWith(".flv") && item.duration >= 10 && item.duration < 10 * 60 * 1000;
                    if (listener != null)
                    {
                        listener.onVideoSelected(item.path, isValid, item);
                    }
                }

            }
        });

        // The marker is set on every bind, so a recycled view cannot keep the marker from another
        // position.
        if (selectedPosition == position) {
            holder.selectView.setVisibility(View.VISIBLE);
        }
        else {
            holder.selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    public void setListener(OnVideoSelectListener l)
    {
        listener = l;
    }

    public interface OnVideoSelectListener {
        void onVideoSelected(String imagePath, boolean isValid, BBTVideoUtil.MediaItem item);
    }
}
