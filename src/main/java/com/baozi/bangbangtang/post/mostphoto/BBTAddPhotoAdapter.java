/*
 * Feeds a grid of up to nine local photos followed by an add cell. getCount sizes the grid from
 * the photo list. getView shows each LookItem's picture from its file path, or the add icon once
 * past the last photo. Both kinds of cell pass debounced taps to the single OnPhotoClickListener
 * set through setOnPhotoClickListener. The list is held by reference, so callers swap it with
 * setPhotos and then refresh the adapter.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class BBTAddPhotoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; every method below treats null the same as an empty list.
     */
    private List<LookItem> photos;
    private OnPhotoClickListener photoListener;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param photos  拍照列表
     */
    public BBTAddPhotoAdapter(Context context, List<LookItem> photos) {
        this.context = context;
        this.photos = photos;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; the grid shows the new list once notifyDataSetChanged is
     * called.
     */
    public void setPhotos(List<LookItem> newPhotos) {
        photos = newPhotos;
    }

    /**
     * Keeps one extra cell for the add button until nine photos exist: no photos gives 1, four
     * photos give 5, and nine or more give 9, so the add cell drops out at the limit.
     */
    public int getCount() {
        int c = 9;
        if (photos == null || photos.size() <= 0) {
            c = 1;
        } else if (photos.size() < 9) {
            c = photos.size() + 1;
        }
        return c;
    }

    @Override
    public Object getItem(int i) {
        // Positions at or past the photo count belong to the add cell and yield null.
        if (photos == null || photos.size() <= 0 || i >= photos.size()) {
            return null;
        }
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_add_comment_photo,
                    null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView
                    .findViewById(R.id.bbt_item_add_comment_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LookItem item = (LookItem) getItem(position);
        if (photos == null || photos.size() <= 9) {
            // A position below the photo count is a photo cell that reports its own position; the
            // remaining cell is the add button and reports onAddPhotoClick.
            if (photos != null && position < photos.size()) {
                ImageHelper.displayImage("file://" + item.mPicPath, holder.photoView);
                holder.photoView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (photoListener != null) {
                            photoListener.onPhotoClick(position);
                        }
                    }
                });
            } else {
                holder.photoView.setImageResource(R.drawable.icon_add_photo);
                holder.photoView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (photoListener != null) {
                            photoListener.onAddPhotoClick();
                        }
                    }
                });
            }
        } else {
            ImageHelper.displayImage("file://" + item.mPicPath, holder.photoView);
        }

        return convertView;
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        this.photoListener = listener;
    }

    public interface OnPhotoClickListener {
        void onPhotoClick(int postion);

        void onAddPhotoClick();
    }

    class ViewHolder {
        ImageView photoView;
    }
}
