/*
 * A worker thread that turns one local image file into a downscaled, rotation-corrected JPEG and
 * hands the bytes to BBTUploadPicManager. The outcome goes to an UploadListener: success carries
 * the returned url together with the caller's key, position and PostData, and failure carries the
 * key and the reason "post_cancel". Set the listener before start(), since run() reads it.
 */
package com.baozi.bangbangtang.post;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.util.ImageHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoUploadThread extends Thread {
    private String key;
    private PostData postData;
    private String uploadType;
    /**
     * Upper bound in pixels for the image's longer side, used to pick the decode sample size.
     */
    private final int maxSize = 1080;
    private String filePath;
    private int position;

    private UploadListener listener;

    /**
     * key, position and postData are not used for the upload itself; they are passed back
     * unchanged so the caller can match the result to its request.
     */
    public PhotoUploadThread(String key, String uploadType, String filePath, int position, PostData postData) {
        this.key = key;
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.key = key;
        this.postData = postData;
        this.position = position;
    }
    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // If scaling throws, scaleAndCompress returns an empty array; nothing is uploaded and
        // the listener is told the upload was cancelled.
        byte[] imageBytes = scaleAndCompress(filePath);
        // This cancel call runs on this worker thread, so a listener must not touch views
        // directly.
        if (imageBytes.length == 0) {
            if (listener != null) {
                listener.onUploadCancel(key, "post_cancel");
            }
            return;
        }
        // The listener's success or cancel methods are called from whatever thread uploadBytes
        // uses to deliver onResult.
        BBTUploadPicManager.getInstance().uploadBytes(imageBytes, uploadType, new BBTUploadPicManager.UploadCallback() {
            @Override
            public void onResult(Boolean ok, String ur) {
                if (ok) {
                    if (listener != null) {
                        listener.onUploadSuccess(key, ur, position, postData);
                    }
                } else {
                    if (listener != null) {
                        listener.onUploadCancel(key, "post_cancel");
                    }
                }
            }

            @Override
            public void onProgress(String key, double percent) {

            }
        });
    }

    // Downsamples the image so its longer side is at most maxSize, applies the EXIF rotation and encodes it as JPEG.
    private byte[] scaleAndCompress(String filePath) {
        ByteArrayOutputStream baos = null;
        byte[] imageBytes = new byte[0];
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null; it
            // only fills outWidth and outHeight.
            opts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
            int widthRatio = 1;
            int heightRatio = 1;
            // The ratio comes from the longer side. For a 4000x3000 photo, ceil(4000 / 1080) =
            // ceil(3.70) = 4, so the file is decoded at 1000x750.
            if (opts.outWidth > opts.outHeight) {
                widthRatio = (int) Math.ceil(((float) opts.outWidth) / ((float) maxSize));
            } else {
                widthRatio = (int) Math.ceil((float) opts.outHeight / ((float) maxSize));
            }
            heightRatio = widthRatio;
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);
            int angle = ImageHelper.getExifRotation(filePath);
            // A ratio of 1 leaves inSampleSize at its default, so an image whose longer side is at
            // most 1080 is decoded at full size. The two ratios are always equal, so every branch
            // here picks the same value.
            if (widthRatio > 1 && heightRatio > 1) {
                if ((angle == 90) || (angle == 270)) {
                    opts.inSampleSize = widthRatio;
                } else {
                    if (widthRatio > heightRatio) {
                        opts.inSampleSize = widthRatio;
                    } else {
                        opts.inSampleSize = heightRatio;
                    }
                }
            }
            // A null config lets the decoder choose the pixel format.
            opts.inPreferredConfig = null;
            opts.inJustDecodeBounds = false;
            // After the bounds-only decode bitmap is normally null, so this check usually does
            // nothing.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = BitmapFactory.decodeFile(filePath, opts);

            bitmap = ImageHelper.rotateBitmap(bitmap, angle);

            baos = new ByteArrayOutputStream();
            // Any exception from decoding, rotating or compressing is caught below and leaves
            // imageBytes as the empty array, which run() treats as a cancel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

            imageBytes = baos.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return imageBytes;
    }

    /**
     * Writes the bitmap as a PNG named after the current time in milliseconds to the external
     * storage root. The quality argument has no effect for PNG. The path is returned even when
     * writing fails.
     */
    public String saveBitmapToFile(Bitmap bmp) {
        File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + "sssb.png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }



    public interface UploadListener {
        void onUploadSuccess(String key, String url, int position, PostData postData);
        void onUploadCancel(String key, String reason);
    }

}
