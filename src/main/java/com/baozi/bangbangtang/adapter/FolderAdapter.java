package com.baozi.bangbangtang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.model.ImageFolder;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

/**
 * Folder list of the photo pickers: each row shows the folder's first picture, its name and how
 * many pictures it holds. The selected folder's row is in bold.
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<ImageFolder> folders;
    /**
     * May be null. A row counts as selected when its folder is this very object (reference
     * equality) or has its own selected flag set.
     */
    private ImageFolder selectedFolder;

    public FolderAdapter(Context context, List<ImageFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void updateFolders(List<ImageFolder> folders, ImageFolder selectedFolder) {
        this.folders = folders;
        this.selectedFolder = selectedFolder;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows no rows instead of throwing. getItem and getView still assume a list
        // is set.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Sizes are given in dp and turned into pixels. At density 2.0 the padding is 20 px
            // and the thumbnail is 120 px square.
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (10 * density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new ViewHolder();
            holder.image = new ImageView(context);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int size = (int) (60 * density);
            row.addView(holder.image, new LinearLayout.LayoutParams(size, size));
            holder.name = new TextView(context);
            holder.name.setTextColor(Color.BLACK);
            holder.name.setPadding(padding, 0, 0, 0);
            row.addView(holder.name);
            // The holder kept on the row lets a recycled row skip building its child views again.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ImageFolder folder = folders.get(position);
        // A folder whose dir is "/sdcard/DCIM/Camera" and which holds 12 pictures shows "/Camera
        // (12)", because ImageFolder keeps the slash in the name.
        holder.name.setText(folder.getName() + " (" + folder.getCount() + ")");
        boolean selected = folder.isSelected() || folder == selectedFolder;
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Loading is skipped when the folder has no first picture path.
        if (folder.getFirstImagePath() != null) {
            ImageHelper.displayImage("file://" + folder.getFirstImagePath(), holder.image);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
    }
}
