/*
 * Backs the photo picker grid, where each cell shows a photo and a number badge that toggles its
 * selection. The selection lives in the static selectedPaths list together with the static
 * maxSelectCount, so every instance and PreviewPagerAdapter read and change the same state. A
 * path's badge number is its index in that list plus one. After each toggle, the whole grid is
 * redrawn so numbers and dimming stay consistent, and the listener hears the new count. Taps on
 * the photo or its selection overlay ask the listener for a preview of that position.
 */
package com.baozi.bangbangtang.post.mostphoto;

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
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectPhotoAdapter extends BaseAdapter {
    private Context context;
    private List<String> paths;
    private OnPhotoSelectListener listener;
    /**
     * Insertion order defines the badge numbers, so removing a path shifts every later one down by
     * one on the next redraw.
     */
    public static List<String> selectedPaths = new LinkedList<>();
    public static int maxSelectCount;
    public static String lastSelectedPath;
    private boolean clearSelected;
    private ArrayList<String> preselectedPaths;

    public SelectPhotoAdapter(Context context, List<String> paths, int maxSelectCount, boolean clearSelected, ArrayList<String> preselectedPaths) {
        this.context = context;
        this.paths = paths;
        // Each new adapter overwrites the shared limit, and clearSelected drops any selection left
        // in the static list.
        SelectPhotoAdapter.maxSelectCount = maxSelectCount;
        this.clearSelected = clearSelected;
        if(this.clearSelected) {
            selectedPaths.clear();
        }
        this.preselectedPaths = preselectedPaths;
        // Reverses the caller's list in place, so the caller sees the new order too; setPaths does
        // not reverse.
        Collections.reverse(this.paths);
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(paths == null || paths.size() <= 0) {
            return 0;
        } else {
            return paths.size();
        }
    }

    @Override
    public Object getItem(int positon) {
        if(paths == null || paths.size() <= 0) {
            return null;
        } else {
            // There is no bounds check here, so a position outside the list throws.
            return paths.get(positon);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SelectViewHolder selectViewHolder;
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_most_select_photo, null);
            selectViewHolder = new SelectViewHolder();
            selectViewHolder.photoView = (ImageView) view.findViewById(R.id.bbt_item_most_select_photo_image_view);
            selectViewHolder.selectBgView = (ImageView) view.findViewById(R.id.bbt_item_most_select_photo_select_bg_view);
            selectViewHolder.numText = (TextView) view.findViewById(R.id.bbt_item_most_select_photo_num_text);
            selectViewHolder.checkView = (ImageView) view.findViewById(R.id.bbt_item_most_select_photo_select_view);
            view.setTag(selectViewHolder);
        } else {
            selectViewHolder = (SelectViewHolder) view.getTag();
        }
        // The listeners below are set again on every bind because recycled views still carry
        // closures for their previous position.
        Glide.with(context).load(getPath(position)).into(selectViewHolder.photoView);
        // check view
        selectViewHolder.checkView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Toast.makeText(context, "已经选过这张照片", Toast.LENGTH_SHORT).show();
            }
        });
        final SelectViewHolder finalSelectViewHolder = selectViewHolder;
        // num text
        selectViewHolder.numText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection state is read from the badge's selected flag, which is set at bind
                // time from selectedPaths.
                if(finalSelectViewHolder.numText.isSelected()) {
                    selectedPaths.remove(getPath(position));
                    finalSelectViewHolder.numText.setSelected(false);
                    finalSelectViewHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
                    finalSelectViewHolder.selectBgView.setVisibility(View.INVISIBLE);
                    finalSelectViewHolder.numText.setText("");
                } else {
                    // With a maximum of 3 and three paths selected, a fourth tap shows the limit
                    // toast and changes nothing.
                    if(selectedPaths.size() >= maxSelectCount) {
                        Toast.makeText(context, "最多可选" + String.valueOf(maxSelectCount) + "张照片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectedPaths.add(getPath(position));
                    finalSelectViewHolder.numText.setSelected(true);
                    finalSelectViewHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
                    finalSelectViewHolder.selectBgView.setVisibility(View.VISIBLE);
                    int frontPosition = selectedPaths.indexOf(getPath(position));
                    finalSelectViewHolder.numText.setText(String.valueOf(frontPosition + 1));
                }
                // The redraw is needed because deselecting the first of [a, b] leaves [b], and
                // only a rebind turns b's badge from 2 into 1 and lifts the dimming from other
                // cells.
                notifyDataSetChanged();
                if(listener != null) {
                    int count = selectedPaths.size();
                    listener.onCountChanged(count);
                }
            }
        });
        // select bg view
        selectViewHolder.selectBgView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onPreviewRequested(position);
                }
            }
        });
        // photo view
        selectViewHolder.photoView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null) {
                    listener.onPreviewRequested(position);
                }
            }
        });
        // The check mark is managed only when clearing with preselected paths; otherwise its
        // visibility is left as the layout or a recycled view set it.
        if(clearSelected && this.preselectedPaths != null && this.preselectedPaths.size() > 0) {
            if(this.preselectedPaths.contains(getPath(position))) {
                selectViewHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                selectViewHolder.checkView.setVisibility(View.GONE);
            }
        }
        if(selectedPaths.contains(getPath(position))) {
            int frontPosition = selectedPaths.indexOf(getPath(position));
            // A fully transparent filter undoes dimming that a recycled view may still carry.
            selectViewHolder.photoView.setColorFilter(Color.parseColor("#00000000"));
            selectViewHolder.numText.setSelected(true);
            selectViewHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_select_bg);
            selectViewHolder.numText.setText(String.valueOf(frontPosition + 1));
            selectViewHolder.selectBgView.setVisibility(View.VISIBLE);
        } else {
            // Once the limit is reached, unselected cells get the dimming filter that
            // PreviewPagerAdapter also uses.
            if(selectedPaths.size() >= maxSelectCount) {
                selectViewHolder.photoView.setColorFilter(Color.parseColor("#77000000"));
            } else {
                selectViewHolder.photoView.setColorFilter(Color.parseColor("#00000000"));
            }
            selectViewHolder.numText.setSelected(false);
            selectViewHolder.numText.setBackgroundResource(R.drawable.bbt_most_photo_num_unselect_bg);
            selectViewHolder.selectBgView.setVisibility(View.INVISIBLE);
            selectViewHolder.numText.setText("");
        }
        return view;
    }

    public String getPath(int position) {
        return paths.get(position);
    }

    public void setOnSelectListener(OnPhotoSelectListener listener) {
        this.listener = listener;
    }

    class SelectViewHolder {
        ImageView photoView;
        ImageView selectBgView;
        ImageView checkView;
        TextView numText;
    }

    public interface OnPhotoSelectListener {
        void onCountChanged(int count);
        void onPhotoClicked(String path);
        void onPreviewRequested(int position);
    }
}
