/*
 * Supplies cells for a row of chosen media thumbnails that ends in an add cell. getCount reports
 * one slot more than the items held until maxCount is reached, and that extra slot has no item, so
 * getItem returns null for it. getView draws the item's image or the add icon for that null case,
 * and it resets margins on each bind so recycled views are laid out correctly. Items come in
 * through addItems or setItems, and the listener and select flag are only stored by their setters.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectedStripAdapter extends BaseAdapter {
    private Context context;
    /**
     * setItems stores the caller's list object itself, so later changes to it show after the next
     * refresh.
     */
    private List<BBTVideoUtil.MediaItem> items = new ArrayList<>();
    /**
     * Overwritten by the constructor.
     */
    private int maxCount = 9;
    private boolean selectEnabled = false;

    public interface OnStripActionListener {
        void onAddClick();
        void onItemClick(int position);
    }

    private OnStripActionListener actionListener;

    public SelectedStripAdapter(Context ctx, int maxNum) {
        this.context = ctx;
        this.maxCount = maxNum;
    }

    /**
     * A null list is ignored; otherwise items are appended after the current ones.
     */
    public void addItems(List<BBTVideoUtil.MediaItem> list) {
        if(list != null)
            this.items.addAll(list);
    }

    public void setItems(List<BBTVideoUtil.MediaItem> list) {
        this.items = list;
    }

    public List<BBTVideoUtil.MediaItem> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        // Worked example with maxCount 9: 3 items give 4 cells (3 plus add); 9 items give 9 cells
        // with no add cell; 12 items also give 9, so the last 3 are not shown.
        return items.size() < maxCount ? items.size()+1 : maxCount;
    }

    @Override
    public Object getItem(int position) {
        // Any position past the items, such as the add slot, yields null.
        if(position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BBTVideoUtil.MediaItem item = (BBTVideoUtil.MediaItem) getItem(position);

        ViewHolder holder;
        // Cells are built in code: a LinearLayout holding one rounded, center-cropped image.
        if(convertView == null){
            AbsListView.LayoutParams params =
                    new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            LinearLayout linearLayout = new LinearLayout(context);
            convertView = linearLayout;
            convertView.setLayoutParams(params);

            holder = new ViewHolder();

            holder.image = new RoundedImageView(context);
            LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Width is a fixed dimension, and height fills the row.
            imageParam.width = context.getResources().getDimensionPixelSize(R.dimen.ds140);
            imageParam.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.ds40);
            holder.image.setLayoutParams(imageParam);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.setCornerRadiusDimen(R.dimen.ds10);

            linearLayout.addView(holder.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
        // Both margins are set on every bind, because a recycled view may carry an earlier
        // position's margins. The last cell gets a right margin, and the first cell gets a wider
        // left margin than the rest.
        if(position == getCount() - 1) {
            imageParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.ds40);
        } else {
            imageParams.rightMargin = 0;
        }
        if(position == 0) {
            imageParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.ds40);
        } else {
            imageParams.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.ds20);
        }
        holder.image.setLayoutParams(imageParams);

        if(item != null ) {
            if(!item.isVideo) {
                Glide.with(context)
                        .load(item.path)
                        .into(holder.image);
            } else {
                // A null model draws no thumbnail for a video and replaces any earlier load on
                // this recycled view.
                Glide.with(context)
                        .load((String) null)
                        .into(holder.image);
            }
            holder.image.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                }
            });
        } else {
            // 最后显示添加图标. A load still pending for the cell's earlier photo is cancelled first,
            // so it can't cover the icon when it ends.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.drawable.icon_add_photo);
            holder.image.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                }
            });
        }

        return convertView;
    }

    public void setSelectEnabled(boolean selectEnabled) {
        this.selectEnabled = selectEnabled;
    }

    public void setActionListener(OnStripActionListener listener) {
        this.actionListener = listener;
    }

    class ViewHolder {
        RoundedImageView image;
    }
}
