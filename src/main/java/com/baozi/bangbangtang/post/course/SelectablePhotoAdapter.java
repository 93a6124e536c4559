/*
 * Grid adapter for choosing photos and videos. Picks are kept, in the order they were made, in the
 * static selectedItems list, so another screen can read them after the picker closes. In
 * selectable mode each cell shows a thumbnail and a badge with its 1-based place in that list, and
 * unselected cells are dimmed once maxSelect is reached. Badge clicks toggle selection, other
 * clicks ask for a preview, and both report through SelectionListener. In non-selectable mode a
 * thumbnail click reports the item's path. Items are matched by path, not by identity.
 */
package com.baozi.bangbangtang.post.course;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SelectablePhotoAdapter extends BaseAdapter {

    /**
     * Static, so every adapter instance and any other class share one list; BBTEditCourseActivity
     * reads it after the multi-select picker returns.
     */
    public static List<BBTVideoUtil.MediaItem> selectedItems = new ArrayList<>();
    public static String tag;

    private Context context;
    private int maxSelect;
    private List<BBTVideoUtil.MediaItem> items;
    private SelectionListener listener;
    private boolean selectable;
    private String name;

    public SelectablePhotoAdapter(Context context, List<BBTVideoUtil.MediaItem> items, boolean selectable, int max) {
        this.context = context;
        this.items = items;
        this.maxSelect = max;
        this.selectable = selectable;
    }

    public void setItems(List<BBTVideoUtil.MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list reports 0 items.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the list is null or empty; callers check for null before binding.
        return items != null && items.size() > 0 ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_most_select_photo, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.bbt_item_most_select_photo_image_view);

            holder.selectBg = (ImageView) convertView.findViewById(R.id.bbt_item_most_select_photo_select_bg_view);
            holder.numText = (TextView) convertView.findViewById(R.id.bbt_item_most_select_photo_num_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);
        if (item != null) {
            if (item.isVideo) {
                // Videos show the snapshot image whose path BBTVideoUtil returns for them, rather
                // than the video file itself.
                String thumbUrl = BBTVideoUtil.getInstance().getSnapshotPath(item.path);
                Glide.with(context).load(thumbUrl).into(holder.thumbnail);
            } else {
                Glide.with(context).load(item.path).into(holder.thumbnail);
            }
            // The badge shows index + 1, so the third pick shows "3".
            int index = indexOfSelected(item);
            if (index != -1) {
                holder.thumbnail.setColorFilter(Color.parseColor("#00000000"));
                holder.numText.setSelected(true);
                holder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
                holder.numText.setText(String.valueOf(index + 1));
                holder.selectBg.setVisibility(View.VISIBLE);
            } else {
                // At the limit, unselected cells get a semi-transparent black filter; below it the
                // filter is fully transparent.
                if (selectedItems.size() >= maxSelect) {
                    holder.thumbnail.setColorFilter(Color.parseColor("#77000000"));
                } else {
                    holder.thumbnail.setColorFilter(Color.parseColor("#00000000"));
                }

                holder.numText.setSelected(false);
                holder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                holder.selectBg.setVisibility(View.INVISIBLE);
                holder.numText.setText("");
            }
        }

        // Listeners are set on every bind because convertView is recycled; the final position ties
        // each listener to the row now bound.
        if (selectable) {
            final ViewHolder clickHolder = holder;
            clickHolder.numText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);
                    // The badge's selected state, set during binding, is taken as the item's
                    // current selection state.
                    if (clickHolder.numText.isSelected()) {
                        removeSelected(item);
                        clickHolder.numText.setSelected(false);
                        clickHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                        clickHolder.selectBg.setVisibility(View.INVISIBLE);
                        clickHolder.numText.setText("");
                    } else {
                        // At the limit a toast appears and nothing changes, so neither the list
                        // nor the listener is updated.
                        if (selectedItems.size() >= maxSelect) {
                            Toast.makeText(context, "最多可选" + String.valueOf(maxSelect) + "张照片", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Appending keeps the list in selection order, which is the order the
                        // badges show.
                        selectedItems.add(item);
                        clickHolder.numText.setSelected(true);
                        clickHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
                        clickHolder.selectBg.setVisibility(View.VISIBLE);

                        int index = indexOfSelected(item);
                        clickHolder.numText.setText(String.valueOf(index + 1));
                    }
                    // A full refresh renumbers the other badges and updates dimming; for example,
                    // removing pick 1 makes pick 2 show "1".
                    notifyDataSetChanged();
                    if (listener != null) {
                        int num = selectedItems.size();
                        listener.onSelectionChanged(num);
                    }
                }
            });

            holder.selectBg.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPreviewRequested(position);
                    }
                }
            });

            holder.thumbnail.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPreviewRequested(position);
                    }
                }
            });
        } else {
            holder.numText.setVisibility(View.INVISIBLE);
            holder.selectBg.setVisibility(View.INVISIBLE);
            holder.thumbnail.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);
                        listener.onPhotoClicked(item.path);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Linear search by path. Returns -1 for a null item or no match, and entries with a null path
     * never match.
     */
    public int indexOfSelected(BBTVideoUtil.MediaItem item) {
        if (item != null) {
            int index = 0;
            for (BBTVideoUtil.MediaItem mediaItem : selectedItems) {
                if (mediaItem.path != null && mediaItem.path.equals(item.path)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }

    /**
     * Removes the first entry whose path equals the item's path, which may be a different object
     * from the one passed in.
     */
    public void removeSelected(BBTVideoUtil.MediaItem item) {
        if (item != null) {
            BBTVideoUtil.MediaItem itr = null;
            for (BBTVideoUtil.MediaItem mediaItem : selectedItems) {
                if (mediaItem.path != null && mediaItem.path.equals(item.path)) {
                    itr = mediaItem;
                    break;
                }
            }
            selectedItems.remove(itr);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        ImageView thumbnail;
        ImageView selectBg;
        TextView numText;
    }

    /**
     * Events raised by the grid: the new selection count after a toggle, a photo path in
     * non-selectable mode, and a preview request by position.
     */
    public interface SelectionListener {
        void onSelectionChanged(int num);

        void onPhotoClicked(String path);

        void onPreviewRequested(int position);
    }
}
