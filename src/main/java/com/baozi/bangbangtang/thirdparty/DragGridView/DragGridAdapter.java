/*
 * DragGridView drives this adapter. startDrag hides the pressed cell, moveItem shifts the item
 * list and the cached pictures together on each crossing, and stopDrag shows every cell again.
 * Each of these calls notifyDataSetChanged so the grid redraws. Pictures loaded in getView are
 * cached by position for callers of getItemBoxImages.
 */
package com.baozi.bangbangtang.thirdparty.DragGridView;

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
 * Item pictures of a DragGridView. A long press starts a drag when the adapter is draggable; each
 * move made while dragging reorders the items and counts as a change.
 */
public class DragGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Item> items;
    private boolean draggable;
    /**
     * Becomes true on the first move and is never cleared here.
     */
    private boolean changed = false;
    /**
     * Position of the cell drawn invisible, or -1 when there is none.
     */
    private int hiddenPosition = -1;
    /**
     * Loaded bitmaps keyed by the position they were shown at. moveItem re-keys them so each
     * follows its item.
     */
    private Map<Integer, Bitmap> itemBoxImages = new HashMap<Integer, Bitmap>();
    private DragStartCallback dragStartCallback;

    public DragGridAdapter(Context context, List<Item> items, boolean draggable) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.draggable = draggable;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public List<Item> getItems() {
        return items;
    }

    public Map<Integer, Bitmap> getItemBoxImages() {
        return itemBoxImages;
    }

    public boolean hasChanges() {
        return changed;
    }

    public void setDragStartCallback(DragStartCallback callback) {
        this.dragStartCallback = callback;
    }

    boolean startDrag(int position) {
        // A false result tells DragGridView not to start a drag.
        if (!draggable) {
            return false;
        }
        hiddenPosition = position;
        if (dragStartCallback != null) {
            dragStartCallback.onDragStart();
        }
        notifyDataSetChanged();
        return true;
    }

    void moveItem(int from, int to) {
        // Example: for items A B C D, moveItem(1, 3) removes B to give A C D, then inserts it at 3
        // to give A C D B.
        Item item = items.remove(from);
        items.add(to, item);
        Bitmap fromImage = itemBoxImages.remove(from);
        // The pictures at keys from+1 through to each shift one key toward from, then the dragged
        // picture takes key to. For (1, 3), keys 2 and 3 become 1 and 2, and key 1 becomes 3.
        // Empty keys stay empty.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            Bitmap next = itemBoxImages.remove(i + step);
            if (next != null) itemBoxImages.put(i, next);
        }
        if (fromImage != null) itemBoxImages.put(to, fromImage);
        // The hidden cell follows the dragged item to its new place.
        hiddenPosition = to;
        changed = true;
        notifyDataSetChanged();
    }

    void stopDrag() {
        hiddenPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_item_box_grid_view, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.bbt_item_box_grid_item_image);
        // The dragged cell stays empty where the picture will be dropped.
        convertView.setVisibility(position == hiddenPosition ? View.INVISIBLE : View.VISIBLE);
        Item item = items.get(position);
        if (item != null) {
            ImageHelper.displayImageWithOptionsAndListener(item.picUrl, image,
                    BBTUtil.getMemoryAndDiskOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Stores the bitmap under the position captured when this row was bound.
                    itemBoxImages.put(position, loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        return convertView;
    }

    public interface DragStartCallback {
        void onDragStart();
    }
}
