/*
 * Loads the image named by the file_uri extra, downsampled to about screen size and turned upright
 * by its EXIF rotation, and shows it in a square crop view. Completing the crop scales the cut to
 * 750x750, stores it in the static croppedBitmap and finishes with RESULT_OK and an empty intent.
 * The caller reads the bitmap from that field and then calls recycleCroppedBitmap to release it.
 * onDestroy recycles the source bitmap, while croppedBitmap outlives the activity.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.util.ImageHelper;
import com.edmodo.cropper.CropImageView;

public class BBTPhotoCutActivity extends BaseActivity {
    private CropImageView cropImageView;
    private Bitmap sourceBitmap;
    /**
     * Static so the result survives finish(); it holds one result at a time and is overwritten by
     * the next completeCrop.
     */
    public static Bitmap croppedBitmap;
    private Uri fileUri;
    public static final String FILE_URI_EXTRA = "file_uri";
    public static final String CROPPED_EXTRA = "cropped";
    public static final int REQUEST_CODE=101;
    
    
    private BBTActionBar actionBar;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_bbtphoto_cut);
        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_photocut);
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
        actionBar.setRightButton2Visible(View.INVISIBLE);
        actionBar.setRightBtnText(getResources().getString(R.string.text_photocut_complete));
        actionBar.setTopTitle(getResources().getString(R.string.text_photocut_title));
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish,
                        R.anim.activity_finish_exit);
            }
        });
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeCrop();
            }
        });
        actionBar.setRightButtonVisible(View.INVISIBLE);
        cropImageView = (CropImageView) findViewById(R.id.bbt_photocut_cropimageview);
        // The fixed 10:10 aspect keeps the crop square, so the 750x750 scale in completeCrop keeps
        // the image's proportions.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(10, 10);
        cropImageView.setGuidelines(2);
        Bundle extras = getIntent().getExtras();  
        // Without extras nothing is loaded and the crop view stays empty.
        if (extras != null) {
            fileUri =(Uri) extras.get(FILE_URI_EXTRA);
            loadSourceImage(fileUri);
        }
    }
    private void loadSourceImage(Uri fileUri) {
        try {
            int screenWidth =getResources().getDisplayMetrics().widthPixels;
            int screenHeight =getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // This bounds-only pass fills outWidth and outHeight without decoding pixels.
            bounds.inJustDecodeBounds = true;
            sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(fileUri), null, bounds);       
            // Ratios round up. A 4000x3000 image on a 1080x1920 screen gives widthRatio
            // ceil(3.70)=4 and heightRatio ceil(1.56)=2, so an unrotated image is sampled by 4,
            // while a 90 degree rotation picks 2.
            int widthRatio = (int) Math.ceil(bounds.outWidth / (float) screenWidth);
            int heightRatio = (int) Math.ceil(bounds.outHeight / (float) screenHeight);
            Log.d("Width Ratio:",""+widthRatio);
            Log.d("Height Ratio:",""+heightRatio);
            int rotation=ImageHelper.getExifRotation(ImageHelper.getFilePath(AppContext.getInstance(), fileUri));
            // Downsampling happens when either side exceeds the screen. For a 90 or 270 degree
            // EXIF rotation, heightRatio is used.
            if (widthRatio > 1 || heightRatio > 1) {
                if(rotation==90||rotation==270){
                    bounds.inSampleSize=heightRatio;
                }else{
                    if (widthRatio > heightRatio) {
                        bounds.inSampleSize = widthRatio;
                    } else {
                        bounds.inSampleSize = heightRatio;
                    }
                }
            }
            // The second pass decodes the pixels with the chosen sample size from a newly opened
            // stream.
            bounds.inJustDecodeBounds = false;
            if(sourceBitmap!=null&&sourceBitmap.isRecycled()){
                sourceBitmap.recycle();
            }
            sourceBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(fileUri), null, bounds);
            // Rotation is applied after decoding so the crop view shows the image upright.
            sourceBitmap=ImageHelper.rotateBitmap(sourceBitmap, rotation);
            cropImageView.setImageBitmap(sourceBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void completeCrop(){
        // The cropped image goes to scaleBitmap, which recycles it once a different scaled copy
        // exists.
        croppedBitmap=scaleBitmap(cropImageView.getCroppedImage(),750,750);
        setResult(RESULT_OK,new Intent());
        finish();
    }
    /**
     * Recycling is skipped when the field is null or already recycled, and the field is always
     * cleared, so repeated calls do no harm.
     */
    public static void recycleCroppedBitmap(){
        if(croppedBitmap!=null&&croppedBitmap.isRecycled()==false){
            croppedBitmap.recycle();
        }
        croppedBitmap=null;
    }
    /**
     * Scales to exactly newWidth x newHeight, ignoring the source aspect. Because the crop is
     * square, 1200x1200 becomes 750x750 with scale 0.625. The input bitmap is recycled, so callers
     * must not use it afterwards, unless it is already that size and comes back itself.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth,
            int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale((float) newWidth / width, (float) newHeight / height);
        Bitmap scaledBitmap = Bitmap.createBitmap(
                bitmapToScale, 0, 0, width, height, matrix, false);
        if(scaledBitmap!=bitmapToScale&&bitmapToScale.isRecycled()==false){
            bitmapToScale.recycle();
        }
        return scaledBitmap;
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Only sourceBitmap is freed here; croppedBitmap is left for the caller to read and
        // release.
        if(sourceBitmap!=null&&sourceBitmap.isRecycled()==false){
            sourceBitmap.recycle();
        }
        sourceBitmap=null;
        cropImageView.setImageBitmap(null);
        cropImageView=null;
    }
}
