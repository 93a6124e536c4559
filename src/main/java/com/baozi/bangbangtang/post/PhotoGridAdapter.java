/*
 * Fills a grid with thumbnails of up to three local photos, followed by an "add photo" tile while
 * there are fewer than three. getCount and getView share the same rule: the position equal to the
 * photo count is the add tile. Each photo is decoded from its file path, downsampled toward a 120
 * by 160 dp target and rotated by its EXIF angle.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    private Context context;
    private List<String> paths = null;
    private LayoutInflater inflater;

    public PhotoGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Example: 2 paths give 3 cells, and position 2 is the add tile; 3 paths give 3 cells and no
     * add tile; a null list gives one add tile.
     */
    @Override
    public int getCount() {
        if(paths != null) {
            if(paths.size()< 3)
                return paths.size()+1;
            else
                return paths.size();
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are not used, so clicks have to be handled by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The target size is converted from dp to pixels on every call, so it follows screen
        // density.
        int targetWidth = BBTUtil.dpToPx(120.0F);
        int targetHeight = BBTUtil.dpToPx(160.0F);

        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gridview_add_photo, null);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView)convertView.findViewById(R.id.bbt_item_add_photo_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        if(paths != null) {
            int count = paths.size();
            // When the count is 3 or more, every position is a photo, so the count == position
            // check is only made while the add tile exists.
            if(count < 3 && count == position)
                viewHolder.image.setImageResource(R.drawable.publish_add_photo);
            else
                viewHolder.image.setImageBitmap(decodeSampledBitmap(paths.get(position), targetWidth, targetHeight));
        } else {
            viewHolder.image.setImageResource(R.drawable.publish_add_photo);
        }

        return convertView;
    }


    class ViewHolder {
        ImageView image;
    }


    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {

        Bitmap bitmap = null;

        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // The first pass reads only the image dimensions; the decode returns no pixel data.
            option.inJustDecodeBounds = true;

            bitmap = BitmapFactory.decodeFile(path, option);

            // Example: a 1000 px wide image with a 300 px target gives ceil(3.33) = 4.
            int widthRatio = (int) Math.ceil(option.outWidth / (float) reqWidth);
            int heightRatio = (int) Math.ceil(option.outHeight / (float) reqHeight);
            Log.d("Width Ratio:", widthRatio + "");
            Log.d("Height Ratio:", heightRatio + "");

            int rotation = ImageHelper.getExifRotation(path);
            // The sample size is changed only if the image is larger than the target in both
            // dimensions; otherwise it stays at the default full size.
            if(heightRatio>1 && widthRatio>1) {
                // For a 90 or 270 degree EXIF rotation the height ratio alone is used, as the
                // image is turned after decoding.
                if(rotation == 90 || rotation == 270) {
                    option.inSampleSize = heightRatio;
                } else {
                    // Otherwise the larger ratio wins, so both sides end up at or below the
                    // target.
                    if (widthRatio > heightRatio) {
                        option.inSampleSize = widthRatio;
                    } else {
                        option.inSampleSize = heightRatio;
                    }
                }
            }

            option.inJustDecodeBounds = false;

            // Recycles anything the bounds pass may have returned before the second decode
            // replaces it.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            bitmap = BitmapFactory.decodeFile(path, option);
            bitmap = ImageHelper.rotateBitmap(bitmap, rotation);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bitmap;
    }
}
