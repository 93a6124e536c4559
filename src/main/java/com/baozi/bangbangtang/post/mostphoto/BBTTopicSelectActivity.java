/*
 * Lets the user pick topic tags for a post and returns them to the calling screen. Tags passed in
 * through the intent extras preselect entries in three groups: the user's own typed topics, drawn
 * from saved search history; one activity tag; and the server's topic list. The last two are
 * filled when loadTopicList's POST answers. Typed topics are wrapped in # marks, saved to history
 * and added to the selection. The OK button returns all three groups through submitSelection, and
 * a layout listener hides that button while the screen's content has shrunk by more than a third
 * of the screen height.
 */
package com.baozi.bangbangtang.post.mostphoto;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetTopicListData;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BBTTopicSelectActivity extends BaseActivity implements View.OnLayoutChangeListener{
    /**
     * The same keys carry the preselection in through the launching intent and the final choice
     * out in the result intent.
     */
    public static final String EDIT_TOPIC_DATA_KEY = "edit_topic_data";
    public static final String ACTIVITY_TAG_KEY = "set_activity_tag";
    public static final String TOPIC_TAG_KEY = "set_topic_tag";
    public static final String USER_TOPIC_TAG_KEY = "set_user_topic_tag";

    public static final int REQUEST_CODE = 11;
    private LinearLayout mainLayout;
    private LinearLayout editLayout;
    private EditText topicEditText;
    private TextView editButton;
    private TextView cancelButton;

    private ScrollView scrollView;
    private LinearLayout scrollMainLayout;

    private LinearLayout historyLayout;
    private LinearLayout clearHistoryButton;
    private BBTTopicHistoryView historyView;
    private LinearLayout joinLayout;
    private BBTActivityView activityView;
    private LinearLayout ourPostLayout;
    private BBTTopicHistoryView ourPostView;
    private TextView okButton;

    private int screenHeight = 0;
    /**
     * A third of the screen height in pixels; onLayoutChange treats a bottom-edge change larger
     * than this as the keyboard opening or closing.
     */
    private int keyHeight = 0;

    /**
     * Preselections from the intent; each stays null when the intent has no extras.
     */
    private ArrayList<String> userTopicTags;
    private String activityTag;
    private ArrayList<String> topicTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_select);

        Bundle data = getIntent().getExtras();
        if(data != null){
            userTopicTags = data.getStringArrayList(USER_TOPIC_TAG_KEY);
            activityTag = data.getString(ACTIVITY_TAG_KEY);
            topicTags = data.getStringArrayList(TOPIC_TAG_KEY);
        }

        mainLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_main_layout);
        mainLayout.addOnLayoutChangeListener(this);

        editLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_edittext_layout);
        topicEditText = (EditText)findViewById(R.id.bbt_select_topic_edittext);
        editButton = (TextView)findViewById(R.id.bbt_select_topic_edit_btn);
        editButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Empty input is ignored; otherwise the field is cleared and loses focus before
                // the topic is stored.
                String topicContent = topicEditText.getText().toString();
                if(!TextUtils.isEmpty(topicContent)){
                    topicEditText.setText("");
                    topicEditText.clearFocus();
                    // For example, typing abc stores #abc# in the history and in the selected list
                    // alike.
                    SearchTopicHistory.saveSearchTopic(BBTTopicSelectActivity.this,"#"+topicContent+"#");
                    List<String> topicList = new ArrayList<String>();
                    // Starts from the current selection when historyView has one, so earlier
                    // choices survive; the new topic is appended without checking whether it is
                    // already there.
                    if(historyView.getData() != null){
                        topicList = historyView.getData();
                    }
                    topicList.add("#"+topicContent+"#");
                    // The history is read again after saving so the new entry appears among the
                    // topics shown.
                    List<String> topicHistoryList = SearchTopicHistory.getSearchTopics(BBTTopicSelectActivity.this);
                    historyView.setTopics(topicHistoryList, topicList, false);
                }
            }
        });

        cancelButton = (TextView)findViewById(R.id.bbt_select_topic_cancel_button);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        // For example, a 1920 px tall screen gives a keyHeight of 640.
        screenHeight = getResources().getDisplayMetrics().heightPixels; //获取屏幕高度
        keyHeight = screenHeight/3;

        scrollView = (ScrollView)findViewById(R.id.bbt_select_topic_scroll_view);
        scrollMainLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_scroll_main_layout);

        historyLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_history_layout);
        historyView = (BBTTopicHistoryView)findViewById(R.id.bbt_select_topic_history_view);

        joinLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_join_layout);
        activityView = (BBTActivityView)findViewById(R.id.bbt_select_topic_join_view);

        ourPostLayout = (LinearLayout)findViewById(R.id.bbt_select_topic_our_post_layout);
        ourPostView = (BBTTopicHistoryView)findViewById(R.id.bbt_select_topic_our_post_view);

        okButton = (TextView)findViewById(R.id.bbt_select_topic_ok_button);
        okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                submitSelection();
            }
        });

        clearHistoryButton = (LinearLayout)findViewById(R.id.bbt_search_topic_clear_btn);
        clearHistoryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                SearchTopicHistory.clearSearchTopics(BBTTopicSelectActivity.this);
                loadHistory();
            }
        });

        // The topic list arrives asynchronously over the network, while the history is read from
        // local storage right away.
        loadTopicList();
        loadHistory();
    }

    @Override
    public void onResume(){
        super.onResume();
        topicEditText.clearFocus();
    }

    private void loadTopicList(){
        // The request is sent with no body.
        JSONObject postData = null;
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getTopicListUrl(), postData, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleTopicList((BBTRespondData) response);
                    }

                    public void handleTopicList(BBTRespondData response){
                        // Only errno "0" with non-null data is parsed; any other answer, and a
                        // failed request, leave the activity and topic groups empty.
                        if(response.errno.equals("0")){
                            if(response.data == null) return;
                            GetTopicListData data = GsonHelper.fromJson(response.data, GetTopicListData.class);
                            if(data != null){
                                // The intent's activityTag and topicTags are passed along so those
                                // entries show as already chosen.
                                activityView.setOptions(data.activityTagList, activityTag);
                                ourPostView.setTopics(data.talkTagList, topicTags, false);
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
     * Rebuilds the history group from storage, with the intent's userTopicTags as the selection;
     * also called after the history is cleared.
     */
    private void loadHistory(){
        List<String> list = SearchTopicHistory.getSearchTopics(this);
        historyView.setTopics(list, userTopicTags,false);
    }

    /**
     * Groups with nothing chosen are left out of the result, so the caller finds a missing extra
     * rather than an empty list; RESULT_OK is sent even when nothing is chosen.
     */
    private void submitSelection(){
        ArrayList<String> userTopics = historyView.getData(); //用户自定义话题
        String activityTag = activityView.getData(); //活动Tag
        ArrayList<String> topics = ourPostView.getData(); //其他话题Tag

        Intent intent = new Intent();
        if(userTopics != null && userTopics.size() > 0){
            intent.putStringArrayListExtra(USER_TOPIC_TAG_KEY, userTopics);
        }
        if(!TextUtils.isEmpty(activityTag)){
            intent.putExtra(ACTIVITY_TAG_KEY, activityTag);
        }
        if(topics != null && topics.size() > 0){
            intent.putStringArrayListExtra(TOPIC_TAG_KEY, topics);
        }
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                               oldRight, int oldBottom) {
        Log.d("onLayoutChange", "Bottom = "+String.valueOf(bottom));
        Log.d("onLayoutChange", "oldBottom = "+String.valueOf(oldBottom));
        Log.d("onLayoutChange", "widthPixels = "+String.valueOf(getResources().getDisplayMetrics().widthPixels));
        Log.d("onLayoutChange", "keyHeight = "+String.valueOf(keyHeight));
        // Both bottoms must be nonzero, which skips the first layout pass. With keyHeight 640, a
        // bottom falling from 1800 to 1000 (800 px) hides the OK button and the same rise shows it
        // again; smaller changes leave it as it is.
        if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)){
            okButton.setVisibility(View.GONE);
        }else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)){
            okButton.setVisibility(View.VISIBLE);
        }
    }
}
