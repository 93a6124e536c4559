/*
 * Lets the user crop a picture inside a fixed 4:3 frame and returns the result as the path of a
 * new JPEG. onCreate reads a file path from the intent. loadImage then decodes that file scaled
 * down toward screen size and rotated by its EXIF angle. cropAndReturn, attached to the action
 * bar's right button, crops the image, stretches it to 750x560, writes it to storage and returns
 * the path with RESULT_OK. A failure to decode or save finishes the activity with RESULT_CANCELED
 * instead. sourceBitmap is held until onDestroy recycles it.
 */
package com.baozi.bangbangtang.post.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.util.ImageHelper;
import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BBTCourseCoverCutActivity extends BaseActivity {
    /**
     * The value is a plain file path, which is handed straight to BitmapFactory.decodeFile.
     */
    public static final String EXTRA_FILE_URI = "file_uri";
    public static final String EXTRA_CROPPED = "cropped";
    public static final int REQUEST_CROP = 101;
    private BBTActionBar actionBar;
    private CropImageView cropView;
    private Bitmap sourceBitmap;
    public Bitmap croppedBitmap;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_cover_cut);
        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_cover_photo_cut);
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
        actionBar.setRightButton2Visible(View.INVISIBLE);
        actionBar.setRightBtnText(getResources().getString(R.string.text_photocut_complete));
        actionBar.setTopTitle(getResources().getString(R.string.text_photocut_title));
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BBTCourseCoverCutActivity.this.finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndReturn();
            }
        });
        actionBar.setRightButtonVisible(View.GONE);
        actionBar.setLeftBtnVisible(View.INVISIBLE);
        cropView = (CropImageView) findViewById(R.id.bbt_cover_photocut_cropimageview);
        // The crop frame is locked to 40:30, which is 4:3.
        cropView.setFixedAspectRatio(true);
        cropView.setAspectRatio(40, 30);
        cropView.setGuidelines(2);

        //读取photo数据
        filePath = getIntent().getStringExtra(EXTRA_FILE_URI);
        loadImage(filePath);
    }

    private void loadImage(String path) {
        try {
            // The screen's pixel size is the target that both sample ratios are measured against.
            int targetWidth = getResources().getDisplayMetrics().widthPixels;
            int targetHeight = getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the image's dimensions into options. The decode returns
            // no bitmap here, so sourceBitmap is null afterwards.
            options.inJustDecodeBounds = true;
            sourceBitmap = BitmapFactory.decodeFile(path, options);

            // Each ratio is the image size over the screen size, rounded up. For example, a
            // 4000x3000 photo on a 1080x1920 screen gives ceil(3.70) = 4 for width and
            // ceil(1.5625) = 2 for height.
            int widthRatio = (int) Math.ceil(options.outWidth / (float) targetWidth);
            int heightRatio = (int) Math.ceil(options.outHeight / (float) targetHeight);
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);
            // The rotation is read in degrees before the sample size is chosen, because the branch
            // below depends on it.
            int rotation = ImageHelper.getExifRotation(path);
            // Subsampling happens when either ratio exceeds 1; otherwise the full-size image is
            // decoded. With a 90° or 270° EXIF rotation the height ratio is used, else the larger
            // ratio (4 in the example).
            if (widthRatio > 1 || heightRatio > 1) {
                if (rotation == 90 || rotation == 270) {
                    options.inSampleSize = heightRatio;
                } else {
                    if (widthRatio > heightRatio) {
                        options.inSampleSize = widthRatio;
                    } else {
                        options.inSampleSize = heightRatio;
                    }
                }
            }
            options.inJustDecodeBounds = false;
            if (sourceBitmap != null && sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            // This second pass decodes real pixels, using the chosen inSampleSize.
            sourceBitmap = BitmapFactory.decodeFile(path, options);
            // Rotation replaces the decoded bitmap with its rotated result. The null check after
            // it ends the activity with RESULT_CANCELED when no bitmap is left.
            sourceBitmap = ImageHelper.rotateBitmap(sourceBitmap, rotation);
            if (sourceBitmap == null) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            cropView.setImageBitmap(sourceBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    public void cropAndReturn() {
        croppedBitmap = cropView.getCroppedImage();
        // Both axes are scaled separately to exactly 750x560, whatever the crop size. For example,
        // an 800x600 crop is scaled by 0.9375 across and 0.9333 down.
        croppedBitmap = scaleBitmap(croppedBitmap, 750, 560);
        String path = saveBitmap(croppedBitmap);
        // When saveBitmap returns null, the activity finishes with RESULT_CANCELED and no data.
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = new Intent();
        // The result key is defined in BBTCourseSelectCoverActivity, whose onActivityResult reads
        // it.
        intent.putExtra(BBTCourseSelectCoverActivity.EXTRA_GET_COVER_DATA, path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Writes to a timestamp-named file in the external storage root. Returns null if writing
     * fails.
     */
    public String saveBitmap(Bitmap bitmap) {
        File f = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            // Compression uses JPEG at quality 90. A false return from compress yields null, the
            // same as an exception.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return null;
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The finally block closes the stream on every path, including the early return when
            // compress fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Stretches the bitmap to exactly w x h with a scale matrix. It then recycles the input bitmap
     * unless it is already recycled, so callers must not use the bitmap they passed in.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int w, int h) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth =  w / (float)width;
        float scaleHeight = h / (float)height;
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return newBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the decoded source bitmap and detaches it from the crop view before the view
        // reference is dropped.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        sourceBitmap = null;
        cropView.setImageBitmap(null);
        cropView = null;
    }
}
