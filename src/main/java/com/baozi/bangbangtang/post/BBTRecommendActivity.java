/*
 * Builds the screen for posting a recommendation of an item. On creation it fetches the item's
 * colour choices and suggested tags, then lets the user write a description, pick a colour and
 * attach photos before submitting everything in one request. Picked photos are scaled and uploaded
 * as soon as the picker returns, and each local path is mapped to its returned key, so posting can
 * send keys in photo order. Submission sends either the video id or the photo keys, never both. A
 * successful post opens a success screen whose OK result closes this one, and static fields hand
 * the colour bitmap and card images across, so onDestroy clears the colour bitmap.
 */
package com.baozi.bangbangtang.post;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.http.BBTUploadPicManager;
import com.baozi.bangbangtang.common.view.BBTPhotoSelectorActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetCreateRecommendData;
import com.baozi.bangbangtang.model.RecommendData;
import com.baozi.bangbangtang.model.RecommendNewData;
import com.baozi.bangbangtang.model.basic.Color;
import com.baozi.bangbangtang.qupai.QupaiEditResult;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTRecommendActivity extends Activity {

    /**
     * Bounds used by loadScaledBitmap before upload: the width cap applies to every image, and the
     * height cap only to images that are not near-square and are no wider than the width cap.
     */
    public static final int MAX_IMAGE_HEIGHT = 1280;
    public static final int MAX_IMAGE_WIDTH = 960;
    /**
     * Request code for the success screen; when that screen returns RESULT_OK, onActivityResult
     * passes RESULT_OK back to this screen's caller and closes this screen.
     */
    public static final int REQUEST_CODE_FINISH = 99;
    /**
     * Posting is refused with a toast when the description is longer than this.
     */
    public static final int MAX_DESCRIBE_LENGTH = 200;

    /**
     * Set from colorBitmapCache when a colour cell is tapped and placed first among the card
     * images handed to the success screen. onDestroy clears it so the static reference does not
     * outlive this screen.
     */
    public static Bitmap selectedColorBitmap = null;
    /**
     * Colour bitmaps keyed by grid position, the same index used for colorList, so entry n here
     * must belong to colour n.
     */
    public static Map<Integer, Bitmap> colorBitmapCache = new HashMap<>();

    /**
     * Values stored in selectedMediaType and compared with equals, so the exact strings matter; a
     * null or empty type means nothing is attached yet.
     */
    private static final String SELECT_PHOTO_TYPE = "select_photo-";
    private static final String SELECT_VIDEO_TYPE = "select_video";
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ONE = 1;
    private static final int TYPE_MULTI = 2;

    private EditText contentEditText;
    private TextView countTextView;
    private BBTActionBar actionBar;
    /**
     * Start offset and length of each tag inside tagText, filled by setupTags and turned into
     * clickable spans by buildTagText.
     */
    private ArrayList<BBTUtil.TextRange2> tagSpans;
    private BBTTextView tagsTextView;
    private ImageView sharpButton;
    private LinearLayout rootLayout;
    private ScrollView mainScrollView;
    //select color
    private GridView colorGridView;
    //photo
    public static int REQUEST_CODE_SELECT_VIDEO = 10001;
    private GridView photoGridView;
    /**
     * Edited video result; the first frame becomes a card image on the success screen when a video
     * id is set and no photos are attached.
     */
    private String videoPath;
    private String[] videoFrames;
    /**
     * Local paths of attached photos in display order, null until the first pick result arrives;
     * this order decides the order of photo keys sent on post.
     */
    private List<String> photoPaths;
    /**
     * Item being recommended, taken from the EXTRA_ITEM_ID extra and sent both when loading
     * options and when posting.
     */
    private String itemId;
    private List<Color> colorList;
    /**
     * Colour sent on post, preset to the first colour of a loaded list and replaced on each tap;
     * posting does nothing while it is null.
     */
    private Color selectedColor;
    private ColorAdapter colorAdapter;
    /**
     * URLs of completed upload batches; pendingUrls collects a batch until every path of the
     * current pick has succeeded, then its contents move here.
     */
    private List<String> uploadedUrls = new ArrayList<>();
    private List<String> pendingUrls = new ArrayList<>();
    /**
     * Maps each local photo path to the key returned by its upload; onPostClicked reads it to
     * build the key list, so a path without an entry contributes null.
     */
    private Map<String, String> uploadedUrlMap = new HashMap<>();
    private String currentUploadUrl;
    private String unusedPath;
    private String unusedLabel;
    private String videoZoneId;
    /**
     * Zone name sent next to videoZoneId when a video is posted.
     */
    private String videoZone = "qp";
    /**
     * Number of attached photos, reset from photoPaths after a pick and decremented on delete.
     */
    private int photoCount;
    /**
     * One of the two type constants or null; decides what a tap on the media grid does.
     */
    private String selectedMediaType;
    private static int unusedCounter;
    /**
     * Progress value drawn by messageHandler for message 0 and reset to 0 by every other message.
     */
    private int pendingOperation;
    private KProgressHUD progressHud;
    public static final String QUPAI_VIDEO_PREF_KEY = "Qupai_has_video_exist_in_user_list_pref";
    public static final String EXTRA_ITEM_ID = "select_itemid";
    private Handler messageHandler;
    /**
     * Accumulates the displayed tag line; setupTags computes offsets starting from 0, so this must
     * be empty when setupTags runs.
     */
    private String tagText = "";

    /**
     * Lazily creates one HUD for this activity. The spinner and the determinate ring both reuse
     * it, so each show call restyles the same dialog.
     */
    public synchronized KProgressHUD getProgressHud() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(BBTRecommendActivity.this);
        }
        return progressHud;
    }

    /**
     * Wires the action bar, editor, tag line and both grids, then starts the options request. The
     * load handler uses colorAdapter and tagSpans, and both are set within this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bbt_recommend);

        tagSpans = new ArrayList<>();
        actionBar = (BBTActionBar)findViewById(R.id.bbt_recommend_actionbar);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setTopTitle("发布推荐");
        actionBar.setRightBtnText(this.getResources().getString(R.string.text_post_btn_post));
        actionBar.setRightBtnTextVisible(View.VISIBLE);
        actionBar.setRightBtnTextBackground(R.drawable.bbt_postphoto_btn_next_bg);

        // Leaving asks for confirmation in a dialog that back presses cannot dismiss; only OK
        // finishes the screen, with the custom exit animation.
        actionBar.setBackButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new android.support.v7.app.AlertDialog.Builder(BBTRecommendActivity.this).setTitle("")
                        .setMessage("离开后已填写内容不会保存，确认要离开吗？").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        overridePendingTransition(R.anim.activity_finish,R.anim.activity_finish_exit);
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                }).setCancelable(false).create().show();
            }
        });
        actionBar.setRightButtonListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                //post clicked
                onPostClicked();
            }
        });
        rootLayout = (LinearLayout)findViewById(R.id.bbt_recommend_root_layout);
        mainScrollView = (ScrollView)findViewById(R.id.bbt_recommend_main_scrollview);
        contentEditText = (EditText)findViewById(R.id.bbt_recommend_edittext);
        // Updates the counter on every edit, so the red over-limit colour appears as soon as the
        // text passes 200 characters.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                updateCountText(length);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        countTextView = (TextView)findViewById(R.id.bbt_recommend_textview_count);
        sharpButton = (ImageView) findViewById(R.id.bbt_recommend_btn_sharp);
        // Inserts an empty ## pair and places the cursor between its marks.
        sharpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                insertTopicTag();

            }
        });
        tagsTextView = (BBTTextView)findViewById(R.id.bbt_recommend_textview_tags);

        // The item id is optional in the intent; without extras the options request is still sent
        // with a null id.
        Bundle bundle= getIntent().getExtras();
        if(bundle != null) {
            itemId = (String) bundle.get(EXTRA_ITEM_ID);
        }

        loadRecommendInfo(itemId);

        colorGridView = (GridView)findViewById(R.id.bbt_select_color_gridview);
        // Keeps the selected colour, its cached bitmap and the highlighted cell in step by using
        // the same position for colorList, colorBitmapCache and the adapter.
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedColor = colorList.get(position);
                selectedColorBitmap = colorBitmapCache.get(position);
                colorAdapter.setSelectedIndex(position);
                colorAdapter.notifyDataSetChanged();
            }
        });
        photoGridView = (GridView)findViewById(R.id.bbt_add_photo_gridview);
        // photoPaths is normally still null here, so the grid starts with no photos.
        PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, photoPaths);
        photoGridView.setAdapter(photoGridAdapter);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // With no media attached, a tap opens the picker allowing up to three photos.
                if (TextUtils.isEmpty(selectedMediaType)) {
                    BBTPhotoSelectorActivity.start(BBTRecommendActivity.this, 3);
                } else if (selectedMediaType.equals(SELECT_VIDEO_TYPE)) {
                    // Deleting the video swaps in an empty adapter and clears both the video id
                    // and the media type, so the next tap opens the photo picker.
                    AlertDialog.Builder builder = new AlertDialog.Builder(BBTRecommendActivity.this)
                            .setTitle("提示").setMessage("确认删除此视频么");
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            PhotoGridAdapter mediaGridAdapter = new PhotoGridAdapter(BBTRecommendActivity.this, null);
                            photoGridView.setAdapter(mediaGridAdapter);
                            videoZoneId = null;
                            selectedMediaType = null;

                        }
                    });
                    builder.setNegativeButton("取消", null).show();

                } else if (selectedMediaType.equals(SELECT_PHOTO_TYPE)) {
                    if (photoPaths != null) {
                        int pathNum = photoPaths.size();

                        // A tap on the position right after the last photo, while fewer than three
                        // are attached, opens the picker for the remaining slots; for example,
                        // with two photos a tap at position 2 asks for one more.
                        if (pathNum < 3 && pathNum == position) {
                            BBTPhotoSelectorActivity.startWithType(BBTRecommendActivity.this, 3 - pathNum, null);
                        } else {
                            // A tap on any other photo position asks to delete that photo.
                            AlertDialog.Builder builder = new AlertDialog.Builder(BBTRecommendActivity.this)
                                    .setTitle("提示").setMessage("确认删除此图片么");
                            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the path, then every uploaded URL equal to that
                                    // path's key. Matches are collected first and removed
                                    // afterwards, because removing inside the for-each loop would
                                    // throw a ConcurrentModificationException.
                                    String deltePath = photoPaths.get(position);
                                    photoPaths.remove(deltePath);
                                    photoCount--;
                                    String deletUrl = uploadedUrlMap.get(deltePath);
                                    List<String> deletedUrls = new ArrayList<String>();

                                    for (String url : uploadedUrls) {
                                        if (url.equals(deletUrl)) {
                                            deletedUrls.add(url);
                                        }
                                    }
                                    uploadedUrls.removeAll(deletedUrls);
                                    // A new adapter is built so the grid shows the shortened list.
                                    PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(BBTRecommendActivity.this, photoPaths);
                                    photoGridView.setAdapter(photoGridAdapter);

                                    // With the last photo gone, the media type is cleared, so the
                                    // next tap opens the full three-photo picker.
                                    if (photoPaths.size() <= 0) {
                                        selectedMediaType = null;
                                    }
                                }
                            });
                            builder.setNegativeButton("取消", null).show();
                        }
                    } else {
                        BBTPhotoSelectorActivity.start(BBTRecommendActivity.this, 3);
                    }
                }
            }
        });

        // Starts with index 0 highlighted, matching the first-colour preset made when the options
        // load.
        colorAdapter = new ColorAdapter(this, colorList, 0);
        colorGridView.setAdapter(colorAdapter);

        // Shows 0/200 before any typing.
        updateCountText(0);
        setupKeyboardScroll();

        // Main-thread handler for progress messages: 0 redraws the ring at pendingOperation, 1
        // hides the HUD, 2 hides it and asks whether to retry, and any other code hides it. Codes
        // 1, 2 and the default also reset pendingOperation to 0.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 0:
                        updateProgress(pendingOperation);
                        break;

                    case 1:
                        pendingOperation = 0;
                        hideProgress();
                        break;

                    case 2:
                        pendingOperation = 0;
                        hideProgress();
                        // In this dialog the negative button calls retryUpload and the positive
                        // one only dismisses.
                        new AlertDialog.Builder(BBTRecommendActivity.this).setTitle("提示")
                                .setMessage("上传失败，是否重新上传？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        retryUpload();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                                .show();
                        break;

                    default:
                        pendingOperation = 0;
                        hideProgress();
                        break;
                }
            }
        };


    }

    /**
     * Indeterminate spinner. forVideo only controls whether the user can cancel it, and every call
     * in this class passes true.
     */
    public void showProgress(boolean forVideo) {
        getProgressHud()
                .setCancellable(forVideo)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .show();
    }

    public void hideProgress() {
        getProgressHud().dismiss();
    }

    /**
     * Switches the shared HUD to a ring on a 0 to 100 scale and sets its value.
     */
    private void updateProgress(int progress) {
        getProgressHud()
                .setCancellable(false)
                .setMaxProgress(100)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
                .show();
        getProgressHud().setProgress(progress);
    }

    private void onViewClicked(View view) {

    }

    /**
     * Refuses text over 200 characters with a toast; otherwise it posts only when a colour is
     * selected.
     */
    private void onPostClicked() {

        String content = contentEditText.getText().toString();
        if (content != null && content.length() > MAX_DESCRIBE_LENGTH) {
            Toast.makeText(AppContext.getInstance(), R.string.text_post_alert_beyond_limit,
                    Toast.LENGTH_SHORT).show();
        } else {
            if (selectedColor == null) {
                //TODO can not post
            } else {

                // Builds one key per attached photo, in photoPaths order, by looking up
                // uploadedUrlMap, so a photo whose upload has not finished adds null.
                List<String> fkeys = new ArrayList<>();

                if (photoPaths != null && photoPaths.size() > 0) {
                    for (String path : photoPaths) {
                        fkeys.add(uploadedUrlMap.get(path));
                    }
                }
                // submitRecommend drops these keys when a video id is present.
                submitRecommend(itemId, content, selectedColor.colorId, fkeys, videoZoneId);
            }
        }
    }

    /**
     * Asks the server for the item's colours, tags and video flag, sending the id under itemId.
     */
    private void loadRecommendInfo(String itemId){

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId",itemId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance()
                .postRequest(ApiUrls.getEditItemRecommendUrl(),
                        jsonObject,
                        new Response.Listener(){
                            @Override
                            public void onResponse(Object obj) {
                                handleLoadResponse((BBTRespondData) obj);
                            }

                            public void handleLoadResponse(BBTRespondData response1){

                                // A non-zero errno or missing data leaves the screen without
                                // colours and shows no message; only a network error shows a
                                // toast.
                                if (!response1.errno.equals("0")) {
                                    return;
                                }
                                if (response1.data == null) {
                                    return;
                                }
                                // data is parsed with Gson; colours and tags are applied only when
                                // the colour list is present.
                                RecommendData recommendData = GsonHelper.getGson().fromJson(response1.data, RecommendData.class);

                                if(recommendData != null){
                                    BBTRecommendActivity.this.colorList = recommendData.colorList;
                                    if(BBTRecommendActivity.this.colorList != null){
                                        // The first colour is preselected so a post can be sent
                                        // without tapping a colour.
                                        BBTRecommendActivity.this.selectedColor = recommendData.colorList.get(0);
                                        colorAdapter.setColors(colorList);
                                        colorAdapter.notifyDataSetChanged();
                                        setupTags(recommendData.tagList);
                                    }

                                    // When video is disabled, the type is forced to photo. A tap
                                    // on the empty grid then takes the photo branch, which opens
                                    // the three-photo picker because photoPaths is still null.
                                    if (recommendData.disableVideo) {
                                        selectedMediaType = SELECT_PHOTO_TYPE;
                                    }

                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(BBTRecommendActivity.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });

    }


    /**
     * Shows, for example, 205/200 in red once the text passes 200 characters, and grey otherwise.
     */
    private void updateCountText(int length) {
        countTextView.setText(length + "/" + 200);
        if (length>200) {
            countTextView.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        } else {
            countTextView.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
        }
    }

    /**
     * Wraps each non-empty tag in # marks, separated by spaces, and records where it starts. With
     * tags x and yz, it records (0,3) for #x#, then start becomes 4 and it records (4,4) for #yz#,
     * giving "#x# #yz# ". Null or empty tags are skipped without moving the offset.
     */
    private void setupTags(List<String> tags){
        int start  = 0;
        for(String tag: tags){
            if(tag == null || tag.length() == 0){
                continue;
            }
            String text = "#"+tag+"#";
            tagText += text;
            tagText += " ";
            BBTUtil.TextRange2 tagSpan2 = new BBTUtil.TextRange2(start,text.length());
            start += text.length()+1;
            tagSpans.add(tagSpan2);
        }

        SpannableStringBuilder ssb = buildTagText(tagText, tagSpans);
        tagsTextView.setText(ssb);
        tagsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tagsTextView.setCursorVisible(true);
        tagsTextView.setHighlightColor(this.getResources().getColor(android.R.color.transparent));

    }

    /**
     * Copies the text and attaches one clickable span per range. Ranges that run past the end of
     * the text or start below 0 are skipped; for example, range (4,4) on "#x# #yz# " covers
     * indexes 4 to 7, which is #yz#.
     */
    private SpannableStringBuilder buildTagText(String text, List<BBTUtil.TextRange2> ranges) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);

        if (ranges == null || ranges.size() == 0 || text == null) {
            return ssb;
        }

        for (BBTUtil.TextRange2 range2 : ranges) {
            final int start = range2.start;
            final int end = range2.start+range2.count;

            if (end-1 >= ssb.length()) {
                continue;
            }

            if (start < 0) {
                continue;
            }

            // The tag text, including its # marks, is captured for the click handler.
            final String tagName = text.substring(start,end);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Tapping a tag inserts it at the editor's cursor or over its selection.
                    insertText(tagName);

                    if (widget instanceof TextView) {
                        ((TextView) widget).setHighlightColor(BBTRecommendActivity.this.getResources().getColor(android.R.color.transparent));
                    }
                }

                // Draws the tag in a fixed colour without underline or shadow, overriding the
                // default link style.
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(BBTRecommendActivity.this.getResources()
                            .getColor(R.color.bbt_color_font_333333));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            ssb.setSpan(clickableSpan, start, end, 0);
        }

        return ssb;
    }

    /**
     * Puts text into the editor at the current selection and gives the editor focus.
     */
    private void insertText(String tagName){

        int startPos = contentEditText.getSelectionStart();
        int endPos = contentEditText.getSelectionEnd();
        int contentLen = contentEditText.getEditableText().toString().length();
        // Replaces the selection only when both of its ends lie within the current text; otherwise
        // it inserts at the selection start.
        if (endPos <= contentLen && endPos >= 0 && startPos <= contentLen && startPos >= 0) {
            contentEditText.getEditableText().replace(startPos, endPos, tagName);
        } else {
            contentEditText.getEditableText().insert(startPos, tagName);
        }
        contentEditText.requestFocus();

    }



    /**
     * Inserts an empty topic marker, moves the cursor inside it and brings up the keyboard.
     */
    private void insertTopicTag() {

        insertText("##");
        //让光标置于插入的"##"中间
        int editPos = contentEditText.getSelectionStart() - 1;
        // After the insert the cursor sits after ##, so one step back puts it between the marks;
        // in an empty editor, for example, the cursor moves from 2 to 1. Positions of 0 or at the
        // end of the text are left unchanged.
        if (editPos > 0) {
            if (editPos < contentEditText.getEditableText().length()) {
                contentEditText.setSelection(editPos);
            }
        }

        // Requests the soft keyboard so the user can type the topic right away.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(contentEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Keeps the tag line visible while the keyboard is open by watching size changes of the root
     * layout.
     */
    private void setupKeyboardScroll() {

        // A change in the root layout's bottom of more than a quarter of the display height is
        // treated as the keyboard opening or closing; on a 1920-pixel display the threshold is
        // 480.
        final int keyboardThreshold = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() / 4;
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int delta = oldBottom - bottom;
                // check if keyboard opened
                if (delta > keyboardThreshold) {
                    // Posted so the scroll is measured after the new layout. diff is how far the
                    // tag line's bottom sits below the new visible bottom: tags at y 1100, 60
                    // pixels tall, with bottom 1000 and visibleTop 50 give 110, and the view
                    // scrolls by that amount.
                    mainScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] tagsTextViewPoint = new int[2];
                            tagsTextView.getLocationOnScreen(tagsTextViewPoint);

                            Rect rect = new Rect();
                            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                            int visibleTop = rect.top;
                            int diff = tagsTextViewPoint[1] + tagsTextView.getHeight() - bottom - visibleTop;

                            if (diff > 0) {
                                mainScrollView.scrollBy(0, diff);
                            }
                        }
                    });
                } else if (-delta > keyboardThreshold) {
                    // A large growth in height means the keyboard closed, so the form returns to
                    // the top.
                    mainScrollView.scrollTo(0, 0);
                }
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo pick result: the picker's static selectedPaths holds this batch. It is appended to
        // photoPaths and the grid shows it at once, while uploading starts after the delay.
        if (resultCode == Activity.RESULT_OK && requestCode == BBTMainActivity.REQUEST_CODE_PICK_IMAGE) {
            if (photoPaths == null) {
                photoPaths = new ArrayList<>();
            }
            photoPaths.addAll(com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths);
            PhotoGridAdapter photoGridAdapter = new PhotoGridAdapter(this, photoPaths);

            photoCount = photoPaths.size();

            Handler handler = new Handler();
            // Uploads start 500 ms later on the main thread. The per-path callbacks later compare
            // against com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths, so that list must still hold this batch when
            // they arrive.
            handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    // Each path of the batch is scaled and uploaded; uploadImage hides the spinner
                    // once all of them have succeeded.
                    showProgress(true);
                    if (com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths.size() > 0) {
                        for (String path : com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths) {
                            Bitmap bitmap = loadScaledBitmap(path);
                            uploadImage(bitmap,path);
                        }

                        // Marks the grid as holding photos only when the batch is non-empty.
                        selectedMediaType = SELECT_PHOTO_TYPE;
                    }else{
                        hideProgress();
                    }

                }
            },500);


            photoGridView.setAdapter(photoGridAdapter);
            return;
        }

        // The success screen finished with OK, so this screen closes and reports OK to its own
        // caller.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_FINISH) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }

        // Video result: accepted only with a non-empty path and at least one thumbnail.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_SELECT_VIDEO && data != null) {
            QupaiEditResult result = new QupaiEditResult(data);
            videoPath = result.getPath();
            videoFrames = result.getThumbnails();
            if (!TextUtils.isEmpty(videoPath) && videoFrames != null && videoFrames.length > 0) {
                retryUpload();
                return;
            } else {
                return;
            }
        }

    }

    private void retryUpload() {
    }

    /**
     * Decodes a file sampled against 960 by 960 bounds, then shrinks it to fit the size caps; a
     * null decode is returned as null.
     */
    private Bitmap loadScaledBitmap(String path) {
        Bitmap bitmap = ImageHelper.decodeSampledBitmap(path,
                MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH);
        Bitmap newBitmap = null;
        if (bitmap == null) {
            newBitmap = bitmap;
        } else {
            // Images whose sides differ by at most 2 pixels are treated as square and scaled to
            // 960x960 when wider than 960.
            if (Math.abs(bitmap.getHeight()-bitmap.getWidth()) <= 2) { //compress to square
                if (bitmap.getWidth() > MAX_IMAGE_WIDTH) {
                    newBitmap = ImageHelper.scaleBitmap(bitmap, MAX_IMAGE_WIDTH, MAX_IMAGE_WIDTH);

                    // The source is recycled only when scaling returned a different bitmap, so a
                    // bitmap returned unchanged is not freed.
                    if (bitmap != null && newBitmap != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                } else {
                    newBitmap = bitmap;
                }
            } else {
                if (bitmap.getWidth() > MAX_IMAGE_WIDTH) {
                    // Wider than 960: the width becomes 960 and the height keeps the ratio,
                    // truncated; 1920x1080 gives percent 0.5 and a 960x540 result.
                    double percent =(double)MAX_IMAGE_WIDTH/bitmap.getWidth();

                    double height = percent * bitmap.getHeight();
                    int mHeight = (new Double(height)).intValue();
                    newBitmap = ImageHelper.scaleBitmap(bitmap, MAX_IMAGE_WIDTH,mHeight);

                    if (bitmap != null && newBitmap != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                } else if (bitmap.getHeight() > MAX_IMAGE_HEIGHT) {
                    // Otherwise, if taller than 1280, the height becomes 1280 and the width keeps
                    // the ratio; 800x1600 gives 0.8 and a 640x1280 result.
                    double percent =(double)MAX_IMAGE_HEIGHT/bitmap.getHeight();

                    double width = percent * bitmap.getWidth();
                    int mWidth = (new Double(width)).intValue();
                    newBitmap = ImageHelper.scaleBitmap(bitmap, mWidth, MAX_IMAGE_HEIGHT);

                    if (bitmap != null && newBitmap != bitmap) {
                        if (!bitmap.isRecycled()) {
                            bitmap.recycle();
                            bitmap = null;
                        }
                    }
                } else {
                    newBitmap = bitmap;
                }
            }
        }

        return newBitmap;
    }

    /**
     * Fetches an upload token for the look type, then uploads the bitmap and records the returned
     * key for its path.
     */
    private void uploadImage(final Bitmap bitmap, final String path) {
        BBTUploadPicManager picManager = BBTUploadPicManager.getInstance();
        picManager.fetchUploadToken(BBTUploadPicManager.BBTUploadType.BBTUploadTypeLook,
                new BBTUploadPicManager.TokenCallback() {
                    @Override
                    public void onToken(String token) {
                        // Without a token the upload stops and the spinner is hidden; no key is
                        // recorded for this path.
                        if (token == null) {
                            hideProgress();
                            return;
                        }

                        BBTUploadPicManager picManager = BBTUploadPicManager.getInstance();
                        picManager.uploadBitmap(bitmap, token, new BBTUploadPicManager.UploadCallback() {
                            @Override
                            public void onProgress(String key, double progress) {

                            }

                            @Override
                            public void onResult(Boolean isSuccess, String value) {
                                // Each success records the path's key and joins the batch. The
                                // batch is moved into uploadedUrls, and the spinner hidden, when
                                // its size reaches the size of the picker's selectedPaths; with
                                // three photos picked, the third success triggers the move.
                                if (isSuccess) {
                                    currentUploadUrl = value;
                                    uploadedUrlMap.put(path, value);
                                    pendingUrls.add(currentUploadUrl);
                                    if(pendingUrls.size() == com.baozi.bangbangtang.adapter.PhotoGridAdapter.selectedPaths.size()){
                                        uploadedUrls.addAll(pendingUrls);
                                        pendingUrls.clear();
                                        hideProgress();
                                    }

                                } else {
                                    // A failure shows a dialog that cannot be cancelled and has
                                    // only a retry button; retry fetches a new token and uploads
                                    // the same bitmap and path again.
                                    hideProgress();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(BBTRecommendActivity.this)
                                            .setTitle("警告").setMessage("图片上传失败，请重试!");
                                    builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showProgress(true);
                                            uploadImage(bitmap, path);
                                            dialog.dismiss();
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Sends the recommendation and, on success, opens the success screen with card images and the
     * created data.
     */
    private void submitRecommend(String itemId, String describe, String colorId, List<String> fkeyList, String videoZoneId) {

        RecommendNewData recommendNewData = new RecommendNewData();
        recommendNewData.itemId = itemId;
        recommendNewData.describe = describe;
        recommendNewData.colorId = colorId;

        // A non-empty video id sends the video fields instead of the photo keys.
        if (TextUtils.isEmpty(videoZoneId)) {
            recommendNewData.fkeyList = fkeyList;
        } else {
            recommendNewData.videoZoneId = videoZoneId;
            recommendNewData.videoZone = videoZone;
        }

        // The model is serialised with Gson and parsed back into a JSONObject for the request
        // helper.
        String json = GsonHelper.toJson(recommendNewData);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The spinner stays up until the response or error callback hides it.
        showProgress(true);

        HttpRequestManager.getInstance()
                .postRequest(ApiUrls.getCreateItemRecommendUrl(),
                        jsonObject,
                        new Response.Listener(){
                            @Override
                            public void onResponse(Object obj) {
                                handleSubmitResponse((BBTRespondData) obj);
                            }

                            public void handleSubmitResponse(BBTRespondData response){
                                // An error code or empty data hides the spinner, shows a message
                                // and returns.
                                if (!response.errno.equals("0")) {
                                    hideProgress();
                                    Toast.makeText(BBTRecommendActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (response.data == null) {
                                    hideProgress();
                                    Toast.makeText(BBTRecommendActivity.this, "发布失败，请重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // From here the post has succeeded, so the recommend state flag is
                                // stored before the response body is parsed.
                                hideProgress();
                                SettingsStore.getInstance().setRecommendState(true);

                                // Only a parsed body leads to the success screen; a null result
                                // leaves the user here with the spinner already hidden.
                                final GetCreateRecommendData createRecommendData = GsonHelper.fromJson(response.data, GetCreateRecommendData.class);
                                if (createRecommendData != null) {

                                    // The current screen is blurred first, and the success screen
                                    // opens once the blur completes.
                                    BlurBehind.getInstance().execute(BBTRecommendActivity.this, new OnBlurCompleteListener() {
                                        @Override
                                        public void onBlurComplete() {
                                            Intent intent = new Intent(BBTRecommendActivity.this, BBTRecommendSuccessActivity.class);
                                            // Card images: the colour bitmap first, then the first
                                            // photo scaled again, or the first video frame when no
                                            // photos exist but a video id is set. Photos take
                                            // precedence and mark the card as not video.
                                            List<Bitmap> bitmaps = new ArrayList<>();
                                            bitmaps.add(selectedColorBitmap);

                                            if(photoPaths != null && photoPaths.size() > 0){
                                                bitmaps.add(loadScaledBitmap(photoPaths.get(0)));
                                                createRecommendData.isVideo = false;
                                            }else if (!TextUtils.isEmpty(BBTRecommendActivity.this.videoZoneId)) {
                                                createRecommendData.isVideo = true;
                                                if(videoFrames != null && videoFrames.length > 0){
                                                    bitmaps.add(loadScaledBitmap(videoFrames[0]));
                                                }
                                            }

                                            intent.putExtra("flag","item_recommend");
                                            // The images go through a static field, while the
                                            // data, with the description refreshed from the
                                            // editor, goes through the intent.
                                            BBTRecommendSuccessActivity.cardBitmaps = bitmaps;

                                            if(createRecommendData != null){
                                                Bundle bundle = new Bundle();
                                                createRecommendData.describe = contentEditText.getText().toString();
                                                bundle.putSerializable("recommenddata", createRecommendData);
                                                intent.putExtras(bundle);
                                            }

                                            // Started for a result, so an OK return closes this
                                            // screen through REQUEST_CODE_FINISH.
                                            startActivityForResult(intent, REQUEST_CODE_FINISH);
                                        }
                                    });
                                }
                            }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error only hides the spinner.
                        hideProgress();
                    }
                });
    }



    /**
     * Drops the static colour bitmap reference when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectedColorBitmap = null;
    }
}
