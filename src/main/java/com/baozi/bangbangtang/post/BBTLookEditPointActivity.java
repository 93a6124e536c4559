/*
 * Lets the user create or edit a tagged point on a look photo by choosing a brand, category and
 * color, entering a price and optionally replacing the picture. onCreate reads the MsgPoint extra
 * and branches: with an itemId it loads the stored item's details, and without one it takes the
 * bitmap prepared by BBTItemAddPointActivity as the picture. Each selector field opens a child
 * screen once the background blur finishes, and onActivityResult stores what comes back in the
 * field state. The enter button either returns a picked point, uploads a bitmap and then creates
 * or updates the item, or just updates it. Every successful path ends by returning the updated
 * MsgPoint with RESULT_OK.
 */
package com.baozi.bangbangtang.post;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.MainPermissions;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateUserItem;
import com.baozi.bangbangtang.model.SellItem;
import com.baozi.bangbangtang.model.UserItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;

import permissions.dispatcher.NeedsPermission;

public class BBTLookEditPointActivity extends BaseActivity {
    /**
     * Result codes and extra keys shared with child screens. RESULT_CODE_POINT carries a chosen
     * MsgPoint, and RESULT_CODE_COLOR carries a color name and its id under EXTRA_COLOR and
     * EXTRA_COLOR_ID.
     */
    public static int RESULT_CODE_POINT = 10;
    public static int RESULT_CODE_COLOR = 11;
    public static String EXTRA_MSG_POINT = "msgpoint";
    public static String EXTRA_COLOR = "color";
    public static String EXTRA_COLOR_ID = "colorId";
    private TextView backButton;
    private Button enterButton;
    private LinearLayout commodityLayout;
    private ImageView picImageView;
    /**
     * The point being edited, taken from the launching intent and possibly null. A null itemId
     * means a new point. Its fields are overwritten on success and the object is sent back to the
     * caller.
     */
    private MsgPoint msgPoint;

    private TextView brandTextView;
    private TextView classifyTextView;
    private TextView colorTextView;

    /**
     * Filled only by results from the color and category screens. A loaded user item shows names
     * in the text views but leaves these ids null.
     */
    private String selectedColorId; // 颜色id
    private String selectedCategoryId; // 分类id

    private ImageView extraImageView;
    private EditText priceEditText;

