/*
 * Shows a grid with exactly one cell. The cell shows an add-photo placeholder when no path was
 * given. When a path was given, it shows a thumbnail of that file with the video overlay layout
 * visible. getView reuses the cell's views through a ViewHolder kept in the view's tag, and
 * decodes the thumbnail again on every bind.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class AddPhotoAdapter extends BaseAdapter {
    private String path;
    private Context context;
    private LayoutInflater inflater;

    public AddPhotoAdapter(Context context, String path) {
        this.context = context;
        this.path = path;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // A null or empty path is returned as null, so getView takes the placeholder branch
        // instead of decoding a file.
        return !TextUtils.isEmpty(path) ? path : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The 120x160 dp target size is converted to pixels on each call and passed to
        // decodeSampledBitmap to limit the decoded size.
        int photoWidth = BBTUtil.dpToPx(120.0f);
        int photoHeight = BBTUtil.dpToPx(160.0f);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_add_photo, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.bbt_item_add_photo_image);
            holder.videoBg = (RelativeLayout) convertView.findViewById(R.id.bbt_item_add_video_bg);
            // Storing the holder in the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String value = (String) getItem(position);
        if (TextUtils.isEmpty(value)) {
            holder.image.setImageResource(R.drawable.ic_add_photo);
            holder.videoBg.setVisibility(View.GONE);
        } else {
            holder.image.setImageBitmap(ImageHelper.decodeSampledBitmap(value, photoWidth, photoHeight));
            holder.videoBg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Caches the two child views of one inflated cell.
     */
    class ViewHolder {
        ImageView image;
        RelativeLayout videoBg;
    }
}
