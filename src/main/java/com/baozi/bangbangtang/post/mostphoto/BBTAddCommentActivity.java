/*
 * Builds a multi-photo post from a description, topic and activity tags, and the photos the user
 * adds or edits. Tags come from BBTTopicSelectActivity. New photos come from
 * BBTMostSelectPhotoActivity, and existing ones are edited in BBTUpdatePointActivity. The
 * lookItems list comes in through LOOK_ITEM_LIST_KEY, is shared with photoAdapter, and is passed
 * to those screens and replaced or extended in onActivityResult. Sending checks the input, packs
 * everything into PostData, posts it as a postData BBTEvent on the default EventBus, then returns
 * to BBTMainActivity.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostMulitLookData;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.thirdparty.HorizontalListView.HorizontalListView;
import com.baozi.bangbangtang.util.BBTUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BBTAddCommentActivity extends BaseActivity {

    /**
     * Extra key for the photo list passed in at launch and for the photos returned by the
     * add-photo screen.
     */
    public static final String LOOK_ITEM_LIST_KEY = "set_look_item_list";

    /**
     * Request codes that onActivityResult uses to tell which child screen returned.
     */
    public static final int REQUEST_TOPIC_SELECT = 11;

    public static final int REQUEST_ADD_PHOTO = 22;

    public static final int REQUEST_UPDATE_POINT = 55;

    /**
     * Send rejects any description longer than this. updateDescCount repeats the same 300 as a
     * literal.
     */
    public static final int MAX_DESC_LENGTH = 300;

    public static final String FLAG_ID_KEY = "FLAG_ID";

    private TextView backButton;
    private TextView sendButton;

    private EditText descEdit;
    private TextView descCountText;
    private TextView activityText;
    private BBTWrapLinearLayout topicLayout;

    private HorizontalListView photoGridView;

    private LinearLayout addTagButton;
    private LinearLayout addTagLayout;

    private List<LookItem> lookItems;
    private BBTAddPhotoAdapter photoAdapter;

    /**
     * Set to false once a touch on the photo strip moves more than 10 pixels vertically, and set
     * back to true when the finger lifts.
     */
    private boolean scrollEnabled = true;

    private float touchStartY;

    /**
     * userTopicTags and topicTags are copied from the topic picker's result and passed back to it
     * when it reopens. talkTags is their concatenation, and it is sent with the post.
     */
    private ArrayList<String> userTopicTags;
    private String activityTag;
    private ArrayList<String> topicTags;
    private ArrayList<String> talkTags;

    /**
     * Optional id from the launch extras, copied into the post only when it is non-empty.
     */
    private String flagId;

    private PostData postData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        // Without extras, lookItems stays null, and the adapter below gets that same null
        // reference until photos are added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            lookItems = (List<LookItem>)bundle.getSerializable(LOOK_ITEM_LIST_KEY);
            flagId = bundle.getString(FLAG_ID_KEY);
        }

        postData = new PostData();

        backButton = (TextView) findViewById(R.id.bbt_add_comment_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        sendButton = (TextView) findViewById(R.id.bbt_add_comment_send_btn);
        // Checks run in order: empty description, then longer than MAX_DESC_LENGTH characters,
        // then no photos. Each failure shows a toast and leaves the screen open. For example, a
        // 301-character description fails the second check even when photos are attached.
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                PostMulitLookData multiLookData = new PostMulitLookData();
                String desc = descEdit.getText().toString();
                if (TextUtils.isEmpty(desc)) {
                    Toast.makeText(BBTAddCommentActivity.this, "请填写描述", Toast.LENGTH_SHORT).show();
                } else if (desc.length() > MAX_DESC_LENGTH) {
                    Toast.makeText(BBTAddCommentActivity.this, "描述字数超过上限", Toast.LENGTH_SHORT).show();
                } else {
                    if (lookItems != null && lookItems.size() > 0) {
                        multiLookData.multiLookDesc = desc;
                        multiLookData.activityTag = activityTag;
                        multiLookData.talkTagList = talkTags;
                        multiLookData.multiLookList = lookItems;

                        if (flagId != null && flagId.length() > 0) {
                            multiLookData.flagId = flagId;
                        }

                        // A dataType of 1 goes with the payload being placed in mulitLookData.
                        postData.dataType = 1;
                        postData.mulitLookData = multiLookData;

                        BBTEvent event = new BBTEvent();
                        event.setEventType(BBTEvent.EventType.postData);
                        event.setPostData(postData);
                        // The post is handed off on the event bus for whichever subscriber handles
                        // postData events. After that, this screen only navigates away.
                        EventBus.getDefault().post(event);

                        // CLEAR_TOP together with SINGLE_TOP reuses an existing BBTMainActivity
                        // instance and removes the activities above it, including this one. The
                        // instance receives selecttab set to 0.
                        Intent i = new Intent(BBTAddCommentActivity.this, BBTMainActivity.class);
                        i.putExtra("selecttab", 0);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                        finish();

                    } else {
                        Toast.makeText(BBTAddCommentActivity.this, "至少添加一张图片", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        descEdit = (EditText) findViewById(R.id.bbt_add_comment_edittext);
        descCountText = (TextView) findViewById(R.id.bbt_add_comment_edit_num_text);
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the full current length on every edit, so pasted or deleted blocks update
                // the counter correctly.
                updateDescCount(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        activityText = (TextView) findViewById(R.id.bbt_add_comment_add_activity_text);
        topicLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_add_comment_add_topic_layout);

        photoGridView = (HorizontalListView) findViewById(R.id.bbt_add_comment_photo_grid_view);

        addTagButton = (LinearLayout) findViewById(R.id.bbt_add_comment_add_tag_btn);
        // Opens the topic picker with the current tag state so the picker gets back what it
        // returned last time. The addTagLayout listener below does exactly the same.
        addTagButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent i = new Intent(BBTAddCommentActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTags);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTags);
                i.putExtras(b);
                startActivityForResult(i, REQUEST_TOPIC_SELECT);
            }
        });

        addTagLayout = (LinearLayout) findViewById(R.id.bbt_add_comment_add_tag_layout);
        addTagLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent i = new Intent(BBTAddCommentActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTags);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTags);
                i.putExtras(b);
                startActivityForResult(i, REQUEST_TOPIC_SELECT);
            }
        });

        // Always returns false, so the strip still handles every event itself. This listener only
        // records the touch-down y and tracks vertical drift.
        photoGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    touchStartY = event.getY();
                }
                if (action == MotionEvent.ACTION_MOVE) {
                    float moveY = event.getY();
                    double moveDis = Math.abs(moveY - touchStartY);
                    if (moveDis > 10.0f) {
                        scrollEnabled = false;
                    }
                }

                if (action == MotionEvent.ACTION_UP) {
                    scrollEnabled = true;
                }
                return false;
            }
        });

        photoAdapter = new BBTAddPhotoAdapter(this, lookItems);
        photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null list is replaced here by an empty one so the size checks below can run.
                // The adapter keeps its own reference.
                if (lookItems == null) {
                    lookItems = new ArrayList<LookItem>();
                }
                // Positions below lookItems.size() are existing photos and open the point editor.
                // Any position at or past the end opens the photo picker, but only while there are
                // fewer than 9 photos. With 9 or more, every tap opens the point editor with that
                // position. For example, with 4 photos, tapping position 4 opens the picker
                // allowing 9 - 4 = 5 more.
                if (lookItems.size() < 9) {
                    if (position < lookItems.size()) {
                        Intent i = new Intent(BBTAddCommentActivity.this, BBTUpdatePointActivity.class);
                        Bundle b = new Bundle();
                        b.putSerializable("set_look_item_list", (Serializable) lookItems);
                        b.putInt("data_list_index", position);
                        i.putExtras(b);
                        startActivityForResult(i, REQUEST_UPDATE_POINT);
                    } else if (lookItems != null) {
                        ArrayList<String> picPathArray = new ArrayList<String>();
                        for (LookItem li : lookItems) {
                            // Null entries are skipped, so only real photo paths are passed as
                            // data_gray_photo_list.
                            if (li != null) {
                                picPathArray.add(li.mPicPath);
                            }
                        }
                        Intent i = new Intent(BBTAddCommentActivity.this, BBTMostSelectPhotoActivity.class);
                        Bundle b = new Bundle();
                        b.putStringArrayList("data_gray_photo_list", picPathArray);
                        b.putBoolean("data_add_photo_state", true);
                        b.putInt("set_photo_select_num_max",9- lookItems.size());
                        i.putExtras(b);
                        startActivityForResult(i, REQUEST_ADD_PHOTO);
                    }
                } else {
                    Intent i = new Intent(BBTAddCommentActivity.this, BBTUpdatePointActivity.class);
                    Bundle b = new Bundle();
                    b.putSerializable("set_look_item_list", (Serializable) lookItems);
                    b.putInt("data_list_index", position);
                    i.putExtras(b);
                    startActivityForResult(i, REQUEST_UPDATE_POINT);
                }
            }
        });
        photoGridView.setAdapter(photoAdapter);

    }

    /**
     * Shows count/300 and turns red above 300, the same limit send enforces. For example, 301
     * characters shows "301/300" in red.
     */
    private void updateDescCount(int count) {
        descCountText.setText(count + "/300");
        if (count > 300) {
            descCountText.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        } else {
            descCountText.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TOPIC_SELECT:
                    userTopicTags = data.getStringArrayListExtra("set_user_topic_tag");
                    activityTag = data.getStringExtra("set_activity_tag");
                    topicTags = data.getStringArrayListExtra("set_topic_tag");

                    // An empty or null activity tag restores the placeholder text but hides the
                    // view anyway.
                    if (!TextUtils.isEmpty(activityTag)) {
                        activityText.setText(activityTag);
                        activityText.setVisibility(View.VISIBLE);
                        activityText.setSelected(true);
                    } else {
                        activityText.setText("#添加话题，参与活动");
                        activityText.setVisibility(View.GONE);
                        activityText.setSelected(false);
                    }

                    // talkTags is rebuilt from scratch on each result. User tags come first, then
                    // topic tags, and a part is skipped when it is null or empty. For example,
                    // user [a] and topic [b, c] give [a, b, c], and no tags give an empty list.
                    talkTags = new ArrayList<String>();
                    if (userTopicTags != null && userTopicTags.size() > 0) {
                        talkTags.addAll(userTopicTags);

                        if (topicTags != null && topicTags.size() > 0) {
                            talkTags.addAll(topicTags);
                        }
                    } else {
                        if (topicTags != null && topicTags.size() > 0) {
                            talkTags.addAll(topicTags);
                        }
                    }

                    // The tag strip is cleared and refilled with plain TextViews, and it is hidden
                    // when there are no tags.
                    topicLayout.removeAllViews();
                    if (talkTags.size() > 0) {
                        topicLayout.setVisibility(View.VISIBLE);
                        for (String tag : talkTags) {
                            TextView item = new TextView(this);
                            item.setTextSize(BBTUtil.pxToSp(40.0f));
                            item.setTextColor(getResources().getColor(R.color.bbt_color_font_805040));
                            item.setText(tag);

                            topicLayout.addView(item);
                        }
                    } else {
                        topicLayout.setVisibility(View.GONE);
                    }

                    break;

                case REQUEST_ADD_PHOTO:
                    if (data != null) {
                        // Returned photos are appended to the existing list, or become the list if
                        // there was none. The adapter is then handed that list and redrawn.
                        List<LookItem> addItems = (List<LookItem>)data.getSerializableExtra(LOOK_ITEM_LIST_KEY);
                        if (addItems != null) {
                            if (lookItems != null) {
                                lookItems.addAll(addItems);
                            } else {
                                lookItems = addItems;
                            }
                            photoAdapter.setPhotos(lookItems);
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case REQUEST_UPDATE_POINT:
                    if (data != null) {
                        // The edited list is read from the extra named "data_list_index" and
                        // replaces lookItems entirely.
                        List<LookItem> newData = (List<LookItem>)data.getSerializableExtra("data_list_index");

                        if (newData != null) {
                            lookItems = newData;
                            photoAdapter.setPhotos(lookItems);
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                default:
                    break;
            }
        }
    }
}
