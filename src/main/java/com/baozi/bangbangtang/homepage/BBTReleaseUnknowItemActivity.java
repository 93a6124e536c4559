/*
 * Runs the screen where a user posts an item recommendation: brand, category, age range, price, a
 * description with hashtags, one main image and up to three extra photos or a video. Pickers and
 * selector screens report back through onActivityResult, which decodes each image with loadBitmap
 * and uploads it through BBTUploadPicManager. Upload callbacks keep their results in mainImageUrl,
 * pathToUrl, pendingUrls and fkeyList, and the grid and main-image tap handlers read and reset
 * these fields. The post button checks the fields and calls submitItem. On a successful reply
 * submitItem opens a success screen, and an OK result from that screen finishes this one.
 */
package com.baozi.bangbangtang.homepage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTImageEditText;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetTagSuggest;
import com.baozi.bangbangtang.model.GetUserItemRecommendData;
import com.baozi.bangbangtang.post.BBTRecommendSuccessActivity;
import com.baozi.bangbangtang.post.BBTSelectClassifyActivity;
import com.baozi.bangbangtang.post.BBTSelectSuggestActivity;
import com.baozi.bangbangtang.thirdparty.WheelView;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.baozi.bangbangtang.qupai.QupaiEditResult;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields shared by the view listeners, the dialogs and the upload and
 * network callbacks, so clearing one field (mainImageUrl, photoPaths, mediaType, videoZoneId)
 * changes what the next tap or the next submit does.
 */
public class BBTReleaseUnknowItemActivity extends Activity {

