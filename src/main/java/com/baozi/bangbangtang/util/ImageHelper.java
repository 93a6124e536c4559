/*
 * Image helpers on top of the shared ImageLoader and the Android bitmap APIs. The display methods
 * load a URL into an ImageView with memory and disk caching, optional software drawing, a
 * greyscale post-processor, a listener or caller options. The bitmap methods find a picture's file
 * path and EXIF rotation, then rotate, scale, crop, measure or decode it at a reduced sample size,
 * each returning a new bitmap except where noted.
 */
package com.baozi.bangbangtang.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.IOException;

/**
 * 图片显示和位图处理
 */
public class ImageHelper {

    /**
     * Banner width / height when a banner has no size of its own.
     */
    private static final float DEFAULT_SCALE = 2.0f;

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, BBTUtil.getMemoryAndDiskOptions());
    }

    /**
     * For pictures taller than 2048 px, more than a hardware layer can hold: the view draws in
     * software.
     */
    public static void displayImageAlt(String url, ImageView imageView) {
        // Software drawing drops the hardware texture size limit, at the cost of slower drawing.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ImageLoader.getInstance().displayImage(url, imageView, BBTUtil.getMemoryAndDiskOptions());
    }

    /**
     * Shows the picture in grey (e.g. a sold-out colour).
     */
    public static void displayGrayscaleImage(String url, ImageView imageView) {
        // Copies the cache settings and adds a processor that redraws each loaded bitmap with zero
        // saturation into a new ARGB_8888 bitmap.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(BBTUtil.getMemoryAndDiskOptions())
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(0);
                        Paint paint = new Paint();
                        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
                        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
                        return grey;
                    }
                })
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImageWithListener(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, BBTUtil.getMemoryAndDiskOptions(), listener);
    }

    public static void displayImageWithOptions(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void displayImageWithOptionsAndListener(String url, ImageView imageView,
                                                          DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }

    public static void loadImage(String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, BBTUtil.getMemoryAndDiskOptions(), listener);
    }

    public static float getDefaultScale() {
        return DEFAULT_SCALE;
    }

    /**
     * The file path behind a content or file Uri, or null when there is none.
     */
    public static String getFilePath(Context context, Uri uri) {
        // A file Uri already holds the path; other Uris are looked up through the resolver's DATA
        // column.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws if the provider has no DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * The rotation in degrees (0, 90, 180, 270) the EXIF data of the file asks for.
     */
    public static int getExifRotation(String path) {
        // A null path, an unreadable file, or any orientation other than the three rotations (e.g.
        // a mirror flag) gives 0.
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Returns the same instance when there is nothing to rotate; otherwise a new rotated
        // bitmap, with 90 and 270 swapping width and height.
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap scaleBitmapToWidth(Bitmap bitmap, int width) {
        // Keeps the aspect ratio; the float division avoids integer truncation: 1000 × 333 scaled
        // to width 500 gives 333 × 0.5 = 166.5, rounded to 167.
        int height = Math.round(bitmap.getHeight() * (width / (float) bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        // The rect must lie inside the bitmap, or createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * {width, height} of the picture file, read without decoding it.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read; BitmapFactory leaves the sizes at -1
        // when the file can't be decoded.
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the file at the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight. Null when the file can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while halving again still meets both limits: a 4000 × 3000 file for 1000 × 1000
        // gets 2 (2000 × 1500), because at 4 the height 750 would fall short.
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
