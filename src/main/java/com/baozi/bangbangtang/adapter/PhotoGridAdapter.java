/*
 * Fills a grid with one folder's pictures, making each full path by joining the directory and a
 * file name. Pictures whose path is in the static selectedPaths get a dark overlay. Each cell's
 * click handler either hands the one chosen path to the listener, or toggles the path in
 * selectedPaths within the limit and reports the whole list. selectedPaths is static, so picks
 * outlive this adapter and folder changes; nothing here clears it.
 */
package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of BBTPhotoSelectorActivity, from the file names of one folder. With selectType
 * NO_SELECT_TYPE a tap chooses that one picture; otherwise taps select and unselect pictures, up
 * to selectType of them, into the shared selectedPaths.
 */
public class PhotoGridAdapter extends BaseAdapter {
    // The pictures picked in the running selector session, as full paths.
    public static List<String> selectedPaths = new ArrayList<String>();

    private LayoutInflater inflater;
    private List<String> names;
    /**
     * getView joins it to each name with "/". Dir "/sdcard/DCIM" and name "a.jpg" give
     * "/sdcard/DCIM/a.jpg", which is also the key in selectedPaths.
     */
    private String dir;
    /**
     * Either NO_SELECT_TYPE, or the most pictures that may be selected at once.
     */
    private int selectType;
    private OnSelectListener listener;

    public PhotoGridAdapter(Context context, List<String> names, String dir, int selectType) {
        this.inflater = LayoutInflater.from(context);
        this.names = names;
        this.dir = dir;
        this.selectType = selectType;
    }

    public void updateData(List<String> names, String dir) {
        this.names = names;
        this.dir = dir;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_photo_grid, null);
        }
        final ImageView image = (ImageView) convertView.findViewById(R.id.item_photo_grid_image_view);
        final String path = dir + "/" + names.get(position);
        ImageHelper.displayImage("file://" + path, image);
        showSelected(image, selectedPaths.contains(path));
        // A new listener is set on every bind, so a recycled cell always acts on the path it shows
        // now.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectType == BBTPhotoSelectorActivity.NO_SELECT_TYPE) {
                    if (listener != null) {
                        listener.onImageChosen(path);
                    }
                    return;
                }
                // A tap on a selected picture unselects it. A new picture is added only while
                // under the limit: with selectType 3 and three picked, a fourth tap changes
                // nothing, yet the listener is still told.
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else if (selectedPaths.size() < selectType) {
                    selectedPaths.add(path);
                }
                // Redraws only this cell's overlay instead of notifying the whole grid.
                showSelected(image, selectedPaths.contains(path));
                if (listener != null) {
                    listener.onSelectionChanged(selectedPaths);
                }
            }
        });
        return convertView;
    }

    private void showSelected(ImageView image, boolean selected) {
        if (selected) {
            // A translucent black tint over selected pictures.
            image.setColorFilter(Color.parseColor("#77000000"));
        } else {
            image.clearColorFilter();
        }
    }

    public interface OnSelectListener {
        /**
         * The argument is the static selectedPaths list itself, passed in directly.
         */
        void onSelectionChanged(List<String> selectedImage);

        void onImageChosen(String imagePath);
    }
}
