/*
 * Backs a grid with exactly one cell, which shows either an add-photo placeholder or a preview
 * decoded from the stored path. getItem turns an empty path into null, and getView uses that null
 * to pick the placeholder branch. Otherwise getView decodes a bitmap sampled toward 120 by 160 dp
 * and shows the overlay layout. Cell views are reused through a holder kept in the view tag.
 */
package com.baozi.bangbangtang.homepage;

import android.content.Context;
import android.graphics.Bitmap;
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

    private Context context;
    private String url;
    private LayoutInflater inflater;

    public AddPhotoAdapter(Context context, String url) {
        this.context = context;
        this.url = url;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is always one cell, whether or not a path is set, so an empty url still shows the
        // placeholder.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        // Both null and the empty string come back as null, and getView reads that as no photo.
        return TextUtils.isEmpty(url) ? null : url;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // These sizes go to decodeSampledBitmap after being converted from dp to pixels for this
        // screen.
        final int width = BBTUtil.dpToPx(120.0F);
        final int height = BBTUtil.dpToPx(160.0F);
        AddPhotoHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_add_photo, null);
            holder = new AddPhotoHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.bbt_item_add_photo_image);
            holder.videoBgLayout = (RelativeLayout) convertView.findViewById(R.id.bbt_item_add_video_bg);
            // The holder is kept in the tag so that a recycled view skips the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (AddPhotoHolder) convertView.getTag();
        }

        String path = (String)getItem(position);
        if (TextUtils.isEmpty(path)) {
            holder.imageView.setImageResource(R.drawable.ic_add_photo);
            // The overlay layout is hidden for the placeholder and shown only when a photo is set.
            holder.videoBgLayout.setVisibility(View.GONE);
        }else {
            Bitmap bitmap = ImageHelper.decodeSampledBitmap(path, width, height);
            holder.imageView.setImageBitmap(bitmap);
            holder.videoBgLayout.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    class AddPhotoHolder {
        ImageView imageView;
        RelativeLayout videoBgLayout;
    }
}