    private BBTActionBar actionBar;
    private BBTImageEditText brandEdit;
    private BBTImageEditText categoryEdit;
    private ImageView mainImageView;
    private GridView photoGridView;
    /**
     * Local paths of the extra photos in grid order. The list stays null until the first photo
     * batch returns, and the grid adapter is first built with that null list.
     */
    private List<String> photoPaths;
    private EditText contentEdit;
    private TextView countTextView;
    /**
     * Wheel items for the age picker. ageIndex indexes into this array, and the chosen string
     * itself is sent as "age".
     */
    private String[] AGE_OPTIONS = { "宝宝孕育中", "0岁+", "1岁+", "2岁+", "3岁+", "4岁+",
            "5岁+", "6岁+", "7岁+" };
    private ImageView sharpImageView;
    private BBTTextView tagsTextView;
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    /**
     * Set the first time addKeyboardListener runs, so rootLayout never gets more than one
     * layout-change listener however often the content box regains focus.
     */
    private boolean keyboardListenerAdded;
    // 年龄段
    private BBTImageEditText ageEdit;
    // 价格
    private BBTImageEditText priceEdit;
    private String tagText;
    // 分类Id
    private String categoryId;
    /**
     * Index of the last age confirmed in the wheel, so the picker reopens on that row. It starts
     * at 0, the first option.
     */
    private int ageIndex = 0;
    /**
     * Becomes true only after the main image upload succeeds. It decides whether a tap on the main
     * image opens the delete dialog or the picker.
     */
    private boolean hasMainImage = false;
    /**
     * Holds the "#tag# " text built by showTags. The ranges in tagSpans index into this string, so
     * it must start empty.
     */
    private String tagTextBuffer = "";
    // 上传到服务器的url
    private String uploadedUrl;
    // 上传到服务器的fkey
    private String mainImageUrl;
    // 主图的本地地址path
    private String mainImagePath;
    private KProgressHUD progressHud;
    /**
     * Size of the current photo batch, not of all photos. uploadPhoto compares pendingUrls against
     * it to tell when the batch has finished. Deleting a photo decrements it.
     */
    private int photoCount;
    private List<String> unusedList;
    /**
     * Upload results sent as fkeyList. Upload callbacks append to it, deletions remove entries
     * from it, and the post button rebuilds it in grid order from pathToUrl.
     */
    private List<String> fkeyList = new ArrayList<String>();
    /**
     * Maps a local photo path to its upload result. Entries are added on upload success and are
     * not removed when a photo is deleted.
     */
    private Map<String, String>pathToUrl = new HashMap<String, String>();
    /**
     * Decides what a grid tap does. Null or empty opens the photo selector, SELECT_VIDEO_TYPE
     * offers to delete the video, and SELECT_PHOTO_TYPE edits or extends the photos.
     */
    private String mediaType;
    private String unusedString;
    private String unusedString2;
    private String videoPath;
    private String videoPaths[];
    /**
     * When non-empty, submitItem sends videoZoneId and videoZone instead of fkeyList, and the
     * success screen is flagged as a video.
     */
    private String videoZoneId;
    private String videoZone = "qp";
    /**
     * Receives upload status messages: 0 shows determinate progress, 1 hides it, 2 hides it and
     * offers a retry, and any other code hides it.
     */
    private Handler uploadHandler;
    /**
     * Percentage shown when the handler gets message 0. Messages 1, 2 and any other code reset it
     * to 0.
     */
    private int uploadProgress;
    private static final int MEDIA_NONE = 0;
    private static final int MEDIA_PHOTO = 1;
    private static final int MEDIA_VIDEO = 2;
    private static final String SELECT_VIDEO_TYPE = "select_video";
    private static final String SELECT_PHOTO_TYPE = "select_photo-";
    /**
     * Width limit in loadBitmap, and also the side length for square images. The sampled decode is
     * bounded by it in both directions.
     */
    public static final int MAX_IMAGE_SIZE = 960;
    /**
     * Height limit that applies only to non-square images whose width is already within
     * MAX_IMAGE_SIZE.
     */
    public static final int MAX_IMAGE_HEIGHT = 1280;
    public static final int REQUEST_SELECT_SUGGEST = 99;
    public static final int REQUEST_SELECT_CLASSIFY = 88;
    /**
     * Content longer than this turns the counter red and blocks submission. Typing past it is
     * still allowed.
     */
    public static final int MAX_CONTENT_LENGTH = 200;
    /**
     * Request code of the success screen. A RESULT_OK for it finishes this activity.
     */
    public static final int REQUEST_RECOMMEND = 33;
    /**
     * Results of the photo batch in progress. It is moved into fkeyList and cleared once its size
     * equals photoCount.
     */
    private List<String> pendingUrls = new ArrayList<String>();
    // 是否可以使用视频的标签
    private boolean disableVideo;
    public static final String QUPAI_VIDEO_EXIST_PREF_KEY = "Qupai_has_video_exist_in_user_list_pref";
    /**
     * Pairs of (start, count) marking each "#tag#" inside tagTextBuffer. buildTagSpans turns each
     * pair into a clickable span.
     */
    private ArrayList<BBTUtil.TextRange2> tagSpans;
    /**
     * Request code paired with video edit results. onActivityResult reads the video path and
     * thumbnails for it.
     */
    public static int REQUEST_ITEM_RESULT = 10001;
    /**
     * Creates the HUD on first use and then returns the same instance, so the spinner and the
     * upload progress ring are one dialog and hiding either hides both.
     */
    public synchronized KProgressHUD getProgressHud() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
        }
        return progressHud;
    }
    /**
     * The flag only sets whether the HUD can be cancelled. The method always shows an
     * indeterminate spinner.
     */
    public void showProgress(boolean show) {
        getProgressHud().setCancellable(show).setAnimationSpeed(2).setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
    }
    /**
     * Switches the shared HUD to a ring on a 0–100 scale, then sets the value. For example, 40
     * draws a ring 40% full.
     */
    private void showUploadProgress(int progress) {
        getProgressHud()
                .setCancellable(true)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).show();
        getProgressHud().setProgress(progress);
    }
    /**
     * Dismisses the shared HUD whichever flow showed it, so one upload finishing hides a spinner
     * another flow started.
     */
    public void hideProgress() {
        getProgressHud().dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though it holds several text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_release_unknow_item);
        tagSpans = new ArrayList<BBTUtil.TextRange2>();
        scrollView = (ScrollView) findViewById(R.id.bbt_release_unknow_scrollview);
        rootLayout = (LinearLayout) findViewById(R.id.bbt_release_unknow_root_layout);
        actionBar = (BBTActionBar)findViewById(R.id.bbt_release_unknow_actionbar);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        // The back button asks for confirmation. OK finishes with the exit animation, the negative
        // button does nothing, and the dialog cannot be dismissed without choosing.
        actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(BBTReleaseUnknowItemActivity.this).setTitle("")
                        .setMessage("离开后已填写内容不会保存，确认要离开吗？")
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p1,
                                                        int p2) {
                                        BBTReleaseUnknowItemActivity.this.finish();
                                        BBTReleaseUnknowItemActivity.this.overridePendingTransition(
                                                R.anim.activity_finish,
                                                R.anim.activity_finish_exit);
                                    }
                                })
                        .setNegativeButton(android.R.string.no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface p1,
                                                        int p2) {
                                    }
                                }).setCancelable(false).create().show();
            }
        });
        // The text button on the right, labelled with the post string, is the submit button. The
        // two image buttons are hidden.
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setTopTitle(getResources().getString(R.string.text_post_recommend_item));
        actionBar.setRightBtnText(getResources().getString(R.string.text_post_btn_post));
        actionBar.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);
        actionBar.setRightBtnTextVisible(View.VISIBLE);
        actionBar.setRightButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Checks run in this order: content length first, then brand, category id, age and
                // price, then the main image. Each failure shows a toast and sends nothing. For
                // example, 201 characters stop at the first check.
                String brandString = brandEdit.getStringText();
                String ageString = ageEdit.getStringText();
                // A null price counts as a missing field and blocks submission.
                Float price = priceEdit.getFloatText();
                String content = contentEdit.getText().toString();
                if (content != null && content.length() > MAX_CONTENT_LENGTH) {
                    Toast.makeText(AppContext.getInstance(), R.string.text_post_alert_beyond_limit, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The category is checked by categoryId, which is set only from the classify
                // screen's result, not by the text shown in categoryEdit.
                if (!TextUtils.isEmpty(brandString) && !TextUtils.isEmpty(categoryId)
                        && !TextUtils.isEmpty(ageString) && price != null) {
                    if (mainImageUrl != null) {
                        // fkeyList is rebuilt in grid order from pathToUrl. A path whose upload
                        // has not finished is left out.
                        if (photoPaths != null && photoPaths.size() > 0) {
                            // When photoPaths is null or empty, fkeyList is not rebuilt and is
                            // sent with whatever it holds. For example, paths [a, b, c] with only
                            // a and c uploaded give [key(a), key(c)].
                            fkeyList  = new ArrayList<String>();
                            for (String path : photoPaths) {
                                String fkey = pathToUrl.get(path);
                                if (fkey != null) {
                                    fkeyList.add(fkey);
                                }
                            }
                        }
                        // videoZoneId is passed as well. When it is non-empty, submitItem sends
                        // the video fields and drops fkeyList.
                        submitItem(content, fkeyList, mainImageUrl, brandString, price, categoryId, ageString, videoZoneId);
                    } else {
                        Toast.makeText(BBTReleaseUnknowItemActivity.this, "请添加商品主图!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BBTReleaseUnknowItemActivity.this, "请填写正确的商品信息!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 品牌输入框
        brandEdit = (BBTImageEditText) findViewById(R.id.bbt_release_unknow_brand_edit);
        brandEdit.setTopImage(R.drawable.ico_add_content);
        brandEdit.setEditCursorVisibity(false);
        brandEdit.setEditFocus(false);
        // Tapping the brand field blurs the screen, then opens the suggest screen. Its result
        // comes back through the RESULT_CODE_BRAND branch of onActivityResult.
        brandEdit.setListener(new BBTImageEditText.ImageEditListener() {
            @Override
            public void onClick() {
                // The next screen starts only inside the blur completion callback, so the blurred
                // capture is ready before it opens.
                BlurBehind.getInstance().execute(BBTReleaseUnknowItemActivity.this,
                        new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(BBTReleaseUnknowItemActivity.this,
                                        BBTSelectSuggestActivity.class);
                                startActivityForResult(intent, REQUEST_SELECT_SUGGEST);
                                overridePendingTransition(R.anim.activity_look_start,
                                        R.anim.activity_look_start_finish);
                            }
                        });
            }
            @Override
            public void onFocusChange(boolean hasFoucs) {
            }
            // Shows the plus icon only while the field is empty, and hides it once text is
            // present.
            @Override
            public void onTextChanged(boolean hasChanged) {
                if (hasChanged) {
                    brandEdit.setImageViewVisibity(View.GONE);
                } else {
                    brandEdit.setImageViewVisibity(View.VISIBLE);
                }
            }
        });
        // 类别输入框
        categoryEdit = (BBTImageEditText) findViewById(R.id.bbt_release_unknow_category_edit);
        categoryEdit.setTopImage(R.drawable.ico_add_content);
        categoryEdit.setEditCursorVisibity(false);
        categoryEdit.setEditFocus(false);
        // Cursor and focus are turned off, so the category can only be set through the classify
        // screen. That screen returns both the display text and categoryId.
        categoryEdit.setListener(new BBTImageEditText.ImageEditListener() {
            @Override
            public void onClick() {
                BlurBehind.getInstance().execute(BBTReleaseUnknowItemActivity.this,
                        new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(BBTReleaseUnknowItemActivity.this,
                                        BBTSelectClassifyActivity.class);
                                // Marks the classify screen as opened from the recommend flow.
                                intent.putExtra("recommend_state", true);
                                startActivityForResult(intent, REQUEST_SELECT_CLASSIFY);
                                overridePendingTransition(R.anim.activity_look_start,
                                        R.anim.activity_look_start_finish);
                            }
                        });
            }
            @Override
            public void onFocusChange(boolean hasFoucs) {
            }
            @Override
            public void onTextChanged(boolean hasChanged) {
                if (hasChanged) {
                    categoryEdit.setImageViewVisibity(View.GONE);
                } else {
                    categoryEdit.setImageViewVisibity(View.VISIBLE);
                }
            }
        });
        // 选择年龄段输入
        ageEdit = (BBTImageEditText) findViewById(R.id.bbt_release_unknow_age_edit);
        ageEdit.setTopImage(R.drawable.ico_add_content);
        ageEdit.setEditCursorVisibity(false);
        ageEdit.setEditFocus(false);
        // The age field opens the wheel popup instead of the keyboard. Its text is set only from
        // the popup's OK button.
        ageEdit.setListener(new BBTImageEditText.ImageEditListener() {
            @Override
            public void onClick() {
                showAgePicker(ageEdit);
            }
            @Override
            public void onFocusChange(boolean hasFoucs) {
            }
            @Override
            public void onTextChanged(boolean hasChanged) {
                if (hasChanged) {
                    ageEdit.setImageViewVisibity(View.GONE);
                } else {
                    ageEdit.setImageViewVisibity(View.VISIBLE);
                }
            }
        });
        // 价格输入
        priceEdit = (BBTImageEditText) findViewById(R.id.bbt_release_unknow_price_edit);
        priceEdit.setTopImage(R.drawable.ico_add_content);
        // Digits with a decimal point, so getFloatText receives values such as "12.5".
        priceEdit.setEditTextInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceEdit.clearEditFocus();
        priceEdit.setListener(new BBTImageEditText.ImageEditListener() {
            @Override
            public void onClick() {
                priceEdit.showKeyboard();
            }
            // The plus icon hides while the price field has focus. It comes back when focus leaves
            // only if the text was not changed.
            @Override
            public void onFocusChange(boolean hasFoucs) {
                if (hasFoucs) {
                    priceEdit.clearTopImage();
                } else {
                    if (priceEdit.getEditTextChange() == false) {
                        priceEdit.setTopImage(R.drawable.ico_add_content);
                    }
                }
            }
            @Override
            public void onTextChanged(boolean hasChanged) {

            }
        });
        // 商品主图展示
        mainImageView = (ImageView) findViewById(R.id.bbt_release_unknow_add_main_image_view);
        // 选择商品主图
        mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting the main image also clears every extra photo, fkeyList, mediaType and
                // videoZoneId. The main image is required, so everything after it is reset too.
                if (hasMainImage) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(BBTReleaseUnknowItemActivity.this)
                            .setTitle("提示")
                            .setMessage("确认删除此图片么");
                    dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mainImageView.setImageResource(R.drawable.publish_add_photo);
                            hasMainImage = false;
                            mainImageUrl = null;
                            fkeyList = new ArrayList<String>();
                            photoPaths = new ArrayList<String>();
                            // A new adapter over the new empty list, so the grid shows only its
                            // add cell again.
                            PhotoGridAdapter adapter = new PhotoGridAdapter(BBTReleaseUnknowItemActivity.this, photoPaths);
                            photoGridView.setAdapter(adapter);
                            photoCount = 0;
                            mediaType = null;
                            videoZoneId = null;
                            // After the reset, mediaType ends as SELECT_PHOTO_TYPE when video is
                            // disabled, and null otherwise.
                            if (disableVideo) {
                                mediaType = SELECT_PHOTO_TYPE;
                            } else {
                                mediaType = null;
                            }
                        }
                    });
                    dialog.setNegativeButton("取消", null).show();
                } else {
                    // The result arrives in onActivityResult with a non-null Intent holding
                    // "single_choice_image", and that branch uploads it as the main image.
                    BBTPhotoSelectorActivity.startWithType(BBTReleaseUnknowItemActivity.this,
                            1100,
                            "show_main_image");
                }
            }
        });
        // 展示图片
        photoGridView = (GridView) findViewById(R.id.bbt_release_unknow_add_photo_gridview);
        PhotoGridAdapter photoAdapter = new PhotoGridAdapter(BBTReleaseUnknowItemActivity.this, photoPaths);
        photoGridView.setAdapter(photoAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // With no media chosen yet, a tap opens the selector with 3, the full photo
                // allowance.
                if (TextUtils.isEmpty(mediaType)) {
                    BBTPhotoSelectorActivity.startWithType(BBTReleaseUnknowItemActivity.this,
                            3,
                            "show_other_image");
                } else {
                    if (mediaType.equals(SELECT_VIDEO_TYPE)) {
                        // Deleting the video resets the grid with a null list and clears
                        // videoZoneId, so the next submit sends photos again.
                        AlertDialog.Builder dialog = new AlertDialog.Builder(BBTReleaseUnknowItemActivity.this)
                                .setTitle("提示")
                                .setMessage("确认删除此视频么");
                        dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                PhotoGridAdapter videoAdapter = new PhotoGridAdapter(BBTReleaseUnknowItemActivity.this, null);
                                photoGridView.setAdapter(videoAdapter);
                                videoZoneId = null;
                                mediaType = null;
                            }
                        });
                        dialog.setNegativeButton("取消", null).show();
                    } else if (mediaType.equals(SELECT_PHOTO_TYPE)) {
                        if (photoPaths != null) {
                            int remainPhotoCount = photoPaths.size();
                            // The add cell sits at index size. A tap there while fewer than 3
                            // photos exist opens the selector for the remaining slots; any other
                            // tap asks to delete. For example, with 2 photos, index 2 asks for 1
                            // more and index 0 deletes.
                            if (remainPhotoCount >= 3 || remainPhotoCount != i) {
                                AlertDialog.Builder dialog = new AlertDialog.Builder(BBTReleaseUnknowItemActivity.this)
                                        .setTitle("提示")
                                        .setMessage("确认删除此图片么");
                                dialog.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The removal uses the position tapped when the dialog
                                        // opened. The path's entry stays in pathToUrl, so the post
                                        // button's rebuild still leaves it out because the path is
                                        // gone from photoPaths.
                                        String removePath = photoPaths.get(i);
                                        photoPaths.remove(removePath);
                                        // 移除图片时，总图片数量相应减少
                                        photoCount--;
                                        String removeUrl = pathToUrl.get(removePath);
                                        List<String> removeUrlList = new ArrayList<String>();
                                        // Every fkeyList entry equal to the removed photo's result
                                        // is dropped. If the photo never finished uploading,
                                        // removeUrl is null and nothing matches.
                                        for (String url : fkeyList) {
                                            if (url.equals(removeUrl)) {
                                                removeUrlList.add(url);
                                            }
                                        }
                                        fkeyList.removeAll(removeUrlList);
                                        PhotoGridAdapter adapter = new PhotoGridAdapter(BBTReleaseUnknowItemActivity.this, photoPaths);
                                        photoGridView.setAdapter(adapter);
                                        // Removing the last photo clears mediaType, so the next
                                        // tap opens the selector for all 3 slots.
                                        if (photoPaths.size() <= 0) {
                                            mediaType = null;
                                        }
                                    }
                                });
                                dialog.setNegativeButton("取消", null).show();
                            } else {
                                // Passes the number of free slots. For example, 1 photo held gives
                                // 2.
                                BBTPhotoSelectorActivity.startWithType(BBTReleaseUnknowItemActivity.this,
                                        3 - remainPhotoCount,
                                        "show_other_image");
                            }
                        } else {
                            BBTPhotoSelectorActivity.startWithType(BBTReleaseUnknowItemActivity.this,
                                    3,
                                    "show_other_image");
                        }
                    }
                }
            }
        });
        contentEdit = (EditText) findViewById(R.id.bbt_release_unknow_content_edittext);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Runs on every edit, so the counter follows typing, pasting and tag insertion
                // alike.
                updateContentCount(charSequence.length());
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // The first time the content box gains focus, a layout listener is added to
                    // rootLayout.
                    addKeyboardListener();
                }
            }
        });
        // 计数器
        countTextView = (TextView) findViewById(R.id.bbt_release_unknow_textview_count);
        // 井号
        sharpImageView = (ImageView) findViewById(R.id.bbt_release_unknow_btn_sharp);
        // Inserts an empty "##" and puts the cursor between the two marks for typing a topic.
        sharpImageView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                insertHashTag();
            }
        });
        tagsTextView = (BBTTextView) findViewById(R.id.bbt_release_unknow_textview_tags);
        // 加载标签
        loadTagSuggest();
        // 初始化计数器
        updateContentCount(0);
        // 处理上传进度、完成与失败的消息
        uploadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 2 offers to retry the video upload. The button wired to uploadVideo is
                // the negative one, and the positive one only closes the dialog.
                switch (msg.what) {
                    case 0:
                        showUploadProgress(uploadProgress);
                        break;
                    case 1:
                        // Resets the percentage so the next upload's first progress message does
                        // not show a stale value.
                        uploadProgress = 0;
                        hideProgress();
                        break;
                    case 2:
                        uploadProgress = 0;
                        hideProgress();
                        new AlertDialog.Builder(BBTReleaseUnknowItemActivity.this)
                                .setTitle("提示")
                                .setMessage("上传失败，是否重新上传？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        uploadVideo();
                                    }
                                })
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        break;
                    default:
                        uploadProgress = 0;
                        hideProgress();
                        break;
                }
            }
        };
    }
    /**
     * The threshold is a quarter of the display height. For example, on a 1920-pixel display it is
     * 480. A layout bottom that shrinks from 1800 to 1000 counts as the keyboard opening, and one
     * that grows by more than 480 counts as it closing.
     */
    private void addKeyboardListener() {
        if (keyboardListenerAdded) {
            return;
        }
        keyboardListenerAdded = true;
        // 布局高度变化超过屏幕高度的四分之一时视为键盘弹出或收起
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight() / 4;
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (oldBottom - bottom > height) {
                    // Measurement is posted to the scroll view, so it runs after the pending
                    // layout pass and reads final positions.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] leftAndTop = new int[2];
                            tagsTextView.getLocationOnScreen(leftAndTop);
                            // 获取主窗体的区域
                            Rect r = new Rect ();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                            // The top of the visible frame is used as the status bar height to
                            // bring the screen coordinate into the layout's frame.
                            int statusBarHeight = r.top;
                            // 标签栏底部超出可见区域的距离
                            int margin = (leftAndTop[1] + tagsTextView.getHeight())
                                    - bottom - statusBarHeight;
                            if (margin > 0) {
                                scrollView.scrollBy(0, margin);
                            }
                        }
                    });
                } else if (oldBottom - bottom < -height){
                    // When the keyboard closes, the view returns to the top instead of reversing
                    // the earlier scroll.
                    scrollView.scrollTo(0, 0);
                }
            }
        });
    }
    /**
     * The map is serialized with Gson and parsed back into a JSONObject because postRequest takes
     * a JSONObject. If parsing fails, jo stays null and the request is still sent.
     */
    private void submitItem(String describe, List<String> fkeyList, String itemFkey, String brand,
                            Float buyPrice, String categoryId, String age, String videoZoneId) {
        Map<String, Object>params = new HashMap<String, Object>();
        params.put("describe", describe);
        // Video and photos are exclusive in the payload. A non-empty videoZoneId adds videoZoneId
        // and videoZone and leaves out fkeyList entirely.
        if (!TextUtils.isEmpty(videoZoneId)) {
            params.put("videoZoneId", videoZoneId);
            params.put("videoZone", videoZone);
        } else {
            params.put("fkeyList", fkeyList);
        }
        params.put("itemFkey", itemFkey);
        params.put("brand", brand);
        params.put("buyPrice", buyPrice);
        params.put("categoryId", categoryId);
        params.put("age", age);
        String jsonString = GsonHelper.toJson(params);
        JSONObject jo = null;
        try {
            jo = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateUserItemRecommendUrl(),
                jo, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                // The listener casts the response to BBTRespondData.
                handleResponse((BBTRespondData)o);
            }
            public void handleResponse(BBTRespondData respondData) {
                // Only errno "0" with data counts as success. Any other reply leaves the screen
                // as it is with no message; a network error shows a toast.
                if (respondData.errno.equals("0") && respondData.data != null) {
                    // If the data cannot be parsed into GetUserItemRecommendData, the reply is
                    // ignored and nothing happens on screen.
                    final GetUserItemRecommendData userItemData = GsonHelper
                            .fromJson(respondData.data, GetUserItemRecommendData.class);
                    if (userItemData != null) {
                        BlurBehind.getInstance().execute(BBTReleaseUnknowItemActivity.this,
                                new OnBlurCompleteListener() {
                                    @Override
                                    public void onBlurComplete() {
                                        // Cards are decoded again from disk: the main image first,
                                        // then either the first photo or the first video
                                        // thumbnail. Photos win when both exist, and isVideo is
                                        // set to match.
                                        Intent intent = new Intent(BBTReleaseUnknowItemActivity.this,
                                                BBTRecommendSuccessActivity.class);
                                        List<Bitmap>cardBitmaps = new ArrayList<Bitmap>();
                                        cardBitmaps.add(loadBitmap(mainImagePath));
                                        if (photoPaths != null && photoPaths.size() > 0) {
                                            userItemData.isVideo = false;
                                            cardBitmaps.add(loadBitmap(photoPaths.get(0)));
                                        } else if (!TextUtils.isEmpty(BBTReleaseUnknowItemActivity.this.videoZoneId)){
                                            userItemData.isVideo = true;
                                            if (videoPaths != null && videoPaths.length > 0) {
                                                cardBitmaps.add(loadBitmap(videoPaths[0]));
                                            }
                                        }
                                        intent.putExtra("flag", "user_item_recommend");
                                        // The bitmaps reach the success screen through its static
                                        // field, not the Intent. The item data travels as a
                                        // serializable extra.
                                        BBTRecommendSuccessActivity.cardBitmaps = cardBitmaps;
                                        if (userItemData != null) {
                                            Bundle bundle = new Bundle();
                                            // The description is read again when the blur
                                            // completes, so it reflects the text at that moment.
                                            userItemData.describe = contentEdit.getText().toString();
                                            bundle.putSerializable("useritemdata", userItemData);
                                            intent.putExtras(bundle);
                                        }
                                        // A RESULT_OK from the success screen reaches the
                                        // REQUEST_RECOMMEND branch of onActivityResult, which
                                        // finishes this activity.
                                        startActivityForResult(intent, REQUEST_RECOMMEND);
                                    }
                                });
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(BBTReleaseUnknowItemActivity.this, "提交失败，请重试!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends a request with no body. Network errors are ignored, so the tag bar simply stays empty
     * and disableVideo stays false.
     */
    private void loadTagSuggest() {
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUserItemSuggestUrl(), (JSONObject) null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BBTRespondData)o);
            }
            public void handleResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0") && respondData.data != null) {
                    GetTagSuggest getTagSuggest = GsonHelper.fromJson(respondData.data, GetTagSuggest.class);
                    // disableVideo is read only when tagList is present. A reply without tags
                    // leaves video enabled.
                    if (getTagSuggest != null && getTagSuggest.tagList != null) {
                        showTags(getTagSuggest.tagList);
                        disableVideo = getTagSuggest.disableVideo;
                        if (disableVideo) {
                            mediaType = SELECT_PHOTO_TYPE;
                        }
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
     * Builds a new popup on each call. The wheel opens at ageIndex, OK saves both the text and the
     * index, and a tap on the empty layout closes the popup without changes.
     */
    private void showAgePicker(View parent) {
        //加载弹出框的布局
        View popView = LayoutInflater.from(this).inflate(
                R.layout.popwindow_select_age, null);
        final WheelView wheelView = (WheelView) popView
                .findViewById(R.id.bbt_popwindow_select_age_view);
        // Passed to the wheel's setOffset before the items are set.
        wheelView.setOffset(2);
        wheelView.setItems(Arrays.asList(AGE_OPTIONS));
        wheelView.setSeletion(ageIndex);
        TextView okTextView = (TextView) popView
                .findViewById(R.id.popwindow_select_age_ok);
        RelativeLayout noThingLayout = (RelativeLayout) popView
                .findViewById(R.id.popwindow_nothing_layout);
        // 创建PopupWindow实例
        final PopupWindow popWindow = new PopupWindow(popView, -1, -1, true);
        // 设置可触摸
        popWindow.setTouchable(true);
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("devlog", "onTouch : ");
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // OK事件监听
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedItem = wheelView.getSeletedItem();
                ageIndex = wheelView.getSeletedIndex();
                // 年龄段编辑显示用户选取的年龄段
                ageEdit.setText(selectedItem);
                // 销毁popWindow
                popWindow.dismiss();
            }
        });
        // 取消事件监听
        noThingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 销毁popWindow
                popWindow.dismiss();
            }
        });
        // 设置好参数之后再show
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow
                .setAnimationStyle(R.style.bbt_buy_confirm_popup_animation);
        // parent only anchors the window. The popup is pinned to the bottom centre with no offset.
        popWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Decodes within 960×960 by sampling, then scales exactly. Images within 2 pixels of square
     * and wider than 960 become 960×960. Other images wider than 960 get width 960, so 1920×1080
     * becomes 960×540. Those taller than 1280 get height 1280, so 900×2560 becomes 450×1280.
     */
    private Bitmap loadBitmap(String imagePath) {
        Bitmap bitmap = ImageHelper.decodeSampledBitmap(imagePath,
                MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        // 超过最大尺寸时按比例缩放
        if (bitmap != null) {
            if (Math.abs(bitmap.getHeight() - bitmap.getWidth()) <= 2) {
                if (bitmap.getWidth() > MAX_IMAGE_SIZE) {
                    Bitmap scaledBitmap = ImageHelper.scaleBitmap(bitmap, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
                    // The source is recycled only when scaling returned a different bitmap, so the
                    // returned one is never freed here.
                    if (bitmap != null && scaledBitmap != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return scaledBitmap;
                }
            } else {
                if (bitmap.getWidth() > MAX_IMAGE_SIZE) {
                    double to = ((double)MAX_IMAGE_SIZE / bitmap.getWidth()) * bitmap.getHeight();
                    Bitmap scaledBitmap = ImageHelper.scaleBitmap(bitmap, MAX_IMAGE_SIZE, new Double(to).intValue());
                    if (bitmap != null && scaledBitmap != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return scaledBitmap;
                } else if (bitmap.getHeight() > MAX_IMAGE_HEIGHT) {
                    double to = ((double)MAX_IMAGE_HEIGHT / bitmap.getHeight()) * bitmap.getWidth();
                    Bitmap scaledBitmap = ImageHelper.scaleBitmap(bitmap, new Double(to).intValue(), MAX_IMAGE_HEIGHT);
                    if (bitmap != null && scaledBitmap != bitmap && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return scaledBitmap;
                }
            }
        }
        // A failed decode returns null, and the caller passes that null on to the upload.
        return bitmap;
    }
    private void showTags(List<String> tags) {
        String tagText = null;
        int countNumber = 0;
        for (String tag : tags) {
            if (tag != null && tag.length() > 0) {
                tagText = "#" + tag + "#";
                tagTextBuffer = tagTextBuffer + tagText;
                tagTextBuffer = tagTextBuffer + " ";
                // Start is the running offset and count covers both marks. For example, tags ["a",
                // "bc"] give the buffer "#a# #bc# " with ranges (0,3) and (4,4). Each trailing
                // space adds 1 to the offset.
                BBTUtil.TextRange2 textRange = new BBTUtil.TextRange2(countNumber, tagText.length());
                countNumber = countNumber + tagText.length() + 1;
                tagSpans.add(textRange);
            }
        }
        tagsTextView.setText(buildTagSpans(tagTextBuffer, tagSpans));
        // LinkMovementMethod is what lets taps reach the ClickableSpans, and the transparent
        // highlight hides the tap flash.
        tagsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tagsTextView.setCursorVisible(true);
        tagsTextView.setHighlightColor(this.getResources().getColor(
                android.R.color.transparent));
    }
    /**
     * For example, 205 characters show "205/200" in red, and 200 characters stay grey.
     */
    private void updateContentCount(int length) {
        String formatText = length + "/" + MAX_CONTENT_LENGTH;
        countTextView.setText(formatText);
        if (length > MAX_CONTENT_LENGTH) {
            countTextView.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        } else {
            countTextView.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
        }
    }
    /**
     * Every range is checked against the built text before use, so an out-of-range pair is skipped
     * instead of throwing.
     */
    private SpannableStringBuilder buildTagSpans(final String text,
                                                    final List<BBTUtil.TextRange2> boldRangeList) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        if (boldRangeList == null || boldRangeList.size() == 0 || text == null)
            return ssb;
        for (BBTUtil.TextRange2 r : boldRangeList) {
            int start = r.start;
            int end = r.start + r.count;
            if (end - 1 >= ssb.length() || start < 0)
                continue;
            // The captured tag includes both '#' marks, so tapping it inserts "#tag#" into the
            // description.
            final String tag = text.substring(start, end);
            ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                insertText(tag);
                                if (widget instanceof TextView) {
                                    ((TextView) widget)
                                            .setHighlightColor(getResources()
                                                    .getColor(
                                                            android.R.color.transparent));
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                // Tags are drawn in the normal text colour with no underline,
                                // instead of the default link style.
                                ds.setColor(getResources().getColor(R.color.bbt_color_font_333333));
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }
                        }, start, end,
                    0);
        }
        return ssb;
    }
    /**
     * Replaces the current selection with the text, or inserts it at the cursor when the selection
     * is empty. If either index is outside the text, the code falls back to a plain insert at the
     * start index.
     */
    private void insertText(String picTag) {
        int cursorPosition = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        int totalLength = contentEdit.getEditableText().toString().length();
        if (cursorPosition <= totalLength && cursorPosition >= 0 && end <= totalLength && end >= 0) {
            contentEdit.getEditableText().replace(cursorPosition, end, picTag);
        } else {
            contentEdit.getEditableText().insert(cursorPosition, picTag);
        }
        // Focusing the content box triggers its focus listener, which installs the keyboard
        // listener the first time.
        contentEdit.requestFocus();
    }
    private void insertHashTag() {
        insertText("##");
        // After the insert the cursor sits after "##", so stepping back one puts it between the
        // marks. For example, with empty content the cursor moves from 2 to 1.
        int selectionEnd = contentEdit.getSelectionStart() - 1;
        if (selectionEnd > 0 && selectionEnd < contentEdit.getEditableText().length()) {
            contentEdit.setSelection(selectionEnd);
        }
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            // This shows the soft keyboard when hidden and keeps it open when shown.
            imeManager.showSoftInput(contentEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    /**
     * Branch order matters. The brand and classify result codes are matched first, for any request
     * code. Only then is an image-pick result split by whether data is present: with data it is
     * the main image, without data it is the extra-photo batch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The brand result is matched on RESULT_CODE_BRAND alone, whatever the request code was.
        if (resultCode == BBTSelectSuggestActivity.RESULT_CODE_BRAND) {
            if (data != null) {
                String brand = data.getStringExtra("BRAND");
                brandEdit.setText(brand);
            }
        } else if (resultCode == BBTSelectClassifyActivity.RESULT_CODE_SELECTED) {
            if (data != null) {
                String category = data.getStringExtra(BBTSelectClassifyActivity.CLASSIFY_EXTRA);
                categoryId = data.getStringExtra(BBTSelectClassifyActivity.CATEGORY_ID_EXTRA);
                categoryEdit.setText(category);
            }
        } else if (resultCode == RESULT_OK && requestCode == BBTMainActivity.REQUEST_CODE_PICK_IMAGE) {
            if (data != null) {
                mainImagePath = data.getStringExtra("single_choice_image");
                // Decoding and upload start 500 ms later on a Handler bound to the current thread,
                // and the spinner shows at that point.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showProgress(true);
                        Bitmap bitmap = loadBitmap(mainImagePath);
                        uploadMainImage(bitmap);
                    }
                }, 500);
            } else {
                if (photoPaths == null) {
                    photoPaths = new ArrayList<String>();
                }
                // The selector reports the batch through the adapter's static selectedPaths, not
                // the Intent. Those paths are appended to any photos already held.
                photoPaths.addAll(com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths);
                PhotoGridAdapter adapter = new PhotoGridAdapter(this, photoPaths);
                // photoCount is set to the batch size, not the total, because pendingUrls counts
                // only this batch's uploads.
                photoCount = com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths.size();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showProgress(true);
                        if (com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths.size() > 0) {
                            for (String path : com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths) {
                                Bitmap bitmap = loadBitmap(path);
                                uploadPhoto(bitmap, path);
                            }
                            // mediaType becomes SELECT_PHOTO_TYPE as soon as the uploads start,
                            // before any of them finish. An empty batch just hides the spinner.
                            mediaType = SELECT_PHOTO_TYPE;
                        } else {
                            hideProgress();
                        }
                    }
                }, 500);
                // The grid shows the new paths at once, even though their uploads are still
                // running.
                photoGridView.setAdapter(adapter);
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_RECOMMEND) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_ITEM_RESULT) {
            if (data != null) {
                QupaiEditResult editResult = new QupaiEditResult(data);
                videoPath = editResult.getPath();
                videoPaths = editResult.getThumbnails();
                if (!TextUtils.isEmpty(videoPath) && videoPaths != null && videoPaths.length > 0) {
                    // The video is uploaded only when there is both a path and at least one
                    // thumbnail. The first thumbnail later becomes the success card.
                    uploadVideo();
                }
            }
        }
    }
    /**
     * Gets an upload token, then uploads the bitmap. A null token only hides the spinner. Success
     * stores the result, shows the bitmap and sets hasMainImage; failure opens a dialog that
     * cannot be cancelled and retries with the same bitmap.
     */
    private void uploadMainImage(final Bitmap bitmap) {
        BBTUploadPicManager.getInstance().fetchUploadToken(
                BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook,
                new BBTUploadPicManager.TokenCallback() {

                    @Override
                    public void onToken(String token) {
                        if (token == null) {
                            hideProgress();
                            return;
                        }
                        BBTUploadPicManager.getInstance().uploadBitmap(
                                bitmap, token,
                                new BBTUploadPicManager.UploadCallback() {

                                    @Override
                                    public void onResult(Boolean success,
                                                         String resultJSON) {
                                        if (success) {
                                            mainImageUrl = resultJSON;
                                            mainImageView.setImageBitmap(bitmap);
                                            hasMainImage = true;
                                            hideProgress();
                                        } else {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                                    BBTReleaseUnknowItemActivity.this)
                                                    .setTitle("警告")
                                                    .setMessage("图片上传失败，请重试!");
                                            dialog.setPositiveButton("重试",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showProgress(true);
                                                            uploadMainImage(bitmap);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    }
                                    @Override
                                    public void onProgress(String key, double percent) {
                                    }
                                });
                    }
                });
    }
    /**
     * Each photo fetches its own token and uploads separately. A success records path to result
     * and adds it to pendingUrls. When pendingUrls reaches photoCount (for example, the third
     * success in a batch of 3), all are moved to fkeyList and the spinner hides.
     */
    private void uploadPhoto(final Bitmap bitmap, final String path) {
        BBTUploadPicManager.getInstance().fetchUploadToken(
                BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook,
                new BBTUploadPicManager.TokenCallback() {
                    @Override
                    public void onToken(String token) {
                        if (token == null) {
                            hideProgress();
                            // A missing token shows the same retry dialog as a failed upload. The
                            // retry repeats the token fetch for this one photo only.
                            new AlertDialog.Builder(BBTReleaseUnknowItemActivity.this)
                                    .setTitle("警告")
                                    .setMessage("图片上传失败，请重试!")
                                    .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showProgress(true);
                                            uploadPhoto(bitmap, path);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        BBTUploadPicManager.getInstance().uploadBitmap(
                                bitmap, token,
                                new BBTUploadPicManager.UploadCallback() {

                                    @Override
                                    public void onResult(Boolean success,
                                                         String resultJSON) {
                                        if (success) {
                                            uploadedUrl = resultJSON;
                                            pathToUrl.put(path, uploadedUrl);
                                            pendingUrls.add(uploadedUrl);
                                            if (pendingUrls.size() == photoCount) {
                                                // 把pendingUrl的数据添加到Url列表
                                                fkeyList.addAll(pendingUrls);
                                                pendingUrls.clear();
                                                hideProgress();
                                            }
                                        } else {
                                            // A failed photo keeps its place in the batch. Its
                                            // retry, once it succeeds, adds to pendingUrls like
                                            // any other, so the batch can still reach photoCount.
                                            hideProgress();
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                                    BBTReleaseUnknowItemActivity.this)
                                                    .setTitle("警告")
                                                    .setMessage("图片上传失败，请重试!");
                                            dialog.setPositiveButton("重试",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            showProgress(true);
                                                            uploadPhoto(bitmap, path);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    }
                                    @Override
                                    public void onProgress(String key, double percent) {
                                    }
                                });
                    }
                });
    }
    private void onEmptyClick(View v) {
    }
    private void uploadVideo() {
    }
}
