/*
 * Backs a grid of image and video thumbnails from which the user picks items up to a limit, with
 * each pick numbered in the order it was tapped. It keeps three lists: the items shown, the user's
 * picks in tap order, and items picked earlier, which are masked and cannot be picked again. Items
 * are matched by path, not by object identity. Every pick or unpick calls notifyDataSetChanged, so
 * all cells redraw their numbers and masks, and the listener receives the new count. When
 * selectable is false, the grid only reports thumbnail taps through onItemClick.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class MostPhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<BBTVideoUtil.MediaItem> items;
    /**
     * Picks in tap order; a cell's badge shows its index plus one. setSelected can swap in a
     * caller's list, and getSelected hands out this same live list.
     */
    private List<BBTVideoUtil.MediaItem> selected = new ArrayList<>();
    /**
     * The constructor overwrites this with the argument, which may be null; indexOfPreselected
     * allows for that.
     */
    private List<BBTVideoUtil.MediaItem> preselected = new ArrayList<>();
    private boolean selectable;
    /**
     * Slots left for new picks. With a limit of 9 and 3 preselected items it becomes 6, and that
     * is also the number the limit toast shows.
     */
    private int maxCount;

    public MostPhotoGridAdapter(Context context,
                                List<BBTVideoUtil.MediaItem> items,
                                boolean selectable,
                                int maxCount,
                                List<BBTVideoUtil.MediaItem> preselected) {
        this.context = context;
        this.items = items;
        this.maxCount = maxCount;
        this.preselected = preselected;

        // The count is subtracted whether or not the preselected items appear in this grid.
        if (preselected != null && preselected.size() > 0) {
            this.maxCount = maxCount - preselected.size();
        }

        this.selectable = selectable;
    }

    public void setItems(List<BBTVideoUtil.MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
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
            // Lookups are cached in a ViewHolder on the tag. A recycled cell keeps the visibility
            // and text from its last position, so every branch below resets them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_most_select_photo, null);

            holder = new ViewHolder();

            holder.thumbnail = (ImageView) convertView.findViewById(R.id.bbt_item_most_select_photo_image_view);
            holder.selectBg = (ImageView) convertView.findViewById(R.id.bbt_item_most_select_photo_select_bg_view);
            holder.numContainer = (LinearLayout) convertView.findViewById(R.id.bbt_item_most_select_photo_num_layout);
            holder.numText = (TextView) convertView.findViewById(R.id.bbt_item_most_select_photo_num_text);
            holder.durationText = (TextView) convertView.findViewById(R.id.bbt_video_select_item_duration_textview);
            holder.selectMask = convertView.findViewById(R.id.bbt_item_most_select_photo_select_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);

        if (item != null) {
            if (item.isVideo) {
                // A video shows a snapshot image rather than the video file itself.
                String snapshotPath = BBTVideoUtil.getInstance().getSnapshotPath(item.path);
                Glide.with(context).load(snapshotPath).into(holder.thumbnail);

                // The duration is divided by 1000 before it is formatted; a null or empty result
                // shows "--:--".
                String duration = BBTVideoUtil.formatDuration(item.duration / 1000L);

                if (duration != null && duration.length() > 0) {
                    holder.durationText.setText(duration);
                } else {
                    holder.durationText.setText("--:--");
                }
                holder.durationText.setVisibility(View.VISIBLE);

            } else {
                Glide.with(context).load(item.path).into(holder.thumbnail);
                holder.durationText.setVisibility(View.INVISIBLE);
            }

            // Preselected items are masked with no badge; a tap on them only shows a toast.
            if (indexOfPreselected(item) != -1) {
                holder.selectMask.setVisibility(View.VISIBLE);
                holder.numText.setVisibility(View.INVISIBLE);
                holder.numText.setSelected(false);
                holder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                holder.selectBg.setVisibility(View.INVISIBLE);
            } else {
                holder.selectMask.setVisibility(View.INVISIBLE);
                holder.numText.setVisibility(View.VISIBLE);

                int index = indexOfSelected(item);

                if (index != -1) {
                    holder.numText.setSelected(true);
                    holder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
                    // Badge numbers are 1-based: the third pick shows "3".
                    holder.numText.setText(String.valueOf(index + 1));
                    holder.selectBg.setVisibility(View.VISIBLE);
                } else {
                    // Once all slots are used, every unpicked cell is masked and loses its badge,
                    // which shows that nothing more can be added.
                    if (selected.size() >= maxCount) {
                        holder.selectMask.setVisibility(View.VISIBLE);
                        holder.numText.setVisibility(View.INVISIBLE);
                    } else {
                        holder.selectMask.setVisibility(View.INVISIBLE);
                        holder.numText.setVisibility(View.VISIBLE);
                    }

                    holder.numText.setSelected(false);
                    holder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                    holder.selectBg.setVisibility(View.INVISIBLE);
                    holder.numText.setText("");
                }
            }
        }

        // Listeners are set again on each bind because a recycled cell now stands for a different
        // position; each one captures that position.
        if (selectable) {
            final ViewHolder capturedHolder = holder;

            holder.numContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);

                    if (indexOfPreselected(item) != -1) {
                        Toast.makeText(context, "已经选过这张图片", Toast.LENGTH_SHORT).show();
                    } else {
                        // The badge's selected state is taken as the cell's current pick state.
                        if (capturedHolder.numText.isSelected()) {
                            deselect(item);

                            capturedHolder.numText.setSelected(false);
                            capturedHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                            capturedHolder.selectBg.setVisibility(View.INVISIBLE);
                            capturedHolder.numText.setText("");
                        } else {
                            // The limit counts only the user's picks, since preselected items were
                            // already taken out of maxCount.
                            if (selected.size() >= maxCount) {
                                Toast.makeText(context, "最多可选" + String.valueOf(maxCount) + "张照片", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                selected.add(item);

                                capturedHolder.numText.setSelected(true);
                                capturedHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
                                capturedHolder.selectBg.setVisibility(View.VISIBLE);

                                // The item was just appended, so its index is the last one: with
                                // two earlier picks it gets badge "3".
                                int index = indexOfSelected(item);

                                capturedHolder.numText.setText(String.valueOf(index + 1));
                            }
                        }

                        // Redraws every cell, so unpicking renumbers the rest (picks 1, 2, 3
                        // become 1, 2 after the second is removed), and masks appear or clear as
                        // the limit is reached or freed.
                        notifyDataSetChanged();

                        if (listener != null) {
                            // The count passed on covers only the user's picks, not preselected
                            // items.
                            int num = selected.size();
                            listener.onSelectionCountChanged(num);
                        }
                    }
                }
            });

            // The overlay shown on picked cells and the thumbnail both open a preview at this
            // position.
            holder.selectBg.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPreview(position);
                    }
                }
            });

            holder.thumbnail.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onPreview(position);
                    }
                }
            });

        } else {
            // In view-only mode the badge and overlay are hidden, and a tap reports the item
            // itself instead of its position.
            holder.numText.setVisibility(View.INVISIBLE);
            holder.selectBg.setVisibility(View.INVISIBLE);
            holder.thumbnail.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);
                        listener.onItemClick(item);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Linear search by path equality. It returns -1 for a null argument or a null list, and
     * entries with a null path never match.
     */
    public int indexOfPreselected(BBTVideoUtil.MediaItem mediaItem) {
        if (preselected == null) {
            return -1;
        } else {
            if (mediaItem != null) {
                int i = 0;

                for (BBTVideoUtil.MediaItem item : preselected) {
                    if (item.path != null && item.path.equals(mediaItem.path)) {
                        return i;
                    }
                    i++;
                }
            }

            return -1;
        }
    }

    /**
     * Same path match over the picks. Its result plus one is the badge number.
     */
    public int indexOfSelected(BBTVideoUtil.MediaItem mediaItem) {
        if (mediaItem != null) {
            int i = 0;

            for (BBTVideoUtil.MediaItem item : selected) {
                if (item.path != null && item.path.equals(mediaItem.path)) {
                    return i;
                }
                i++;
            }
        }

        return -1;
    }


    /**
     * Removes the first pick with a matching path. If none matches, tmp stays null and
     * remove(null) leaves the list as it was unless it holds a null element.
     */
    public void deselect(BBTVideoUtil.MediaItem mediaItem) {
        if (mediaItem != null) {
            BBTVideoUtil.MediaItem tmp = null;

            for (BBTVideoUtil.MediaItem item : selected) {
                if (item.path != null && item.path.equals(mediaItem.path)) {
                    tmp = item;
                    break;
                }
            }

            selected.remove(tmp);
        }
    }

    /**
     * Adopts the caller's list by reference, with null replaced by an empty list. No redraw
     * follows, so the caller must refresh the grid.
     */
    public void setSelected(List<BBTVideoUtil.MediaItem> items) {
        if (items == null) {
            selected = new ArrayList<>();
        } else {
            selected = items;
        }
    }

    public List<BBTVideoUtil.MediaItem> getSelected() {
        return selected;
    }

    public void setListener(GridSelectListener listener) {
        this.listener = listener;
    }

    private GridSelectListener listener;

    /**
     * Callbacks: onItemClick only in view-only mode, onSelectionCountChanged after each pick or
     * unpick, and onPreview when a thumbnail or its overlay is tapped in selectable mode.
     */
    public interface GridSelectListener {
        void onItemClick(BBTVideoUtil.MediaItem item);
        void onSelectionCountChanged(int selectionCount);
        void onPreview(int position);
    }

    class ViewHolder {
        ImageView thumbnail;
        ImageView selectBg;
        LinearLayout numContainer;
        TextView numText;
        TextView durationText;
        View selectMask;
    }
}
