/*
 * Shows a picked photo in a crop view fixed to 1:1, 3:4 or 4:3, then uploads the cropped image and
 * opens the point-adding screen with the uploaded URL. The image arrives under EXTRA_IMAGE_URI as
 * either a Uri or a file path. Both routes decode it downsampled toward screen size, rotate it by
 * its EXIF angle and keep it in the bitmap field. Pressing next crops and scales the image into
 * the static sharedBitmap, fetches an upload token and uploads. On success it passes the URL and
 * the selected button's width-to-height ratio to BBTItemAddPointActivity. The upload step reads
 * the chosen ratio only from the buttons' selected state.
 */
package com.baozi.bangbangtang.post;

import java.io.InputStream;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.util.ImageHelper;
import com.edmodo.cropper.CropImageView;

public class BBTPhotoCameraActivity extends BaseActivity {
	private BBTActionBar actionBar;
	private RelativeLayout imageLayout;
	private LinearLayout barLayout;
	private CropImageView cropImageView;
	private ImageButton oneToOneButton;
	private ImageButton threeFourButton;
	private ImageButton fourThreeButton;
	/**
	 * Holds the decoded and rotated source image shown in the crop view; each decode replaces it,
	 * and onDestroy recycles it.
	 */
	private Bitmap bitmap;
    /**
     * Static, so the cropped upload outlives this instance and is reachable through
     * getPhotoBitmap(). A new crop or onDestroy recycles it.
     */
    private static Bitmap sharedBitmap;

