/*
 * Collects a description and topic tags for a local video clip, shows the clip's first-frame
 * thumbnail, and on send packs everything into a PostData that is posted on the EventBus before
 * returning to the main screen. onCreate reads the flag id and video path from the launch extras
 * and wires the views. Three views open the topic selector with request code 11, and
 * onActivityResult merges the returned tags into talkTags and rebuilds the tag row. Only after the
 * thumbnail callback fires does the send button get a listener, which records the snapshot path
 * and calls submitPost. A main-thread Handler drives the progress HUD and the retry dialog from
 * message codes.
 */
package com.baozi.bangbangtang.post.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.qupai.QupaiEditResult;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.homepage.BBTFullScreenVideoActivity;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.PostVideoData;
import com.baozi.bangbangtang.newusercenter.BBTWrapLinearLayout;
import com.baozi.bangbangtang.post.mostphoto.BBTTopicSelectActivity;
import com.baozi.bangbangtang.util.BBTUtil;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BBTPostVideoActivity extends Activity {
    /**
     * Message codes read by handler: show the determinate HUD at uploadProgress, hide it, or hide
     * it and offer a retry.
     */
    private static final int MSG_SHOW_PROGRESS = 0;
    private static final int MSG_HIDE_PROGRESS = 1;
    private static final int MSG_UPLOAD_FAILED = 2;

    /**
     * Limit shown in the counter; longer text is only coloured red and is not cut off or refused
     * by submitPost.
     */
    public final static int MAX_DESC_LENGTH = 300;
    /**
     * Result for this code is read as a QupaiEditResult and may trigger submitPost straight away.
     */
    public final static int REQUEST_PICK_VIDEO = 10001;
    public final static int REQUEST_EXTRA_CODE = 40001;

    /**
     * Keys for the launch extras read in onCreate; either may be absent, leaving the field null.
     */
    public final static String EXTRA_FLAG_ID = "FLAG_ID";
    public final static String EXTRA_VIDEO_PATH = "VIDEO_PATH";

    private KProgressHUD progressHud = null;

    private PostData postData;
    private PostVideoData postVideoData;
    private String videoSnapshotPath;
    /**
     * Percentage shown by MSG_SHOW_PROGRESS on a 0–100 scale; reset to 0 whenever the HUD is
     * hidden.
     */
    private int uploadProgress;

    private TextView backButton;
    private TextView sendButton;
    private EditText descEditText;
    private TextView descCountText;
    private LinearLayout addTagButton;
    private TextView activityText;
    private BBTWrapLinearLayout topicLayout;

    private ImageView videoImageView;
    private View videoLayout;
    private RelativeLayout stateLayout;

    /**
     * userTopicTags and topicTags come back from the selector, talkTags is their concatenation
     * with user tags first, and activityTag holds a single chosen tag.
     */
    private ArrayList<String> userTopicTags;
    private ArrayList<String> topicTags;
    private List<String> talkTags;
    private String activityTag;

    /**
     * Thumbnail list from the editor result; only checked for being non-empty before
     * auto-submitting.
     */
    private String videoTags[];
    private String videoPath;

    private Handler handler;
    private boolean isUpload;
    private String thumbUrl;
    private String flagId;

    private String defaultZone = "qp";

    /**
     * Creates the HUD lazily, once per activity; synchronized so two first calls can't build two
     * instances. The spinner, progress and dismiss calls all reconfigure this one instance, so a
     * dismiss closes whichever style was shown last.
     */
    public synchronized KProgressHUD getProgressHud() {
        if (progressHud == null) {
            progressHud = KProgressHUD.create(this);
        }
        return progressHud;
    }

    /**
     * The flag goes straight to setCancellable, so true lets the user cancel the spinner.
     */
    public void showSpinner( boolean isBlockTouch) {
        getProgressHud().setCancellable(isBlockTouch).setAnimationSpeed(2).setDimAmount(0.5f).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).show();
    }

    /**
     * Switches the shared HUD to the determinate ring style with max 100 on every call, then sets
     * the value, so repeated messages just update the same HUD.
     */
    private void showUploadProgress(int percent) {
        getProgressHud().setCancellable(true).setMaxProgress(100).setAnimationSpeed(2).setDimAmount(0.5f).setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE).show();
        getProgressHud().setProgress(percent);
    }

    public void dismissProgress() {
        getProgressHud().dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video);
        postData = new PostData();
        postVideoData = new PostVideoData();
        // Without extras, flagId and videoPath stay null; submitPost then leaves flagId unset and
        // the preview tap does nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            flagId = extras.getString(EXTRA_FLAG_ID);
            videoPath = extras.getString(EXTRA_VIDEO_PATH);
        }

        backButton = (TextView) findViewById(R.id.bbt_post_video_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Leave confirmation: the "离开" button deletes the file at videoPath before
                // finishing, so the clip is discarded; the other button only closes the dialog.
                new AlertDialog.Builder(BBTPostVideoActivity.this)
                        .setTitle("提示")
                        .setMessage("即将离开发布视频页面，已填写的内容不会保存")
                        .setNegativeButton("离开", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File videoFile = new File(videoPath);
                                if (videoFile.exists()) {
                                    videoFile.delete();
                                }
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setPositiveButton("留在本页", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        sendButton = (TextView) findViewById(R.id.bbt_post_video_send_btn);

        descEditText = (EditText) findViewById(R.id.bbt_post_video_edittext);
        // Only onTextChanged is used; it passes the new total length, so the counter tracks
        // typing, deletion and paste alike.
        descEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateDescCount(s.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        descCountText = (TextView) findViewById(R.id.bbt_post_video_edit_num_text);

        addTagButton = (LinearLayout) findViewById(R.id.bbt_post_video_add_comment_add_tag_btn);
        // All three tag views start the same selector with the current tags and request code 11,
        // so it opens with the existing choices; the reply is handled in onActivityResult.
        addTagButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent commentTagActivity = new Intent(BBTPostVideoActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTags);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTags);
                commentTagActivity.putExtras(b);
                startActivityForResult(commentTagActivity, 11);
            }
        });

        // The activity text is another entry to the selector; it is hidden when no activity tag is
        // set, so it is only tappable after one is chosen.
        activityText = (TextView) findViewById(R.id.bbt_post_video_add_activity_text);
        activityText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent commentTagActivity = new Intent(BBTPostVideoActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTags);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTags);
                commentTagActivity.putExtras(b);
                startActivityForResult(commentTagActivity, 11);
            }
        });

        // Tapping the tag row itself reopens the selector to edit the tags it shows.
        topicLayout = (BBTWrapLinearLayout) findViewById(R.id.bbt_post_video_add_topic_layout);
        topicLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent commentTagActivity = new Intent(BBTPostVideoActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTags);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTags);
                commentTagActivity.putExtras(b);
                startActivityForResult(commentTagActivity, 11);
            }
        });

        videoImageView = (ImageView) findViewById(R.id.bbt_post_video_image_view);
        videoLayout = findViewById(R.id.bbt_post_video_layout);
        // Tapping the preview plays the local clip full screen, through openFullScreenVideo.
        videoLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openFullScreenVideo(v);
            }
        });
        stateLayout = (RelativeLayout) findViewById(R.id.bbt_post_video_add_state_layout);

        // The send button only becomes active once the video thumbnail is ready
        BBTVideoUtil.getInstance().loadThumbnailAt(videoPath, 0L, new BBTVideoUtil.ThumbnailListener() {
            @Override
            public void onSnapshotDone(String sPath, String dPath) {

            }

            @Override
            public void onThumbnailReady(String sPath, String dPath, String snapshotPath, Drawable bitmap,
                                         boolean isHit) {
                // Until this callback runs, sendButton has no click listener, so taps on it do
                // nothing.
                videoImageView.setImageDrawable(bitmap);
                stateLayout.setVisibility(View.VISIBLE);
                sendButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Hides the soft keyboard before leaving; v is checked because its window
                        // token is needed.
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        // The snapshot path from this callback is stored just before submitting,
                        // so the post uses the snapshot of the loaded thumbnail.
                        videoSnapshotPath = snapshotPath;
                        submitPost();
                    }
                });
            }

            @Override
            public void onDurationReady(String sPath, String dPath, String outputPath, String videoCode, long duration,
                                        boolean isHit) {

            }

            @Override
            public void onFailed(String sPath, String dPath, String exception) {

            }

            @Override
            public void onNoSource(String sPath, String dPath) {

            }

            @Override
            public void onCommandDone(String sPath, String dPath, String commandCode) {

            }
        });

        // Built in onCreate on the main thread, so the no-argument Handler uses that thread's
        // Looper and handleMessage can touch views and the HUD directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SHOW_PROGRESS:
                        showUploadProgress(uploadProgress);
                        break;
                    case MSG_HIDE_PROGRESS:
                        // Reset so the next upload starts from 0 rather than the last shown value.
                        uploadProgress = 0;
                        dismissProgress();
                        break;
                    case MSG_UPLOAD_FAILED:
                        uploadProgress = 0;
                        dismissProgress();
                        // The "确定" button retries by calling submitPost again with the current
                        // fields; "取消" only closes the dialog.
                        new AlertDialog.Builder(BBTPostVideoActivity.this)
                                .setTitle("提示")
                                .setMessage("上传失败，是否重新上传？")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitPost();
                                    }
                                })
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                        break;
                    // Unknown codes are treated like a hide.
                    default:
                        uploadProgress = 0;
                        dismissProgress();
                        break;
                }
            }
        };
    }

    /**
     * Shows e.g. "301/300" in red for 301 characters, and "300/300" in grey at exactly the limit,
     * since only counts above MAX_DESC_LENGTH turn red.
     */
    private void updateDescCount(int count) {
        descCountText.setText(count + "/" + MAX_DESC_LENGTH);
        if (count > MAX_DESC_LENGTH) {
            descCountText.setTextColor(getResources().getColor(R.color.bbt_color_font_red));
        } else {
            descCountText.setTextColor(getResources().getColor(R.color.bbt_color_font_888888));
        }
    }

    /**
     * Does nothing when videoPath is null or empty; otherwise passes the path with IS_LOCAL_FILE
     * set to true.
     */
    private void openFullScreenVideo(View view) {
        if (videoPath != null && videoPath.length() > 0) {
            Intent intent = new Intent(this, BBTFullScreenVideoActivity.class);
            intent.putExtra("video_url", videoPath);
            intent.putExtra("IS_LOCAL_FILE", true);
            startActivity(intent);
        }
    }

    /**
     * The only check is a non-empty description; the length limit and tags are not enforced here.
     * Nothing in this class performs the upload itself: it posts the event, reopens the main
     * activity and finishes.
     */
    private void submitPost() {
        String desc = descEditText.getText().toString();
        if (!TextUtils.isEmpty(desc)) {
            postVideoData.talkTagList = talkTags;
            postVideoData.videoLookDesc = desc;
            postVideoData.activityTag = activityTag;
            postVideoData.videoPath = videoPath;
            // The zone is always "qn" here; defaultZone is not read.
            postVideoData.videoZone = "qn";
            postVideoData.videoSnapshotPath = videoSnapshotPath;
            // flagId is copied only when non-empty, so posts launched without one leave the field
            // as PostVideoData initialises it.
            if (flagId != null && flagId.length() > 0) {
                postVideoData.flagId = flagId;
            }
            // dataType 3 together with videoData marks this PostData as a video post for event
            // subscribers.
            postData.dataType = 3;
            postData.videoData = postVideoData;
            BBTEvent event = new BBTEvent();
            event.setEventType(BBTEvent.EventType.postData);
            event.setPostData(postData);
            // Posted before navigating so subscribers get the data even though this activity
            // finishes right after.
            org.greenrobot.eventbus.EventBus.getDefault().post(event);

            // CLEAR_TOP with SINGLE_TOP brings an existing main activity back to the front, drops
            // activities above it and hands it this intent instead of making a new one; selecttab
            // 0 selects its first tab.
            Intent intent = new Intent(this, BBTMainActivity.class);
            intent.putExtra("selecttab", 0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finished so Back can't return to a post that has already been sent.
            BBTPostVideoActivity.this.finish();
        } else {
            Toast.makeText(this, "请填写描述", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, leaving the earlier tags and video path
        // untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    userTopicTags = data.getStringArrayListExtra("set_user_topic_tag");
                    activityTag = data.getStringExtra("set_activity_tag");
                    topicTags = data.getStringArrayListExtra("set_topic_tag");

                    // An empty activity tag resets the placeholder text and hides the view,
                    // undoing any earlier choice.
                    if (!TextUtils.isEmpty(activityTag)) {
                        activityText.setText(activityTag);
                        activityText.setVisibility(View.VISIBLE);
                        activityText.setSelected(true);
                    } else {
                        activityText.setText("#添加话题，参与活动");
                        activityText.setVisibility(View.GONE);
                        activityText.setSelected(false);
                    }

                    // A new list each time replaces the previous tags; user tags come first, then
                    // topic tags, with no duplicate removal, e.g. user ["a"] and topic ["b","c"]
                    // give ["a","b","c"].
                    talkTags = new ArrayList<String>();
                    if (userTopicTags != null && userTopicTags.size() > 0) {
                        talkTags.addAll(userTopicTags);
                        if (topicTags != null && topicTags.size() > 0) {
                            talkTags.addAll(topicTags);
                        }
                    } else if (topicTags != null && topicTags.size() > 0) {
                        talkTags.addAll(topicTags);
                    }
                    // Rebuilds the row from scratch, one TextView per tag, and hides it when there
                    // are none so an empty row takes no space.
                    topicLayout.removeAllViews();
                    if (talkTags.size() > 0) {
                        topicLayout.setVisibility(View.VISIBLE);
                        for (String tagName : talkTags) {
                            TextView tv = new TextView(this);
                            tv.setTextSize(BBTUtil.pxToSp(40.0f));
                            tv.setTextColor(getResources().getColor(R.color.bbt_color_font_805040));
                            tv.setText(tagName);
                            topicLayout.addView(tv);
                        }
                    } else {
                        topicLayout.setVisibility(View.GONE);
                    }
                    break;
                // An editor result replaces videoPath and auto-submits only when both a path and
                // at least one thumbnail came back; submitPost still refuses an empty description,
                // and videoSnapshotPath keeps its earlier value.
                case REQUEST_PICK_VIDEO:
                    QupaiEditResult result = new QupaiEditResult(data);
                    videoPath = result.getPath();
                    videoTags = result.getThumbnails();
                    if (!TextUtils.isEmpty(videoPath)
                            && videoTags != null && videoTags.length > 0) {
                        submitPost();
                    }
                    break;
            }
        }
    }
}
