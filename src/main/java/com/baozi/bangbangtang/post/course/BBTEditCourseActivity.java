/*
 * Runs the course-editing screen. A RecyclerView backed by CourseEditAdapter shows the cover, the
 * steps and the tags, and the adapter's callback opens picker screens for the cover, the step
 * photos and the topics. Each picker replies through onActivityResult, which uses the request code
 * to send the result back into the adapter. Steps are reordered with an ItemTouchHelper whose
 * drags begin only through onStartDrag. Publishing wraps the course in a PostData, posts it on the
 * default EventBus and returns to the main activity.
 */
package com.baozi.bangbangtang.post.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTVideoUtil;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BBTMainActivity;
import com.baozi.bangbangtang.model.CourseStepParam;
import com.baozi.bangbangtang.model.PostCourseData;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.post.mostphoto.BBTTopicSelectActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class BBTEditCourseActivity extends Activity implements CourseDragCallback.DragEndListener, DragStartListener {

    public static final String EXTRA_COURSE_NAME = "set_course_name";
    public static final String EXTRA_FLAG_ID = "FLAG_ID";
    /**
     * Request codes that onActivityResult switches on; the topic picker uses the literal 11 and
     * its own matching case.
     */
    public static final int REQUEST_COURSE_COVER = 12;
    public static final int REQUEST_MOST_PHOTO_COVER = 13;
    public static final int REQUEST_STEP_COVER = 14;

    /**
     * Result extra holding one chosen photo path, read for both the course cover result and the
     * step cover result.
     */
    public static final String EXTRA_COVER_PHOTO_DATA = "cover_photo_data";
    public static final String EXTRA_MOST_PHOTO_DATA = "most_photo_data";

    /**
     * Optional id from the launching intent; it is copied into the course data on publish only
     * when non-empty.
     */
    private String flagId;
    private TextView backButton;
    private TextView sendButton;
    private RecyclerView recyclerView;
    private CourseEditAdapter adapter;
    private PostData postData;
    private String courseName;
    /**
     * Remembers which step asked for a photo, because the step picker's result carries only the
     * path. Each step-photo click overwrites it.
     */
    private int pendingStepIndex;
    private ItemTouchHelper itemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_course);

        // flagId is read only when the intent has extras, while courseName is read without that
        // check and stays null when absent.
        if (this.getIntent().getExtras() != null) {
            flagId = this.getIntent().getStringExtra(EXTRA_FLAG_ID);
        }
        courseName = this.getIntent().getStringExtra(EXTRA_COURSE_NAME);

        backButton = (TextView) findViewById(R.id.bbt_edit_course_name_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Hides the soft keyboard for the tapped view's window before the
                // leave-confirmation dialog appears.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(BBTEditCourseActivity.this.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // The negative button finishes the activity and drops whatever was entered; the
                // positive button only closes the dialog.
                new AlertDialog.Builder(BBTEditCourseActivity.this).setTitle("提示").setMessage("即将离开发布步骤页面，已填写的内容不会保存").setNegativeButton("离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BBTEditCourseActivity.this.finish();
                    }
                }).setPositiveButton("留在本页", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        sendButton = (TextView) findViewById(R.id.bbt_edit_course_name_send_btn);
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.bbt_course_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseEditAdapter(this, this);
        adapter.setCallback(new CourseEditAdapter.CourseEditCallback() {
            @Override
            public void onCoverClick() {
                Intent coverIntent = new Intent(BBTEditCourseActivity.this, BBTCourseSelectCoverActivity.class);
                // Single-selection picker flagged as the course cover; its path comes back under
                // EXTRA_COVER_PHOTO_DATA.
                coverIntent.putExtra("is_most_select", false);
                coverIntent.putExtra("is_course_cover", true);
                startActivityForResult(coverIntent, REQUEST_COURSE_COVER);
            }

            @Override
            public void onAddStepPhotos(int selectedNum) {
                Intent mostPhotoCoverIntent = new Intent(BBTEditCourseActivity.this, BBTCourseSelectCoverActivity.class);
                // Multi-selection picker that is given the current count. Its picks are read
                // afterwards from SelectablePhotoAdapter.selectedItems, not from the result
                // intent.
                mostPhotoCoverIntent.putExtra("is_most_select", true);
                mostPhotoCoverIntent.putExtra("select_most_photo_num", selectedNum);
                startActivityForResult(mostPhotoCoverIntent, REQUEST_MOST_PHOTO_COVER);
            }

            @Override
            public void onStepPicClick(int index) {
                // Stored before launching so that the REQUEST_STEP_COVER result can be applied to
                // this step.
                pendingStepIndex = index;
                Intent stepCoverIntent = new Intent(BBTEditCourseActivity.this, BBTCourseSelectCoverActivity.class);
                stepCoverIntent.putExtra("is_most_select", false);
                startActivityForResult(stepCoverIntent, REQUEST_STEP_COVER);
            }

            @Override
            public void onTagClick(String activityTag, ArrayList<String> userTopicTag, ArrayList<String> topicTag) {
                Intent topicIntent = new Intent(BBTEditCourseActivity.this, BBTTopicSelectActivity.class);
                Bundle b = new Bundle();
                b.putStringArrayList("set_user_topic_tag", userTopicTag);
                b.putString("set_activity_tag", activityTag);
                b.putStringArrayList("set_topic_tag", topicTag);
                topicIntent.putExtras(b);
                // Request code 11 matches the first case in onActivityResult, which hands the
                // three tag values back to the adapter.
                startActivityForResult(topicIntent, 11);
            }

            @Override
            public void onPostCourse(PostCourseData courseData) {
                // A null courseData is ignored: nothing is posted and the screen stays open.
                if (courseData != null) {
                    postData = new PostData();
                    postData.dataType = 2;
                    postData.courseData = courseData;
                    if (flagId != null && flagId.length() > 0) {
                        // An empty or null flagId leaves courseData.flagId untouched.
                        courseData.flagId = flagId;
                    }

                    BBTEvent bbtEvent = new BBTEvent();
                    bbtEvent.setEventType(BBTEvent.EventType.postData);
                    bbtEvent.setPostData(postData);
                    // The event is posted before navigating away, so subscribers get the post
                    // while this activity is still alive.
                    EventBus.getDefault().post(bbtEvent);

                    Intent intent = new Intent(BBTEditCourseActivity.this, BBTMainActivity.class);
                    intent.putExtra("selecttab", 0);
                    // CLEAR_TOP with SINGLE_TOP removes activities above an existing main activity
                    // and delivers this intent to that instance, which opens tab 0, instead of
                    // creating a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);

                    BBTEditCourseActivity.this.finish();
                }
            }

            @Override
            public void onScrollLockChanged(boolean lock) {
                // true stops the RecyclerView's parents from intercepting touches; false releases
                // them.
                recyclerView.requestDisallowInterceptTouchEvent(lock);
            }
        });
        adapter.notifyDataSetChanged();

        recyclerView.setAdapter(adapter);
        // The adapter is passed as the ItemMoveListener. setDragEndListener returns the callback,
        // which lets it be chained here.
        itemTouchHelper = new ItemTouchHelper(new CourseDragCallback(adapter).setDragEndListener(this));
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDragEnd() {

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter through DragStartListener. This is the only way a drag begins,
        // because CourseDragCallback turns long-press dragging off.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. For RESULT_OK the data intent is used without a
        // null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 11:
                    ArrayList<String> userTopicTag = data.getStringArrayListExtra("set_user_topic_tag");
                    String activityTag = data.getStringExtra("set_activity_tag");
                    ArrayList<String> topicTag = data.getStringArrayListExtra("set_topic_tag");
                    adapter.setTags(activityTag, userTopicTag, topicTag);
                    break;
                case REQUEST_COURSE_COVER:
                    String path = data.getStringExtra(EXTRA_COVER_PHOTO_DATA);
                    adapter.setCoverPic(path);
                    break;
                case REQUEST_MOST_PHOTO_COVER:
                    // Each selected media item becomes one step, in selection order. Videos and
                    // null items still add a step, but with no picPath; for example, three picks
                    // including one video give three steps, two of them with pictures.
                    List<BBTVideoUtil.MediaItem> selectedList = SelectablePhotoAdapter.selectedItems;
                    if (selectedList != null && selectedList.size() > 0) {
                        List<CourseStepParam> paramList = new ArrayList();
                        for (BBTVideoUtil.MediaItem item : selectedList) {
                            CourseStepParam param = new CourseStepParam();
                            if (item != null && !item.isVideo) {
                                param.picPath = item.path;
                            }
                            paramList.add(param);
                        }
                        adapter.addSteps(paramList);
                    }
                    break;
                case REQUEST_STEP_COVER:
                    String stepPath = data.getStringExtra(EXTRA_COVER_PHOTO_DATA);
                    // Applies the path to the step saved in pendingStepIndex when the picker was
                    // opened.
                    adapter.setStepPic(stepPath, pendingStepIndex);
                    break;
            }
        }
    }
}