	public static final String EXTRA_IMAGE_URI = "imageuri";
	/**
	 * Crop ratios are given as multiples of this unit: 10:10, 30:40 and 40:30.
	 */
	public static final int DEFAULT_CROP_UNIT = 10;
	/**
	 * Upper bounds for the uploaded crop; a crop close to square is limited to MAX_WIDTH on both
	 * sides.
	 */
	public static final int MAX_WIDTH = 960;
	public static final int MAX_HEIGHT = 1280;
	private Uri imageUri;
    private String imagePath;
	private String uploadedUrl;
    /**
     * Width over height sent to the next screen: 1.0 for 1:1, 0.75 for 3:4, or 1.3333334 (4/3 as a
     * float) for 4:3.
     */
    private float aspectRatio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtphoto_camera);
		initViews();
	}

	/**
	 * decodeUri leaves its result in the bitmap field, which is what this method reads; if bitmap
	 * ends up null, the crop view is left untouched.
	 */
	private void loadImageFromUri(Uri uri) {
		decodeUri(uri);
		if (bitmap != null) {
			cropImageView.setImageBitmap(bitmap);
		}
	}

    private void loadImageFromPath(String path) {
        decodePath(path);
        if (bitmap != null) {
            cropImageView.setImageBitmap(bitmap);
        }
    }

	// Decodes the image downsampled to roughly screen size and applies its EXIF rotation
	private Bitmap decodeUri(Uri uri) {
		try {
			int deviceWidth = getResources().getDisplayMetrics().widthPixels;
			int deviceHeight = getResources().getDisplayMetrics().heightPixels;
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the image size into o.outWidth and o.outHeight, without
			// allocating pixels.
			o.inJustDecodeBounds = true;
			InputStream boundsStream = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(boundsStream, null, o);
			} finally {
				if (boundsStream != null) {
					boundsStream.close();
				}
			}
			// The ratios round up. For example, an image of 4000x3000 on a 1080x1920 screen gives
			// widthRatio 4 (3.70 rounded up) and heightRatio 2 (1.56 rounded up).
			int widthRatio = (int) Math.ceil(o.outWidth / (float) deviceWidth);
			int heightRatio = (int) Math
					.ceil(o.outHeight / (float) deviceHeight);
			Log.d("Width Ratio:", "" + widthRatio);
			Log.d("Height Ratio:", "" + heightRatio);
			int rotation = ImageHelper.getExifRotation(ImageHelper.getFilePath(AppContext.getInstance(), uri));
			// Sampling applies when either ratio exceeds 1; otherwise the full resolution is
			// decoded. For EXIF rotation 90 or 270, heightRatio alone is used. Any other rotation
			// takes the larger of the two ratios.
			if (widthRatio > 1 || heightRatio > 1) {
			    // With the 4000x3000 example, rotation 0 takes the larger ratio and samples by 4,
			    // while rotation 90 samples by heightRatio 2.
			    if (rotation == 90 || rotation == 270) {
			        o.inSampleSize = heightRatio;
			    } else {
                    if (widthRatio > heightRatio) {
                        o.inSampleSize = widthRatio;
                    } else {
                        o.inSampleSize = heightRatio;
                    }
			    }
			}
			o.inJustDecodeBounds = false;
			if (bitmap != null && (!bitmap.isRecycled())) {
			    bitmap.recycle();
			}
			// The stream is opened a second time because the bounds pass read and closed the first
			// one.
			InputStream imageStream = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(imageStream, null, o);
			} finally {
				if (imageStream != null) {
					imageStream.close();
				}
			}
		    // Rotation is applied after the downsampled decode, so it works on the smaller bitmap.
		    bitmap = ImageHelper.rotateBitmap(bitmap, rotation);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

    /**
     * Performs the same two-pass downsampling and rotation as decodeUri, but reads straight from a
     * file path and takes the EXIF rotation from that path.
     */
    private Bitmap decodePath(String path) {
        try {
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;
            int deviceHeight = getResources().getDisplayMetrics().heightPixels;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(path, o);
            int widthRatio = (int) Math.ceil(o.outWidth / (float) deviceWidth);
            int heightRatio = (int) Math
                    .ceil(o.outHeight / (float) deviceHeight);
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);
            int rotation = ImageHelper.getExifRotation(path);
            if (widthRatio > 1 || heightRatio > 1) {
                if (rotation == 90 || rotation == 270) {
                    o.inSampleSize = heightRatio;
                } else {
                    if (widthRatio > heightRatio) {
                        o.inSampleSize = widthRatio;
                    } else {
                        o.inSampleSize = heightRatio;
                    }
                }
            }
            o.inJustDecodeBounds = false;
            if (bitmap != null && (!bitmap.isRecycled())) {
                bitmap.recycle();
            }
            bitmap = BitmapFactory.decodeFile(path, o);
            bitmap = ImageHelper.rotateBitmap(bitmap, rotation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	
	/**
	 * Configures the action bar, the crop view and the three ratio buttons before loading the
	 * image, so the image is placed into an already configured crop view.
	 */
	private void initViews() {
		this.actionBar = (BBTActionBar) findViewById(R.id.bbt_photocamera_actionbar);
		this.actionBar.setBackbuttonVisible(View.VISIBLE);
		this.actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		this.actionBar.setRightButton2Visible(View.GONE);
		this.actionBar.setRightButtonVisible(View.INVISIBLE);
		this.actionBar.setRightBtnText(getResources().getString(
				R.string.text_post_btn_next_step));
		this.actionBar.setRightBtnTextVisible(View.VISIBLE);
		this.actionBar
				.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);
		this.actionBar.setTopTitle(getResources().getString(
				R.string.text_cut_image_to_post));
		this.actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
		// The next button on the action bar starts the crop and upload sequence in
		// uploadCroppedImage.
		this.actionBar.setRightButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                uploadCroppedImage();
            }
        });

		this.imageLayout = (RelativeLayout) findViewById(R.id.bbt_photopost_layout_image);
		this.barLayout = (LinearLayout) findViewById(R.id.bbt_photopost_layout_bar);

		this.cropImageView = (CropImageView) findViewById(R.id.bbt_photopost_crop_imageview);
		// The crop starts fixed at 1:1, which matches oneToOneButton being selected below.
		this.cropImageView.setFixedAspectRatio(true);
		this.cropImageView.setAspectRatio(
				DEFAULT_CROP_UNIT, DEFAULT_CROP_UNIT);
		this.cropImageView.setGuidelines(2);

		this.oneToOneButton = (ImageButton) findViewById(R.id.bbt_photopost_one_one);
		this.oneToOneButton.setSelected(true);
		this.oneToOneButton
				.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Each ratio button resets the crop aspect, forces a relayout and redraw, and makes itself
		// the only selected button; the upload step later reads that selection to pick
		// aspectRatio.
		this.oneToOneButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cropImageView.setAspectRatio(DEFAULT_CROP_UNIT, DEFAULT_CROP_UNIT);
                cropImageView.requestLayout();
                cropImageView.invalidate();
                if (!oneToOneButton.isSelected()) {
                    oneToOneButton.setSelected(true);
                    threeFourButton.setSelected(false);
                    fourThreeButton.setSelected(false);
                }
            }
        });

		this.threeFourButton = (ImageButton) findViewById(R.id.bbt_photopost_three_four);
		this.threeFourButton.setSelected(false);
		this.threeFourButton
				.setBackgroundColor(getResources().getColor(R.color.transparent));
		this.threeFourButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // 30:40 means width 30 to height 40, a portrait crop.
                cropImageView.setAspectRatio(DEFAULT_CROP_UNIT * 3,
                        DEFAULT_CROP_UNIT * 4);
                cropImageView.requestLayout();
                cropImageView.invalidate();
                if (!threeFourButton.isSelected()) {
                    oneToOneButton.setSelected(false);
                    threeFourButton.setSelected(true);
                    fourThreeButton.setSelected(false);
                }
            }
        });

		this.fourThreeButton = (ImageButton) findViewById(R.id.bbt_photopost_four_three);
		this.fourThreeButton.setSelected(false);
		this.fourThreeButton
				.setBackgroundColor(getResources().getColor(R.color.transparent));
		this.fourThreeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cropImageView.setAspectRatio(DEFAULT_CROP_UNIT * 4,
                        DEFAULT_CROP_UNIT * 3);
                cropImageView.requestLayout();
                cropImageView.invalidate();
                if (!fourThreeButton.isSelected()) {
                    oneToOneButton.setSelected(false);
                    threeFourButton.setSelected(false);
                    fourThreeButton.setSelected(true);
                }
            }
        });


		// The same key carries either a Uri or a String path; any other type, or missing extras,
		// leaves the crop view empty.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
            Object object = bundle.get(EXTRA_IMAGE_URI);
            if (object instanceof Uri) {
                imageUri = (Uri) bundle.get(EXTRA_IMAGE_URI);
                loadImageFromUri(imageUri);
            } else if (object instanceof String) {
                imagePath = (String) bundle.get(EXTRA_IMAGE_URI);
                loadImageFromPath(imagePath);
            }
		}
	}

	private Bitmap readUriBounds(Uri uri) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		try {
			if (bitmap != null && (!bitmap.isRecycled())) {
			    bitmap.recycle();
			}
			bitmap = null;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, o);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmap;
	}

    private void uploadCroppedImage() {
        // The previous crop is recycled before it is replaced, so sharedBitmap holds only the
        // latest crop.
        if (sharedBitmap != null && (!sharedBitmap.isRecycled())) {
            sharedBitmap.recycle();
            sharedBitmap = null;
        }
        sharedBitmap = cropBitmap();

        showLoading(false);
        // The upload runs in two asynchronous steps, token first and then the bitmap; each failure
        // path calls dismissProgress and stops there.
        BBTUploadPicManager.getInstance().fetchUploadToken(
                BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook, new BBTUploadPicManager.TokenCallback() {
                    @Override
                    public void onToken(String tokenStr) {
                        if (tokenStr == null) {
                            dismissProgress();
                            return;
                        }
                        BBTUploadPicManager.getInstance().uploadBitmap(sharedBitmap, tokenStr, new BBTUploadPicManager.UploadCallback() {
                            @Override
                            public void onProgress(String key, double percent) {

                            }

                            @Override
                            public void onResult(Boolean isOK, String result) {
                                // Boolean.TRUE.equals treats a null isOK as failure instead of
                                // throwing while unboxing.
                                if (!Boolean.TRUE.equals(isOK)) {
                                    dismissProgress();
                                    return;
                                }
                                uploadedUrl = result;
                                // The ratio comes from whichever button is selected, not from the
                                // cropped bitmap's measured size; if neither of the first two is
                                // selected, it falls through to 4:3.
                                if (oneToOneButton.isSelected()) {
                                    aspectRatio = 1.0f;
                                } else if (threeFourButton.isSelected()) {
                                    aspectRatio = 0.75f;
                                } else {
                                    aspectRatio = 1.3333334f;
                                }
                                Intent intent = new Intent(BBTPhotoCameraActivity.this
                                        , BBTItemAddPointActivity.class);
                                intent.putExtra(BBTItemAddPointActivity.FKEY_EXTRA, uploadedUrl);
                                intent.putExtra(BBTItemAddPointActivity.W2H_RATIO_EXTRA, aspectRatio);
                                startActivity(intent);
                                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                                // The progress is dismissed after the next screen starts; this
                                // activity is not finished and stays beneath it.
                                dismissProgress();
                            }
                        });
                    }
                });
    }


    /**
     * Returns the last crop prepared for upload, or null before any crop; a later crop recycles
     * the bitmap returned here.
     */
    public static Bitmap getPhotoBitmap() {
        return sharedBitmap;
    }

    // Scales the crop down to at most 960x960 (square) or 960x1280
    private Bitmap cropBitmap() {
        // A null crop is returned unchanged, because both scaling branches sit inside the null
        // check.
        Bitmap cropedBitmap = this.cropImageView.getCroppedImage();
        if (cropedBitmap != null) {
            // Crops within 2 px of square are treated as square. For example, 1200x1201 is passed
            // to scaleBitmap with 960 by 960, while 1200x1600 is not square and is passed with 960
            // by 1280.
            if (Math.abs(cropedBitmap.getHeight() - cropedBitmap.getWidth()) <= 2) {
                if (cropedBitmap.getWidth() > MAX_WIDTH) {
                    Bitmap tempBmp = ImageHelper.scaleBitmap(cropedBitmap, MAX_WIDTH, MAX_WIDTH);
                    if (cropedBitmap != null) {
                        // The source is recycled only when scaleBitmap returned a different
                        // bitmap, so a bitmap handed back unchanged stays usable.
                        if ((tempBmp != cropedBitmap) && (!cropedBitmap.isRecycled())) {
                            cropedBitmap.recycle();
                        }
                    }
                    cropedBitmap = tempBmp;
                }
            } else {
                if (cropedBitmap.getWidth() > MAX_WIDTH || cropedBitmap.getHeight() > MAX_HEIGHT) {
                    Bitmap tempBmp = ImageHelper.scaleBitmap(cropedBitmap, MAX_WIDTH, MAX_HEIGHT);
                    if (cropedBitmap != null) {
                        if ((tempBmp != cropedBitmap) && (!cropedBitmap.isRecycled())) {
                            cropedBitmap.recycle();
                        }
                    }
                    cropedBitmap = tempBmp;
                }
            }

        }
        return cropedBitmap;
    }



    /**
     * Releases both bitmaps. After this, getPhotoBitmap() returns null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmap = null;
        // The crop view's image is cleared and the field nulled, so this activity holds no further
        // reference to the view.
        cropImageView.setImageBitmap(null);
        cropImageView = null;
        if (sharedBitmap != null) {
            if (!sharedBitmap.isRecycled()) {
                sharedBitmap.recycle();
            }
        }
        sharedBitmap = null;
    }



}
