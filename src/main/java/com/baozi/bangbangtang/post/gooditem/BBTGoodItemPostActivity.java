/*
 * Hosts the screen where a user composes a good-item review post: a cover, up to nine extra media,
 * a title, brand, category, age, price, a star rating with pros, cons and description, and topic
 * tags. onCreate wires each child view to a picker started with startActivityForResult under its
 * own request code. onActivityResult writes the picked values back into those views or into the
 * activity's fields, such as categoryId and the tag lists. submitPost then reads everything back
 * and checks the required fields in a fixed order. Only if all checks pass does it post a PostData
 * event on the default EventBus and return to the main activity.
 */
package com.baozi.bangbangtang.post.gooditem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTScrollView;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.InputMediaItem;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostReviewLook;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.newusercenter.SizeSelectDialog;
import com.baozi.bangbangtang.post.BBTSelectClassifyActivity;
import com.baozi.bangbangtang.post.BBTSelectSuggestActivity;
import com.baozi.bangbangtang.post.mostphoto.BBTTopicSelectActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBTGoodItemPostActivity extends Activity {

    /**
     * Intent extra key; its string value is copied into flagId at creation and sent unchanged as
     * the post's flagId.
     */
    public static String FLAG_ID_KEY = "flagid";
    /**
     * Upper bound on selectable media, passed to the media picker as MAX_SELECT_MEDIA_NUM; this
     * class only passes it on and does no counting itself.
     */
    private static final int MAX_MEDIA_COUNT = 9;

    /**
     * Request codes for startActivityForResult. onActivityResult tells the returned pickers apart
     * only by these values, so they must stay distinct. Brand and category results are matched by
     * their result code first and then by request code.
     */
    public static final int REQUEST_COVER = 12;
    public static final int REQUEST_MULTI_MEDIA = 12123;
    public static final int REQUEST_SINGLE_PREVIEW = 12512;
    public static final int REQUEST_MEDIA_PREVIEW = 12513;
    public static final int REQUEST_BRAND = 12514;
    public static final int REQUEST_CATEGORY = 12515;
    public static final int REQUEST_TOPIC = 12516;

    // top action bar
    private TextView backButton;
    private TextView titleView;

    private BBTScrollView scrollView;
    private LinearLayout contentLayout;

    // multi media item view
    private BBTGoodItemPostMultiMediaItemView mediaView;

    // content view
    private BBTGoodItemPostContentView contentView;

    /**
     * Index into ageOptions of the last age chosen. It starts at the first option and is fed back
     * to the picker, so the picker reopens on the previous choice.
     */
    private int selectedAgeIndex = 0;
    private List<String> ageOptions;
    /**
     * Category id returned by the classify page. submitPost refuses to send while it is empty,
     * even if the category row shows text.
     */
    private String categoryId;

    // evaluate
    private BBTGoodItemPostEvaluateView evaluateView;

    // add topic view
    private View tagButton;
    private TextView activityTagText;
    private BBTWrapLinearLayout topicLayout;
    /**
     * The three topic selections, kept as the topic page returned them and handed back to it
     * unchanged on every reopen. They stay null until that page first returns RESULT_OK with data.
     */
    private ArrayList<String> userTopicTags;
    private String activityTag;
    private ArrayList<String> topicTags;

    // send button
    private View sendButton;

    /**
     * Taken from the launching intent. It may be null when the extra is absent, and it is passed
     * to the post as is.
     */
    private String flagId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gooditem_post);

        flagId = getIntent().getStringExtra(FLAG_ID_KEY);

        // Nine age labels in display order. The picker reports the chosen text, and that text
        // becomes the age sent with the post.
        ageOptions = new ArrayList<>();
        ageOptions.add(getResources().getString(R.string.text_post_age_born));
        ageOptions.add(getResources().getString(R.string.text_post_age_0));
        ageOptions.add(getResources().getString(R.string.text_post_age_1));
        ageOptions.add(getResources().getString(R.string.text_post_age_2));
        ageOptions.add(getResources().getString(R.string.text_post_age_3));
        ageOptions.add(getResources().getString(R.string.text_post_age_4));
        ageOptions.add(getResources().getString(R.string.text_post_age_5));
        ageOptions.add(getResources().getString(R.string.text_post_age_6));
        ageOptions.add(getResources().getString(R.string.text_post_age_7));

        // top bar
        backButton = (TextView) findViewById(R.id.bbt_gooditem_actionbar_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Hides the soft keyboard first so it does not stay over the confirmation dialog.
                InputMethodManager inputMethodManager = (InputMethodManager) BBTGoodItemPostActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(BBTGoodItemPostActivity.this);
                builder.setMessage(R.string.text_gooditem_leave_warning)
                        .setNegativeButton(R.string.text_gooditem_leave, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Leaving discards the draft: the cover video file, if one was set
                                // and still exists on disk, is deleted before the activity
                                // finishes.
                                String videoPath = mediaView.getCoverVideoPath();
                                if (videoPath != null && videoPath.length() > 0) {
                                    File file = new File(videoPath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.text_gooditem_stay_currentpage, new DialogInterface.OnClickListener() {
                            // Staying only closes the dialog; all entered data remain.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }
        });
        titleView = (TextView) findViewById(R.id.bbt_gooditem_actionbar_title);

        scrollView = (BBTScrollView) findViewById(R.id.bbt_gooditem_scrollview);
        // setNestedScrollingEnabled exists only from API 21, so older devices keep the default
        // behaviour.
        if (Build.VERSION.SDK_INT >= 21) {
            scrollView.setNestedScrollingEnabled(true);
        }
        contentLayout = (LinearLayout) findViewById(R.id.bbt_gooditem_scroll_content_layout);

        // 多媒体
        mediaView = (BBTGoodItemPostMultiMediaItemView) findViewById(R.id.bbt_gooditem_multimedia_item_view);
        mediaView.setOnClickPhotoListener(new BBTGoodItemPostMultiMediaItemView.OnMediaClickListener() {

            @Override
            public void onMediaItemClick(int index) {
                // Opens the preview on the tapped item and sends the whole list. The preview may
                // hand back an edited list under the same key, and that list replaces the current
                // one.
                Intent intent = new Intent(BBTGoodItemPostActivity.this, BBTGoodItemPreviewActivity.class);
                List<BBTVideoUtil.MediaItem> itemList = mediaView.getMediaList();
                if (itemList != null) {
                    intent.putParcelableArrayListExtra("MEDIA_ITEM_LIST", (ArrayList<? extends Parcelable>) itemList);
                    intent.putExtra("CURRENT_INDEX", index);
                }
                startActivityForResult(intent, REQUEST_MEDIA_PREVIEW);
            }

            @Override
            public void onAddClick() {
                // Multi-select picker for extra media. Items already added are sent as GREY_LIST
                // along with the nine-item cap. The result arrives under REQUEST_MULTI_MEDIA and
                // is appended to the list, not used to replace it.
                Intent intent = new Intent(BBTGoodItemPostActivity.this, BBTGoodItemSelectCoverActivity.class);
                intent.putExtra("IS_MOST_SELECT", true);
                intent.putExtra("IS_GOODITEM_COVER", false);
                intent.putExtra("IS_SCAN_VIDEO", false);
                List<BBTVideoUtil.MediaItem> itemList = mediaView.getMediaList();
                if (itemList != null) {
                    intent.putParcelableArrayListExtra("GREY_LIST", (ArrayList<? extends Parcelable>) itemList);
                }
                intent.putExtra("MAX_SELECT_MEDIA_NUM", MAX_MEDIA_COUNT);
                startActivityForResult(intent, REQUEST_MULTI_MEDIA);
            }

            @Override
            public void onEmptyCoverClick() {
                // Cover picker: single selection with video scanning on. The result sets either a
                // cover video or a cover image.
                Intent intent = new Intent(BBTGoodItemPostActivity.this, BBTGoodItemSelectCoverActivity.class);
                intent.putExtra("IS_MOST_SELECT", false);
                intent.putExtra("IS_GOODITEM_COVER", true);
                intent.putExtra("IS_SCAN_VIDEO", true);
                intent.putExtra("MAX_SELECT_MEDIA_NUM", MAX_MEDIA_COUNT);
                startActivityForResult(intent, REQUEST_COVER);
            }

            @Override
            public void onCoverClick(String path, boolean isVideo) {
                // Builds a one-item list for the preview. For a video, the size is read from the
                // file; width and height stay unset if that lookup returns null.
                List<BBTVideoUtil.MediaItem> mediaList = new ArrayList<>();
                BBTVideoUtil.MediaItem mediaItem = new BBTVideoUtil.MediaItem();
                if (isVideo) {
                    mediaItem.isVideo = true;
                    mediaItem.path = path;

                    BBTVideoUtil.VideoSize size = BBTVideoUtil.getInstance().getVideoSize(path);
                    if (size != null) {
                        mediaItem.width = size.width;
                        mediaItem.height = size.height;
                    }
                }
                else {
                    mediaItem.isVideo = false;
                    mediaItem.path = path;
                }
                mediaList.add(mediaItem);
                Intent intent = new Intent(BBTGoodItemPostActivity.this, BBTGoodItemPreviewActivity.class);
                // The title is hidden only for a video cover. If the user removes the item in the
                // preview, an empty list comes back and the cover is cleared.
                if(isVideo) {
                    intent.putExtra("SHOW_TITLE", false);
                }
                intent.putParcelableArrayListExtra("MEDIA_ITEM_LIST", (ArrayList<? extends Parcelable>) mediaList);
                startActivityForResult(intent, REQUEST_SINGLE_PREVIEW);
            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // While the media view plays, the scroll view is kept from intercepting touches so
                // gestures reach the player. When playback stops, interception is allowed again.
                scrollView.requestDisallowInterceptTouchEvent(isPlaying);
            }
        });

        // content
        contentView = (BBTGoodItemPostContentView) findViewById(R.id.bbt_gooditem_content_item_view);
        contentView.brandView.setTitle(getResources().getString(R.string.text_gooditem_content_brand));
        contentView.brandView.setShowDotOrDollar(true);
        contentView.categoryView.setTitle(getResources().getString(R.string.text_gooditem_content_category));
        contentView.categoryView.setShowDotOrDollar(true);
        contentView.ageView.setTitle(getResources().getString(R.string.text_gooditem_content_age));
        contentView.ageView.setShowDotOrDollar(true);
        contentView.priceView.setTitle(getResources().getString(R.string.text_gooditem_content_price));
        contentView.priceView.setShowDotOrDollar(false);
        contentView.setOnClickGoodItemPostListener(new BBTGoodItemPostContentView.ContentClickListener() {
            @Override
            public void onBrandClick() {
                // The brand picker starts only after the blur of the current screen finishes, then
                // slides in with a custom transition. Its result comes back with RESULT_CODE_BRAND
                // rather than RESULT_OK.
                BlurBehind.getInstance().execute(BBTGoodItemPostActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent = new Intent(BBTGoodItemPostActivity.this, BBTSelectSuggestActivity.class);
                        startActivityForResult(intent, REQUEST_BRAND);
                        overridePendingTransition(R.anim.activity_look_start,R.anim.activity_look_start_finish);
                    }
                });
            }

            @Override
            public void onCategoryClick() {
                // Same blur-then-start flow as for brand. The classify page returns
                // RESULT_CODE_SELECTED with both a display name and a category id.
                BlurBehind.getInstance().execute(BBTGoodItemPostActivity.this, new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent =new Intent(BBTGoodItemPostActivity.this,  BBTSelectClassifyActivity.class);
                        startActivityForResult(intent, REQUEST_CATEGORY);
                        overridePendingTransition(R.anim.activity_look_start,R.anim.activity_look_start_finish);
                    }
                });
            }

            @Override
            public void onAgeClick() {
                showAgePicker(selectedAgeIndex);
            }
        });

        // evaluate
        evaluateView = (BBTGoodItemPostEvaluateView) findViewById(R.id.bbt_gooditem_evaluate_item_view);
        evaluateView.detailMoreView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the page at the URL from ApiUrls.getActivity1998Url through the in-app
                // router.
                VcRouter.routeUrl(ApiUrls.getActivity1998Url(), BBTGoodItemPostActivity.this);
            }
        });

        // topic
        tagButton = findViewById(R.id.bbt_gooditem_tag_btn);
        tagButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openTopicSelectPage();
            }
        });
        activityTagText = (TextView) findViewById(R.id.bbt_gooditem_activitytag_text);
        activityTagText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openTopicSelectPage();
            }
        });
        topicLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_gooditem_add_topic_layout);
        topicLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openTopicSelectPage();
            }
        });

        // send
        sendButton = findViewById(R.id.bbt_gooditem_post_send_btn);
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitPost();
            }
        });
    }

    /**
     * Sends the current three selections so the topic page can show them; null lists go into the
     * bundle as they are.
     */
    private void openTopicSelectPage() {
        Intent selectTagIntent = new Intent(this, BBTTopicSelectActivity.class);
        Bundle selectBundle = new Bundle();
        selectBundle.putStringArrayList("set_user_topic_tag", userTopicTags);
        selectBundle.putString("set_activity_tag", activityTag);
        selectBundle.putStringArrayList("set_topic_tag", topicTags);
        selectTagIntent.putExtras(selectBundle);
        startActivityForResult(selectTagIntent, REQUEST_TOPIC);
    }

    /**
     * Shows the age list with selectedIndex preselected. On a pick, both the remembered index and
     * the row's text are updated.
     */
    private void showAgePicker(int selectedIndex) {
        SizeSelectDialog selectDialog = new SizeSelectDialog(this);
        selectDialog.setItems(ageOptions);
        selectDialog.setSelectedIndex(selectedIndex);
        selectDialog.setSelectListener(new SizeSelectDialog.SizeSelectListener() {
            @Override
            public void onSelected(String text, int selectedIndex) {
                selectedAgeIndex = selectedIndex;
                contentView.ageView.setContent(text);
            }
        });
        selectDialog.show();
    }

    /**
     * Rebuilds the tag row from scratch on each call. A null or empty list hides the row instead
     * of leaving it blank.
     */
    private void showTopicTags(List<String> tagList) {
        topicLayout.removeAllViews();
        if (tagList != null && tagList.size() > 0) {
            for (String s : tagList) {
                TextView textView = new TextView(this);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.fontsize28));
                textView.setTextColor(getResources().getColor(R.color.bbt_color_font_805040));
                textView.setText(s);
                topicLayout.addView(textView);
            }
            topicLayout.setVisibility(View.VISIBLE);
        } else {
            topicLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fields are filled into goodItem as they are checked. The first failed check shows a toast
     * and returns, so no event is sent and the page stays open with its input.
     */
    private void submitPost() {
        PostReviewLook goodItem = new PostReviewLook();
        PostData postData = new PostData();
        postData.goodItemData = goodItem;
        postData.dataType = 4;

        goodItem.flagId = flagId;
        // 话题：活动Tag和用户话题、其他话题
        goodItem.activityTag = activityTag;
        // Talk tags are the user tags followed by the other topic tags. For example, user [a] and
        // topic [b, c] give [a, b, c]. The activity tag travels separately.
        goodItem.talkTagList = new ArrayList<>();
        if (userTopicTags != null) {
            goodItem.talkTagList.addAll(userTopicTags);
        }
        if (topicTags != null) {
            goodItem.talkTagList.addAll(topicTags);
        }

        // 封面
        goodItem.mainMedia = new InputMediaItem();
        String cImagePath = mediaView.getCoverImagePath();
        String cVideoPath = mediaView.getCoverVideoPath();
        // The cover image takes precedence: if both paths are set, the video is ignored. mediaType
        // 1 marks an image and 2 a video, matching the media list below; a video also carries its
        // snapshot path.
        if (cImagePath != null && cImagePath.length() > 0) {
            goodItem.mainMedia.mediaType = 1;
            goodItem.mainMedia.filePath = cImagePath;
        } else if (cVideoPath != null && cVideoPath.length() > 0) {
            goodItem.mainMedia.videoZone = "qn";
            goodItem.mainMedia.mediaType = 2;
            goodItem.mainMedia.filePath = cVideoPath;
            goodItem.mainMedia.videoSnapshotPath = BBTVideoUtil.getInstance().getSnapshotPath(cVideoPath);
        } else {
            // A missing cover is the first check, so it is reported even when other fields are
            // also empty.
            Toast.makeText(this, R.string.text_gooditem_no_cover_warning, Toast.LENGTH_SHORT).show();
            return;
        }
        // 标题
        String titleString = contentView.titleView.getText();
        // The title must be 1 to 30 characters; 30 matches the count limit set on the title field
        // in the content view.
        if (TextUtils.isEmpty(titleString)) {
            Toast.makeText(this, R.string.text_gooditem_no_title_warning, Toast.LENGTH_SHORT).show();
            return;
        } else if (titleString.length() > 30) {
            Toast.makeText(this, R.string.text_gooditem_title_too_long, Toast.LENGTH_SHORT).show();
            return;
        }
        // 多媒体列表
        List<BBTVideoUtil.MediaItem> mediaItemList = mediaView.getMediaList();
        // Only images from the extra media list are sent; video items are skipped. When
        // getMediaList returns null, mediaList stays unset rather than becoming an empty list.
        if (mediaItemList != null) {
            goodItem.mediaList = new ArrayList<>();
            for (BBTVideoUtil.MediaItem mediaItem : mediaItemList) {
                if (!mediaItem.isVideo) {
                    InputMediaItem inputMediaItem = new InputMediaItem();
                    inputMediaItem.filePath = mediaItem.path;
                    inputMediaItem.mediaType = 1;
                    goodItem.mediaList.add(inputMediaItem);
                }
            }
        }
        goodItem.title = titleString;
        goodItem.star = evaluateView.getStarValue();
        goodItem.pros = evaluateView.advEdit.getText();
        goodItem.cons = evaluateView.disadvEdit.getText();
        goodItem.reviewLookDesc = evaluateView.detailEdit.getText();
        // 品牌/类别/年龄/价格
        if (!TextUtils.isEmpty(contentView.brandView.getContent()) &&
                !TextUtils.isEmpty(categoryId) &&
                !TextUtils.isEmpty(contentView.ageView.getContent())) {
            goodItem.brand = contentView.brandView.getContent();
            goodItem.age = contentView.ageView.getContent();
            goodItem.categoryId = categoryId;
            if (!TextUtils.isEmpty(contentView.priceView.getContent())) {
                // The price text is parsed as a float, for example "128" becomes 128.0; the price
                // row's field accepts digits only.
                goodItem.buyPrice = Float.valueOf(contentView.priceView.getContent());
            }
        } else {
            Toast.makeText(this, R.string.text_gooditem_no_brand_detail, Toast.LENGTH_SHORT).show();
            return;
        }
        // 评价
        if (evaluateView.getStarValue() == 0 || TextUtils.isEmpty(goodItem.reviewLookDesc)) {
            Toast.makeText(this, R.string.text_gooditem_no_evaluation, Toast.LENGTH_SHORT).show();
            return;
        } else if(goodItem.reviewLookDesc.length() > 1000) {
            Toast.makeText(this, R.string.text_gooditem_evaluation_limit, Toast.LENGTH_SHORT).show();
            return;
        }

        // event
        BBTEvent event = new BBTEvent();
        event.setEventType(BBTEvent.EventType.postData);
        event.setPostData(postData);
        org.greenrobot.eventbus.EventBus.getDefault().post(event);

        // CLEAR_TOP with SINGLE_TOP brings an existing main activity forward and removes the
        // screens above it. The existing instance receives selecttab 0 instead of a new one being
        // created.
        Intent intent = new Intent(this, BBTMainActivity.class);
        intent.putExtra("selecttab", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        finish();
    }

    /**
     * Deletes the file if present. Any exception, including one from a null path, is swallowed.
     */
    private void deleteFileIfExists(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK results are routed by request code. The brand and category pickers use their
        // own result codes and are handled in the later branches.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_COVER) {
                if (data != null) {
                    String videoPath = data.getStringExtra("RESULT_VIDEO_PATH");
                    String imagePath = data.getStringExtra("RESULT_IMAGE_PATH");
                    // A video path wins over an image path when both are returned.
                    if (!TextUtils.isEmpty(videoPath)) {
                        mediaView.setCoverVideo(videoPath);
                    } else if (!TextUtils.isEmpty(imagePath)) {
                        mediaView.setCoverImage(imagePath);
                    }
                }
            } else if (requestCode == REQUEST_MULTI_MEDIA) {
                if (data != null) {
                    List<BBTVideoUtil.MediaItem> mediaList = data.getParcelableArrayListExtra("MULTI_SELECTED_LIST");
                    // A missing or empty selection leaves the list unchanged; otherwise the items
                    // are appended.
                    if (mediaList != null && mediaList.size() > 0) {
                        mediaView.addMediaItems(mediaList);
                    }
                }
            } else if (requestCode == REQUEST_MEDIA_PREVIEW) {
                if (data != null) {
                    ArrayList<BBTVideoUtil.MediaItem> mediaList = data.getParcelableArrayListExtra("MEDIA_ITEM_LIST");
                    if (mediaList != null) {
                        // The preview's list replaces the current one, so deletions made there
                        // take effect, even down to an empty list.
                        mediaView.setMediaList(mediaList);
                    }
                }
            } else if (requestCode == REQUEST_SINGLE_PREVIEW) {
                if (data != null) {
                    List<BBTVideoUtil.MediaItem> mediaList = data.getParcelableArrayListExtra("MEDIA_ITEM_LIST");
                    // Only an empty returned list clears the cover, both image and video; any
                    // other result keeps the cover.
                    if (mediaList != null && mediaList.size() == 0) {
                        mediaView.setCoverImage(null);
                        mediaView.setCoverVideo(null);
                    }
                }
            } else if (requestCode == REQUEST_TOPIC) {
                if (data != null) {
                    userTopicTags = data.getStringArrayListExtra("set_user_topic_tag");
                    activityTag = data.getStringExtra("set_activity_tag");
                    topicTags = data.getStringArrayListExtra("set_topic_tag");

                    // The activity tag shows as its own selected label and is hidden when empty.
                    if (activityTag != null && activityTag.length() > 0) {
                        activityTagText.setVisibility(View.VISIBLE);
                        activityTagText.setSelected(true);
                        activityTagText.setText(activityTag);
                    } else {
                        activityTagText.setVisibility(View.GONE);
                    }

                    // Uses the same order as submitPost: user tags first, then other topic tags.
                    List<String> tagList = new ArrayList<>();
                    if (userTopicTags != null) {
                        tagList.addAll(userTopicTags);
                    }
                    if (topicTags != null) {
                        tagList.addAll(topicTags);
                    }
                    showTopicTags(tagList);
                }
            }
        } else if (resultCode == BBTSelectSuggestActivity.RESULT_CODE_BRAND) {
            if (requestCode == REQUEST_BRAND) {
                if (data != null) {
                    String brand = data.getStringExtra("BRAND");
                    contentView.brandView.setContent(brand);
                }
            }
        }else if(resultCode == BBTSelectClassifyActivity.RESULT_CODE_SELECTED){
            if (requestCode == REQUEST_CATEGORY) {
                // The category name is displayed, and the id is kept separately because submitPost
                // checks and sends only the id.
                contentView.categoryView.setContent(data.getStringExtra(BBTSelectClassifyActivity.CLASSIFY_EXTRA));
                categoryId = data.getStringExtra(BBTSelectClassifyActivity.CATEGORY_ID_EXTRA);
            }
        }
        // Runs after every result, including cancelled ones, so the media row is redrawn and
        // scrolled back to its first item whenever the user returns from any picker.
        mediaView.refreshMediaList();
        mediaView.scrollToStart();
    }
}