    /**
     * Set to true only after a camera result. In edit mode this decides whether to re-upload a
     * picture or send the text fields alone.
     */
    private boolean fromCamera = false;// 从相机拍摄上传
    private String uploadedPicUrl;
    private Uri cameraImageUri;
    /**
     * Static, so the bitmaps outlive any one instance. At upload time selectedBitmap, which comes
     * from a picked or captured image, is preferred over cachedBitmap.
     */
    private static Bitmap selectedBitmap;// 选中的图片
    private static Bitmap cachedBitmap; // 原来的图片
    private String brandName;
    private String priceText;
    private String message;
    public int galleryRequestCode = 101;
    public int cameraRequestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_edit_point);
        // Sets this screen's background from the blur helper, dimmed with black at alpha 50.
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
        msgPoint = (MsgPoint) getIntent().getSerializableExtra(EXTRA_MSG_POINT);

        backButton = (TextView) findViewById(R.id.bbt_edit_point_actionbar_back);
        enterButton = (Button) findViewById(R.id.bbt_edit_point_actionbar_enter);
        brandTextView = (TextView) findViewById(R.id.bbt_edit_point_brand_editview);
        classifyTextView = (TextView) findViewById(R.id.bbt_edit_point_classify_editview);
        colorTextView = (TextView) findViewById(R.id.bbt_edit_point_color_editview);
        priceEditText = (EditText) findViewById(R.id.bbt_edit_point_price_edittext);
        picImageView = (ImageView) findViewById(R.id.bbt_edit_point_pic_imageview);
        extraImageView = (ImageView) findViewById(R.id.bbt_edit_point_extra_imageview);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
            }
        });

        // The enter button has three outcomes: no point or no itemId uploads and creates a new
        // item; a sell item (msgType 1) just closes, because it was loaded read-only; any other
        // existing item uploads again after a camera shot, or else updates only the text fields
        // with no picture key.
        enterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (msgPoint == null || msgPoint.itemId == null) {//新增
                    uploadAndSubmit((String) null);
                } else {//编辑
                    if (msgPoint.msgType == 1) {
                        finish();
                    } else {
                        if (fromCamera) {
                            uploadAndSubmit(msgPoint.itemId);
                        } else {
                            // The price is read from the field at submit time, so edits typed
                            // after loading are the ones sent.
                            priceText = priceEditText.getText().toString();
                            updatePoint(msgPoint.itemId, null, brandName, priceText, selectedColorId, selectedCategoryId);
                        }
                    }
                }

            }
        });

        commodityLayout = (LinearLayout) findViewById(R.id.bbt_edit_point_commodity_layout);
        // Opens the item picker with request code 11, but only for a logged-in user, meaning a
        // non-empty access token. Without a token it opens login. With a null msgPoint nothing
        // opens once the blur completes.
        commodityLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTLookEditPointActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        String token = SettingsStore.getInstance().getAccessToken();
                        if (token != null && token.length() > 0) {
                            if (msgPoint != null) {
                                Intent intent = new Intent(BBTLookEditPointActivity.this, BBTNewSelectCommoditAcitvity.class);
                                intent.putExtra(EXTRA_MSG_POINT, msgPoint);
                                // The picker answers request 11 with RESULT_OK and the picked item.
                                startActivityForResult(intent, 11);
                                overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                            }
                        } else {
                            BBTLoginActivity.start(BBTLookEditPointActivity.this);
                        }
                    }
                });
            }
        });

        // The brand, category and color screens use request codes 2, 3 and 4. Their replies are
        // still matched by result code in onActivityResult, and each screen starts only when the
        // blur callback fires.
        brandTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTLookEditPointActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTLookEditPointActivity.this, BBTSelectSuggestActivity.class);
                        startActivityForResult(intent, 2);
                        overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                    }
                });
            }
        });

        classifyTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTLookEditPointActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTLookEditPointActivity.this, BBTSelectClassifyActivity.class);
                        startActivityForResult(intent, 3);
                        overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                    }
                });
            }
        });

        colorTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                BlurBehind.getInstance().execute(BBTLookEditPointActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTLookEditPointActivity.this, BBTSelectColorActivity.class);
                        startActivityForResult(intent, 4);
                        overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
                    }
                });
            }
        });

        // msgType 1: sell item, 2: user item
        if (msgPoint != null && msgPoint.itemId != null) {
            // Each loader fills the form asynchronously. A sell item also locks the form.
            switch (msgPoint.msgType) {
                case 1:
                    loadSellItem(msgPoint.itemId);
                    break;
                case 2:
                    loadUserItem(msgPoint.itemId);
                    break;
                default:
                    break;
            }
        } else {
            // A new point has no stored picture, so the bitmap from the add-point screen becomes
            // the fallback that uploadAndSubmit sends when no picture has been selected.
            cachedBitmap = BBTItemAddPointActivity.getPointBitmap();
        }
    }

    /**
     * Registers the view only long enough to open its menu, so a later long-press on that view
     * does not raise the menu again.
     */
    private void showContextMenu(View view) {
        registerForContextMenu(view);
        openContextMenu(view);
        unregisterForContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 0 is the gallery and id 1 the camera. onContextItemSelected treats every id
        // other than 0 as the camera.
        menu.add(Menu.FIRST, 0, Menu.NONE, getResources().getString(R.string.text_post_gallery));
        menu.add(Menu.FIRST, 1, Menu.NONE, getResources().getString(R.string.text_post_camera));
        super.onCreateContextMenu(menu, view, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                // After calling the base version, the @NeedsPermission overrides below open the
                // photo picker or the camera.
                MainPermissions.requestStoragePermission(this);
                break;
            default:
                //相机
                MainPermissions.requestCameraPermission(this);
                break;
        }
        return super.onContextItemSelected(item);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    @Override
    public void requestCameraPermission() {
        super.requestCameraPermission();
        openCamera();
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    @Override
    public void requestStoragePermission() {
        super.requestStoragePermission();
        openPhotoPicker();
    }

    private void openPhotoPicker() {
        BBTPhotoSelectorActivity.start(this, 1100);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An empty image row is inserted in MediaStore to get a content Uri. The camera app writes
        // the full-size photo there through EXTRA_OUTPUT, and the Uri is kept in a field because
        // the camera's result intent may carry no data.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        startActivityForResult(intent, cameraRequestCode);
    }


    /**
     * Sends a create request with the uploaded picture key as fkey, then on errno "0" copies the
     * new itemId into msgPoint as a user item (msgType 2) and returns it. If msgPoint is null, or
     * the reply has no itemId, only the progress view is dismissed and the screen stays open.
     */
    private void createPoint(String fkey, final String brand, String buyPrice, String colorId, String categoryId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("fkey", fkey);
            bodyObject.put("brand", brand);
            // An empty price is left out. A non-numeric one such as "12a" throws
            // NumberFormatException, is logged, and the request goes ahead without buyPrice, while
            // "12.5" is sent as the number 12.5.
            if (!TextUtils.isEmpty(buyPrice)) {
                try {
                    bodyObject.put("buyPrice", Float.valueOf(buyPrice));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // org.json drops a key whose value is null, so a null color or category id is left out
            // of the body rather than sent as null.
            bodyObject.put("colorId", colorId);
            bodyObject.put("categoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateUserItemUrl(),
                bodyObject,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        dismissProgress();
                        // Any errno other than "0", or a missing data payload, leaves the screen
                        // open with nothing shown. The error listener only covers network
                        // failures.
                        if (respondData.errno.equals("0")) {
                            if (respondData.data == null)
                                return;
                            CreateUserItem userItem = GsonHelper.getGson().fromJson(respondData.data, CreateUserItem.class);
                            if (msgPoint != null && userItem != null && userItem.itemId != null) {
                                msgPoint.msg = brand;
                                msgPoint.itemId = userItem.itemId;
                                msgPoint.msgType = 2;
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_MSG_POINT, msgPoint);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgress();
                        Toast.makeText(AppContext.getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same body as createPoint plus itemId. On success only the brand text of msgPoint changes
     * before it is returned, and its itemId and msgType stay as they were.
     */
    private void updatePoint(String itemId, String fkey, final String brand, String buyPrice, String colorId, String categoryId) {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("itemId", itemId);
            // A null fkey, as in the edit path without a camera shot, is left out of the body, so
            // no new picture is sent.
            bodyObject.put("fkey", fkey);
            bodyObject.put("brand", brand);
            if (!TextUtils.isEmpty(buyPrice)) {
                try {
                    bodyObject.put("buyPrice", Float.valueOf(buyPrice));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            bodyObject.put("colorId", colorId);
            bodyObject.put("categoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateUserItemUrl(),
                bodyObject,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        dismissProgress();
                        if (respondData.errno.equals("0")) {
                            if (respondData.data == null)
                                return;
                            if (msgPoint != null) {
                                msgPoint.msg = brand;
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_MSG_POINT, msgPoint);
                                setResult(RESULT_OK, intent);
                                finish();
                                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
                            }

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dismissProgress();
                        Toast.makeText(AppContext.getInstance(), "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Loads a user-owned item and fills the form from it. Only brandName goes back into field
     * state, so a later submit without new selections sends null color and category ids. Failures
     * are ignored and the form stays empty.
     */
    private void loadUserItem(final String itemId) {


        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpRequestManager.getInstance().postRequest(ApiUrls.getUserItemUrl(),
                bodyObject,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0")) {
                            if (respondData.data == null)
                                return;
                            UserItem userItem = GsonHelper.getGson().fromJson(respondData.data, UserItem.class);
                            if (userItem != null && userItem.item != null) {
                                if (userItem.item.brand != null) {
                                    brandName = userItem.item.brand.name;
                                    brandTextView.setText(userItem.item.brand.name);
                                }
                                if (userItem.item.categoryL2 != null) {
                                    classifyTextView.setText(userItem.item.categoryL2.categoryNameL1 + "," + userItem.item.categoryL2.categoryNameL2);
                                }

                                colorTextView.setText(userItem.item.color.colorName);
                                // The price comes out as the text form of the numeric buyPrice
                                // returned by the server.
                                priceEditText.setText(String.valueOf(userItem.item.buyPrice));

                                ImageLoader.getInstance().displayImage(userItem.item.picUrl, picImageView, BBTUtil.getMemoryAndDiskOptions());

                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
    }

    /**
     * Loads a store item, fills the form, then disables every input because a sell item is not
     * editable here. The enter button just closes for msgType 1.
     */
    private void loadSellItem(final String itemId) {


        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("itemId", itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpRequestManager.getInstance().postRequest(ApiUrls.getSellItemUrl(),
                bodyObject,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        BBTRespondData respondData = (BBTRespondData) o;
                        handleResponse(respondData);
                    }

                    public void handleResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0")) {
                            if (respondData.data == null)
                                return;

                            SellItem sellItem = GsonHelper.getGson().fromJson(respondData.data, SellItem.class);
                            if (sellItem != null && sellItem.item != null) {
                                brandTextView.setText(sellItem.item.brand.name);
                                if (sellItem.item.categoryL2 != null) {
                                    classifyTextView.setText(sellItem.item.categoryL2.categoryNameL1 + "," + sellItem.item.categoryL2.categoryNameL2);
                                }
                                // Only the first color and the first picture of the item are
                                // shown.
                                if (sellItem.item.colorList != null && sellItem.item.colorList.size() > 0) {
                                    colorTextView.setText(sellItem.item.colorList.get(0).colorName);
                                }
                                priceEditText.setText(String.valueOf(sellItem.item.sellPrice));
                                if (sellItem.item.picUrlList != null && sellItem.item.picUrlList.size() > 0) {
                                    ImageLoader.getInstance().displayImage(sellItem.item.picUrlList.get(0), picImageView, BBTUtil.getMemoryAndDiskOptions());
                                }

                            }
                            // The lock runs on any errno "0" reply with data, even when the item
                            // could not be parsed.
                            brandTextView.setClickable(false);
                            classifyTextView.setClickable(false);
                            colorTextView.setClickable(false);
                            priceEditText.setEnabled(false);
                            extraImageView.setClickable(false);
                            picImageView.setClickable(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
    }

    /**
     * Shows a toast for the first missing choice, checking brand, then category, then color. It
     * dismisses the progress that uploadAndSubmit has already shown, so the caller can simply
     * return.
     */
    private boolean validateFields() {

        if (brandName == null) {
            Toast.makeText(AppContext.getInstance(), "请选择品牌", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return false;
        } else if (selectedCategoryId == null) {
            Toast.makeText(AppContext.getInstance(), "请选择分类", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return false;

        } else if (selectedColorId == null) {
            Toast.makeText(AppContext.getInstance(), "请选择颜色", Toast.LENGTH_SHORT).show();
            dismissProgress();
            return false;
        }
        return true;
    }


    /**
     * Validates the form, fetches an upload token, uploads a bitmap and then creates a new item
     * (null itemId) or updates the given one. The progress view is shown before validation so that
     * every failing branch can dismiss it.
     */
    private void uploadAndSubmit(final String itemId) {


        showLoading(true);
        if (!validateFields()) {
            return;
        }

        BBTUploadPicManager.getInstance().fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeItem, new BBTUploadPicManager.TokenCallback() {

            @Override
            public void onToken(String uploadToken) {
                // A null token or no bitmap at all ends the flow silently after hiding progress,
                // with nothing submitted.
                if (uploadToken == null) {//获取uploadToken失败
                    dismissProgress();
                } else if (selectedBitmap != null) {
                    uploadPhotoAndSubmit(uploadToken, selectedBitmap, itemId);

                } else if (cachedBitmap == null) {
                    dismissProgress();
                } else {
                    uploadPhotoAndSubmit(uploadToken, cachedBitmap, itemId);
                }

            }
        });
    }

    /**
     * Uploads the bitmap and, on success, uses the returned url as the item's picture key for
     * update or create. On failure only the progress view is hidden.
     */
    private void uploadPhotoAndSubmit(String uploadToken, Bitmap bitmap, final String itemId) {
        BBTUploadPicManager.getInstance().uploadBitmap(bitmap, uploadToken, new BBTUploadPicManager.UploadCallback() {
            @Override
            public void onResult(Boolean success, String url) {
                uploadedPicUrl = url;
                // Progress is hidden here and then shown again by createPoint or updatePoint when
                // they start their request.
                dismissProgress();
                if (success) {
                    priceText = priceEditText.getText().toString();

                    if (itemId != null) {
                        updatePoint(itemId, uploadedPicUrl, brandName, priceText, selectedColorId, selectedCategoryId);
                    } else {
                        createPoint(uploadedPicUrl, brandName, priceText, selectedColorId, selectedCategoryId);
                    }

                }
            }

            @Override
            public void onProgress(String key, double percent) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
    }

    /**
     * Decodes the camera photo at a size close to the screen, rotates it by its EXIF angle and
     * shows it. The stream is opened twice, once to read the bounds and once to decode. Any
     * failure is only logged, and the previous picture stays in place.
     */
    private void loadImageFromUri(Uri imageUri) {
        try {
            int ww = getResources().getDisplayMetrics().widthPixels;
            int hh = getResources().getDisplayMetrics().heightPixels;

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder returns null and only fills outWidth and
            // outHeight, so selectedBitmap is null after this step.
            options.inJustDecodeBounds = true;
            InputStream boundsStream = getContentResolver().openInputStream(imageUri);
            selectedBitmap = BitmapFactory.decodeStream(boundsStream, null, options);
            if (boundsStream != null) {
                boundsStream.close();
            }

            // Example: a 4000x3000 photo on a 1080x1920 screen gives widthRatio ceil(3.70)=4 and
            // heightRatio ceil(1.56)=2.
            int widthRatio = (int) Math.ceil((float) options.outWidth / ww);
            int heightRatio = (int) Math.ceil((float) options.outHeight / hh);
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);

            int rotateDegrees = ImageHelper.getExifRotation(ImageHelper.getFilePath(AppContext.getInstance(), imageUri));

            // Sampling happens when the image is larger than the screen on either axis;
            // otherwise it decodes at full size.
            if (widthRatio > 1 || heightRatio > 1) {
                // For a photo rotated 90 or 270 degrees the height ratio is always used. Otherwise
                // the larger ratio is used, so the example above decodes with a sample size of 4.
                // A sample size of 2 is about half of each side.
                if (rotateDegrees == 90 || rotateDegrees == 270) {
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
            if (selectedBitmap != null && selectedBitmap.isRecycled()) {
                selectedBitmap.recycle();
            }
            InputStream decodeStream = getContentResolver().openInputStream(imageUri);
            selectedBitmap = BitmapFactory.decodeStream(decodeStream, null, options);
            if (decodeStream != null) {
                decodeStream.close();
            }
            // Rotation is applied after the downsampled decode, so the rotate step works on the
            // smaller bitmap.
            selectedBitmap = ImageHelper.rotateBitmap(selectedBitmap, rotateDegrees);

            picImageView.setImageBitmap(selectedBitmap);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same two-pass decode as loadImageFromUri, but it reads a file path returned by the photo
     * picker and takes the EXIF angle directly from that path.
     */
    private void loadImageFromFile(String selectPath) {
        try {
            int ww = getResources().getDisplayMetrics().widthPixels;
            int hh = getResources().getDisplayMetrics().heightPixels;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            selectedBitmap = BitmapFactory.decodeFile(selectPath, options);

            int widthRatio = (int) Math.ceil((float) options.outWidth / ww);
            int heightRatio = (int) Math.ceil((float) options.outHeight / hh);
            Log.d("Width Ratio:", "" + widthRatio);
            Log.d("Height Ratio:", "" + heightRatio);

            int rotateDegrees = ImageHelper.getExifRotation(selectPath);

            if (widthRatio > 1 || heightRatio > 1) {
                if (rotateDegrees == 90 || rotateDegrees == 270) {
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
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                selectedBitmap.recycle();
            }
            selectedBitmap = BitmapFactory.decodeFile(selectPath, options);
            selectedBitmap = ImageHelper.rotateBitmap(selectedBitmap, rotateDegrees);
            picImageView.setImageBitmap(selectedBitmap);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Child screens reply here through result codes. The request-11 block rewrites resultCode so
     * that the point block after it returns the picked item.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are told apart mainly by result code, and each check is a separate if. Only the
        // item picker's, gallery and camera results also check requestCode.
        if (resultCode == RESULT_CODE_COLOR && data != null) {
            colorTextView.setText(data.getStringExtra(EXTRA_COLOR));
            // The color id is kept for submission, while the text view shows only the name.
            selectedColorId = data.getStringExtra(EXTRA_COLOR_ID);
        }

        // A cancel that still carries data closes this screen as well.
        if (resultCode == RESULT_CANCELED && data != null) {
            finish();
        }
        if (resultCode == BBTSelectClassifyActivity.RESULT_CODE_SELECTED && data != null) {
            classifyTextView.setText(data.getStringExtra(BBTSelectClassifyActivity.CLASSIFY_EXTRA));
            // The category id is kept for submission, while the view shows the category text from
            // the extra.
            selectedCategoryId = data.getStringExtra(BBTSelectClassifyActivity.CATEGORY_ID_EXTRA);

        }
        // The brand screen answers with RESULT_CODE_BRAND and puts the name under "BRAND".
        if (resultCode == BBTSelectSuggestActivity.RESULT_CODE_BRAND && data != null) {

            brandName = data.getStringExtra("BRAND");
            brandTextView.setText(brandName);
        }
        // An item picked for request 11 becomes the point, which is handed back as a picked point is.
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            // The picked store item replaces the point's brand text and itemId. An itemType of 0
            // maps to a user item (msgType 2), and any other value maps to a sell item (msgType
            // 1).
            Item item = (Item) data.getSerializableExtra("send_item_from_store");
            msgPoint.msg = item.brand.name;
            msgPoint.itemId = item.itemId;
            msgPoint.msgType = item.itemType == 0 ? 2 : 1;
            data.putExtra(EXTRA_MSG_POINT, msgPoint);
            resultCode = RESULT_CODE_POINT;
        }
        if (resultCode == RESULT_CODE_POINT && data != null) {
            // The point from the reply replaces msgPoint and is returned unchanged with RESULT_OK.
            // A reply without the extra leaves msgPoint null and the screen open.
            msgPoint = (MsgPoint) data.getSerializableExtra(EXTRA_MSG_POINT);

            if (msgPoint != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_MSG_POINT, msgPoint);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
            }
        }

        if (resultCode == RESULT_OK) {
            // The picker result carries the chosen file path under "single_choice_image".
            if (requestCode == galleryRequestCode && data != null) { //picture choose
                String selectPath = data.getStringExtra("single_choice_image");
                loadImageFromFile(selectPath);
            } else if (requestCode == cameraRequestCode && cameraImageUri != null) {
                loadImageFromUri(cameraImageUri);
                fromCamera = true;
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Only selectedBitmap is recycled and cleared, because it is static and would otherwise
        // outlive this screen. cachedBitmap is left as it is.
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
        }
        selectedBitmap = null;
        super.onDestroy();
    }
}
