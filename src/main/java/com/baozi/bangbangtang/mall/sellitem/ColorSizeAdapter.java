/*
 * A RecyclerView adapter that shows a grid of color choices, one ColorItem per cell, with an
 * image, a name and a selection mark. It keeps the list it is given and reads item flags at bind
 * time, so callers change soldOut or selected on the items and then refresh the adapter. A tap
 * only reports the position through ColorSelectListener: the adapter never changes selected
 * itself. There is one view type, so every holder is a ColorViewHolder.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class ColorSizeAdapter extends RecyclerView.Adapter {

    /**
     * Caches the cell's views once per holder so that binding needs no lookups.
     */
    public class ColorViewHolder extends RecyclerView.ViewHolder {

        public ViewGroup imageLayout;
        public ImageView colorImageView;
        public ImageView selectMaskView;

        public TextView nameTextView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            imageLayout = (ViewGroup) itemView.findViewById(R.id.bbt_sellitem_colorsize_colorimage_layout);
            colorImageView = (ImageView) itemView.findViewById(R.id.bbt_sellitem_colorsize_color_imageview);
            selectMaskView = (ImageView) itemView.findViewById(R.id.bbt_sellitem_colorsize_color_select_mask);
            nameTextView = (TextView) itemView.findViewById(R.id.bbt_sellitem_colorsize_color_name_textview);
        }

    }

    /**
     * Plain data for one cell. soldOut greys the cell and disables taps, and selected shows the
     * check mask. Both flags start false.
     */
    public static class ColorItem {

        public String  name;
        public String  imageUrl;
        public boolean soldOut  = false;
        public boolean selected = false;

    }

    public interface ColorSelectListener {

        public void onColorSelected(int position);

    }

    private Context           context;
    private List<ColorItem>   items;
    private ColorSelectListener colorSelectListener;

    public ColorSizeAdapter(Context ctx, List<ColorItem> values) {
        this.context = ctx;
        this.items = values;
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null.
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids move with the items when the list changes.
        return i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup v, int i) {
        // The view type is not used because every cell shares one layout.
        return this.createColorViewHolder(v, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ColorViewHolder viewHolder = (ColorViewHolder) holder;
        this.bindItem(viewHolder, i);
    }

    public ColorViewHolder createColorViewHolder(ViewGroup view, int vType) {
        // The parent is passed for layout parameters, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.griditemview_sellitem_color_imagecolor, view, false);
        ColorViewHolder viewHolder = new ColorViewHolder(itemView);
        return viewHolder;
    }

    public void bindItem(ColorViewHolder viewHolder, final int position) {
        ColorItem item = (ColorItem) this.getItem(position);
        if (item != null) {
            viewHolder.nameTextView.setText(item.name);
            // Sold-out items get a grayscale image, no tap handling and a light name color.
            // Available items get the normal image, a tap listener and the regular gray name.
            if (item.soldOut) {
                ImageHelper.displayGrayscaleImage(item.imageUrl, viewHolder.colorImageView);
                viewHolder.imageLayout.setClickable(false);
                // Clearing the listener matters because holders are reused, and a holder last
                // bound to an available item would otherwise still take taps.
                viewHolder.imageLayout.setOnClickListener(null);
                viewHolder.nameTextView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_dddddd));
            } else {
                ImageHelper.displayImage(item.imageUrl, viewHolder.colorImageView);
                viewHolder.imageLayout.setClickable(true);
                viewHolder.imageLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (colorSelectListener != null) {
                            // The position is the one captured when this cell was bound.
                            colorSelectListener.onColorSelected(position);
                        }
                    }
                });
                viewHolder.nameTextView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_999999));
            }

            // The mark uses INVISIBLE rather than GONE so the cell keeps its size. Its bitmap is
            // also cleared when the item is not selected.
            if (item.selected) {
                viewHolder.selectMaskView.setVisibility(View.VISIBLE);
                viewHolder.selectMaskView.setImageResource(R.drawable.ic_sellitem_color_selected);
            } else {
                viewHolder.selectMaskView.setVisibility(View.INVISIBLE);
                viewHolder.selectMaskView.setImageBitmap(null);
            }
        }
    }

    /**
     * Only one listener is kept. A later call replaces it, and null silences taps.
     */
    public void setOnColorSelectedListener(ColorSelectListener listener) {
        this.colorSelectListener = listener;
    }

}
