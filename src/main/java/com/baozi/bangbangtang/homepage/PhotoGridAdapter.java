/*
 * Backs a photo picker grid that shows chosen photos from local file paths, plus an add-photo tile
 * while fewer than three are chosen. getCount adds the extra tile, and getView draws it at the
 * position just past the last photo, decoding every other cell from its path. decodeSampledBitmap
 * reads the file's size first, picks a downsampling factor for a 120 × 160 dp target, decodes at
 * that factor and rotates by the EXIF angle. getItem and getItemId return fixed values, so the
 * grid's own item lookups carry no data.
 */
package com.baozi.bangbangtang.homepage;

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

    private LayoutInflater inflater;
    private Context context;
    private List<String> photoPaths;

    public PhotoGridAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Examples: null paths give 1 cell, the add tile; 2 paths give 3 cells with the tile at
     * position 2; 3 or more paths give one cell per photo and no tile.
     */
    @Override
    public int getCount() {
        if (photoPaths == null) {
            return 1;
        } else {
            //不足3张时多出一个添加按钮
            if (photoPaths.size() < 3) {
                return photoPaths.size() + 1;
            } else {
                return photoPaths.size();
            }
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        int width = BBTUtil.dpToPx(120.0F);
        int height = BBTUtil.dpToPx(160.0F);
        if (convertView == null) {
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // here.
            convertView = inflater.inflate(R.layout.item_gridview_add_photo, null);
            holder = new PhotoViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.bbt_item_add_photo_image);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (photoPaths != null) {
            int paths_size = photoPaths.size();
            // The add tile sits at the position equal to the photo count, a cell that getCount
            // provides only while there are fewer than three photos.
            if (paths_size < 3 && paths_size == position) {
                holder.image.setImageResource(R.drawable.ic_add_photo);
            } else {
                // Decoding runs on every bind on the calling thread, with no cache.
                Bitmap bitmap = decodeSampledBitmap(photoPaths.get(position), width, height);
                holder.image.setImageBitmap(bitmap);
            }
        } else {
            holder.image.setImageResource(R.drawable.ic_add_photo);
        }
        return convertView;
    }

    class PhotoViewHolder {
        ImageView image;
    }

    /**
     * Returns null, or a bitmap that may be unrotated, when decoding or rotating throws; the
     * exception is only printed.
     */
    private Bitmap decodeSampledBitmap(String path, int width, int height) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
            // allocating pixels and returns null.
            opts.inJustDecodeBounds = true;
            bmp = BitmapFactory.decodeFile(path, opts);

            // Rounding up means any overshoot counts. A 1000 × 900 image against a 240 × 320 px
            // target gives ceil(4.17) = 5 and ceil(2.81) = 3.
            int widthRatio = (int) Math.ceil((float) opts.outWidth / width);
            int heightRatio = (int) Math.ceil((float) opts.outHeight / height);
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);

            int degree = ImageHelper.getExifRotation(path);
            // Sampling applies when either side exceeds the target; otherwise the full size is
            // decoded.
            if (widthRatio > 1 || heightRatio > 1) {
                // For a 90 or 270 degree rotation the height ratio is always used; otherwise the
                // larger ratio wins, so the 5 and 3 above give 5. BitmapFactory rounds
                // inSampleSize down to a power of two.
                if (degree == 90 || degree == 270) {
                    opts.inSampleSize = heightRatio;
                } else if (widthRatio > heightRatio) {
                    opts.inSampleSize = widthRatio;
                } else {
                    opts.inSampleSize = heightRatio;
                }
            }

            opts.inJustDecodeBounds = false;
            // The recycle step runs only if the bounds pass returned a bitmap.
            if (bmp != null) {
                if (!bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            bmp = BitmapFactory.decodeFile(path, opts);
            // The bitmap is rotated after decoding so the one returned matches the EXIF
            // orientation.
            bmp = ImageHelper.rotateBitmap(bmp, degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;

    }
}
