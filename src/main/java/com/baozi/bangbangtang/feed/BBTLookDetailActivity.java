/*
 * Shows one look with its sender, tagged points, comments and a list of related looks, and lets
 * the viewer like it, comment or reply, share it, or delete it when they posted it. onCreate only
 * wires the views; the look reaches the screen through the list's refresh callback, where
 * loadLookDetail fetches it into lookData, fills the header and builds the related rows. The like,
 * comment and delete handlers then change lookData.look in place and redraw the header with
 * headerView.setData, passing refreshNeeded. replyCommentId is shared state: onCommentClicked sets
 * it, sendComment reads it, and the keyboard-close listener and onAddCommentClicked clear it.
 */
package com.baozi.bangbangtang.feed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTButton;
import com.baozi.bangbangtang.common.BBTCoverActivity;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.view.BBTUserInfoView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetAddCommentData;
import com.baozi.bangbangtang.model.GetLook;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.Comment;
import com.baozi.bangbangtang.model.basic.FeedLike;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.LookPairAdapter;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTLookDetailActivity extends BaseActivity implements LookDetailView.LookDetailListener,
        XListView.XListViewListener {

    /**
     * Intent extra key for the look id; the related-look click handler uses it too, to open
     * another instance of this same screen.
     */
    public static final String EXTRA_LOOK_ID = "id";
    private String lookId;
    private XListView listView;
    private LookPairAdapter relatedAdapter;
    private LookDetailView headerView;
    /**
     * Null until the first successful load; the like, comment and delete handlers change its look
     * in place and then redraw the header from it.
     */
    private GetLook lookData;
    private BBTUserInfoView userInfoView;
    private EditText commentInput;
    /**
     * Null or empty means the next comment goes to the look itself rather than being a reply.
     */
    private String replyCommentId; // 回复的目标评论id
    private BBTButton sendButton;
    /**
     * Set from the loaded look's sender, so it is null before the first load and the user info
     * click passes a null extra then.
     */
    private String senderUserId; //发送人userid

    private ImageView deleteButton;

    private int screenHeight = 0; //屏幕高度
    /**
     * Height change in pixels above which a layout growth counts as the soft keyboard closing; set
     * to one third of the screen height.
     */
    private int keyboardThreshold;

    /**
     * Second argument to every headerView.setData call after the initial load, which passes false;
     * it becomes true once more comments are asked for and is never set back.
     */
    private boolean refreshNeeded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_detail);
        lookId = getIntent().getStringExtra(EXTRA_LOOK_ID);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
        // Example: a 1920 px screen gives a threshold of 640 px.
        keyboardThreshold = screenHeight / 3;

        LinearLayout layout = (LinearLayout) findViewById(R.id.bbt_look_detail_main_layout);
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Both non-zero checks skip layout passes where no earlier bounds exist. When the
                // bottom edge grows by more than the threshold, the keyboard is taken to have
                // closed, so a pending reply is dropped and the plain hint comes back. Example: a
                // bottom edge going from 1100 to 1800 on a 1920 px screen grows by 700, which is
                // more than 640, so the reply is dropped.
                if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardThreshold)) {
                    replyCommentId = null;
                    commentInput.setHint(getString(R.string.hint_send_comment));
                    commentInput.clearFocus();
                }
            }
        });


        ImageButton backButton = (ImageButton) findViewById(R.id.bbt_lookdetail_title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        ImageView share = (ImageView) findViewById(R.id.bbt_lookdetail_share_look);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a load has succeeded.
                if (lookData != null && lookData.look != null) {
                    final ShareData shareData = new ShareData();
                    // Hides the like layout so it stays out of the screenshot; it is shown again
                    // as soon as the capture is done.
                    headerView.setlikelooklayoutVisibility(View.INVISIBLE);
                    shareData.setShare_title(lookData.look.sender.nick);
                    shareData.setShare_text(lookData.look.sender.nick);
                    shareData.setShare_user_face(lookData.look.sender.faceUrl);
                    shareData.setWap_url(lookData.look.shareUrl);
                    shareData.setImage_url(lookData.look.picUrl);
                    shareData.w2hRatio = lookData.look.w2hRatio;
                    shareData.share_look_detail = lookData.look;
                    // The share screen reads the picture, the cached face bitmap and the user name
                    // from these static fields rather than from the intent, so they must be set
                    // before it starts.
                    BBTShareViewActivity.shareImage = ScreenshotUtil.captureViewToBitmap(headerView.getmPointLayout());
                    BBTShareViewActivity.cachedBitmap = userInfoView.getImageBitmap();
                    if (lookData.look.sender != null) {
                        BBTCoverActivity.userName = lookData.look.sender.nick;
                    }
                    headerView.setlikelooklayoutVisibility(View.VISIBLE);
                    // The share screen opens only after the blur finishes, inside its completion
                    // callback.
                    BlurBehind.getInstance().execute(BBTLookDetailActivity.this, new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(BBTLookDetailActivity.this, BBTShareViewActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", shareData);
                            intent.putExtras(bundle);
                            intent.putExtra("flag", 0);
                            BBTShareViewActivity.posterEnabled = true;
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                        }
                    });
                }
            }
        });

        userInfoView = (BBTUserInfoView) findViewById(R.id.bbt_lookdetail_view_userinfo);
        userInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBTLookDetailActivity.this, BBTOtherUserCenterActivity.class);
                intent.putExtra("userid", senderUserId);
                startActivity(intent);
            }
        });

        listView = (XListView) findViewById(R.id.bbt_lookdetail_look_list_view);
        // Pull-to-refresh is on and load-more is off, which is why onLoadMore is empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        headerView = new LookDetailView(this);
        // The adapter starts with no rows; they are built after a load. A related look opens a new
        // instance of this screen with request code 0, and onActivityResult reloads this one when
        // that screen returns RESULT_OK.
        relatedAdapter = new LookPairAdapter(this, null, new LookPairAdapter.LookClickListener() {
            @Override
            public void onLookClicked(String lookId) {
                Intent intent = new Intent(BBTLookDetailActivity.this, BBTLookDetailActivity.class);
                intent.putExtra(BBTLookDetailActivity.EXTRA_LOOK_ID, lookId);
                startActivityForResult(intent,0);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }
        });

        listView.setAdapter(relatedAdapter);

        headerView.setOnClickLookDetailListener(this);
        listView.addHeaderView(headerView);
        // Kept hidden until a load with a related list fills it.
        headerView.setVisibility(View.INVISIBLE);
        // loadLookDetail is called only from onRefresh, so this refresh is what brings the look
        // onto the screen.
        listView.autoRefresh();

        deleteButton = (ImageView) findViewById(R.id.bbt_lookdetail_delete_look);
        // Deleting needs a confirmation dialog; the cancel button does nothing.
        deleteButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BBTLookDetailActivity.this );
                builder.setTitle("警告").setMessage("确认删除此搭配");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLook(lookId);
                    }
                });
                builder.show();
            }
        });


        commentInput = (EditText) findViewById(R.id.bbt_lookdetail_edit_input);
        sendButton = (BBTButton) findViewById(R.id.bbt_lookdetail_edit_button_send);
        // Hides the keyboard first. Empty text sends nothing. The input is cleared as soon as the
        // request is made, not when it succeeds, so the text of a failed send is not kept.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(commentInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                String textStr = commentInput.getText().toString();
                if (!TextUtils.isEmpty(textStr)) {
                    sendComment(textStr);
                    commentInput.setText("");
                }
                commentInput.clearFocus();
            }
        });
    }

    /**
     * Posts the look id and asks for 10 comments. On errno "0" with data, it parses a GetLook,
     * shows the delete button only to the look's sender, then fills the header, user view and
     * related rows. Any exception while doing so is logged, and the refresh indicator is stopped
     * either way. A network error only stops the refresh.
     */
    public void loadLookDetail(String lookId) {
        JSONObject json = new JSONObject();
        try {
            json.put("lookId", lookId);
            json.put("commentNum", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getLookUrl(), json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final BBTRespondData respond = (BBTRespondData) response;
                if (respond.errno.equals("0") && respond.data != null) {
                    try {
                        lookData = GsonHelper.fromJson(respond.data, GetLook.class);
                        senderUserId = lookData.look.sender.userId;
                        String userId = SettingsStore.getInstance().getUserId();
                        // If no user id is stored, equals returns false and the button stays
                        // hidden.
                        if(senderUserId.equals(userId)){
                            deleteButton.setVisibility(View.VISIBLE);
                        }else{
                            deleteButton.setVisibility(View.GONE);
                        }

                        // The header and user view are filled only when the related list is
                        // present. A response without it leaves the header hidden, although the
                        // delete button has already been updated.
                        if (lookData.relatedLookList != null) {
                            userInfoView.setData(lookData.look.sender);
                            headerView.setData(lookData.look, false);
                            headerView.setVisibility(View.VISIBLE);
                            relatedAdapter.buildRows(lookData.relatedLookList);
                            relatedAdapter.notifyDataSetChanged();
                            // The related-looks section shows only when there is at least one
                            // related look.
                            if (lookData.relatedLookList.size() != 0) {
                                headerView.showAboutLayout();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("volley", "exception = " + e.toString());
                    }
                }

                // Also runs for a non-zero errno, so the spinner always stops on a server reply.
                finishListLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.stopRefresh();
            }
        });
    }

    /**
     * On errno "0" it closes this screen and posts a refreshFeed event so the feed can reload. Any
     * other reply, or an error, leaves the screen open and says nothing to the user.
     */
    public void deleteLook(String lookId){
        JSONObject json = new JSONObject();
        try {
            json.put("lookId", lookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteLookUrl(), json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final BBTRespondData respond = (BBTRespondData) response;
                if (respond.errno.equals("0") ) {
                    BBTLookDetailActivity.this.finish();
                    BBTEvent event = new BBTEvent();
                    event.setEventType(BBTEvent.EventType.refreshFeed);
                    EventBus.getDefault().post(event);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
    @Override
    public void onRefresh() {
        // Each pull reloads the look and also posts a getMsgNum event.
        loadLookDetail(lookId);
        BBTEvent event = new BBTEvent();
        event.setEventType(BBTEvent.EventType.getMsgNum);
        EventBus.getDefault().post(event);
    }


    @Override
    public void onLoadMore() {

    }

    /**
     * Stops both list indicators, though only the refresh one is ever started here.
     */
    private void finishListLoading() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Called by onLikeChanged after it has already raised the local count and set the relation.
     * The header is redrawn once before the request. When the reply has data, the server's
     * likedNum replaces the local count whatever the errno. On an error the local change stays as
     * it is.
     */
    public void likeLook(String likeId) {
        JSONObject json = new JSONObject();
        try {
            json.put("likeType", "look");
            json.put("likeId", likeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        headerView.setData(lookData.look, refreshNeeded);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getLikeUrl(), json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final BBTRespondData respond = (BBTRespondData) response;
                if (respond.data != null) {
                    FeedLike like = GsonHelper.fromJson(respond.data, FeedLike.class);
                    lookData.look.likedNum = like.likedNum;
                    headerView.setData(lookData.look, refreshNeeded);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Same as likeLook but for the unlike endpoint: the local count was already lowered by
     * onLikeChanged, and the server's likedNum replaces it when the reply has data.
     */
    public void unlikeLook(String likeId) {
        JSONObject json = new JSONObject();
        try {
            json.put("likeType", "look");
            json.put("likeId", likeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        headerView.setData(lookData.look, refreshNeeded);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnlikeUrl(), json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final BBTRespondData respond = (BBTRespondData) response;
                if (respond.data != null) {
                    FeedLike like = GsonHelper.fromJson(respond.data, FeedLike.class);
                    lookData.look.likedNum = like.likedNum;
                    headerView.setData(lookData.look, refreshNeeded);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    public void sendComment(String text) {

        final String comment = text;
        if(comment != null && comment.length() > 0){
            // Newlines are removed both for the keyword checks below and for the text that is
            // sent.
            String commentStr = comment.replace("\n","");
            // This fixed keyword is not posted; it flips the debug flag and shows a toast with the
            // new state.
            if(commentStr.equals("wbczkswh")){
                DeviceInfo.toggleDebug();
                if(DeviceInfo.isDebugEnabled()){
                    Toast.makeText(AppContext.getInstance(), "切换环境为线下", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(AppContext.getInstance(), "切换环境为线上", Toast.LENGTH_SHORT).show();
                }
            }else if(commentStr.equals("wbczkslh") && DeviceInfo.isDebuggable()){
                final View dialogView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.view_coupon_exchange, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("请输入IP地址");
                builder.setView(dialogView);
                builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText editText = (EditText) dialogView.findViewById(R.id.bbt_coupon_excahge_edittext);
                        String value = editText.getText().toString();
                        if (value.length() > 0) {
                            ApiUrls.setBaseUrl(value);
                            if(!DeviceInfo.isDebugEnabled())
                                DeviceInfo.toggleDebug();
                            Toast.makeText(AppContext.getInstance(), "切换环境为六环", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }else {
                // topicId is left out when no look is loaded, and replyId is added only when
                // replying to a comment.
                HashMap<String, Object> params = new HashMap<String, Object>(4);

                if (lookData != null && lookData.look != null && lookData.look.lookId != null) {
                    params.put("topicId", lookData.look.lookId);
                }
                if (!TextUtils.isEmpty(replyCommentId)) {
                    params.put("replyId", replyCommentId);
                }
                params.put("content", commentStr);
                JSONObject commentJson = new JSONObject(params);
                HttpRequestManager.getInstance().postRequest(ApiUrls.getAddLookCommentUrl(), commentJson, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                final BBTRespondData respond = (BBTRespondData) response;
                                if (respond.errno.equals("0") && respond.data != null) {
                                    GetAddCommentData data = GsonHelper.fromJson(respond.data, GetAddCommentData.class);
                                    if (data != null && data.comment != null) {
                                        // The new comment goes to the front of the local list and
                                        // the header is redrawn, with no reload from the server. A
                                        // toast with the score message and points is shown only
                                        // when the message is non-empty.
                                        lookData.look.commentList.add(0, data.comment);
                                        headerView.setData(lookData.look, refreshNeeded);
                                        if(!TextUtils.isEmpty(data.addScoreMsg) && data.addScoreMsg.length() > 0)
                                            Toast.makeText(BBTLookDetailActivity.this, data.addScoreMsg + ",积分+" + data.addScore, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        }
                );
            }
        }
    }

    /**
     * On errno "0" with data, it removes the comment from the local list by object and redraws the
     * header, with no reload. Failures are silent and leave the comment shown.
     */
    public void deleteComment(final Comment comment) {
        JSONObject json = new JSONObject();
        try {
            json.put("commentId", comment.commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteLookCommentUrl(), json, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                final BBTRespondData respond = (BBTRespondData) response;
                if (respond.errno.equals("0") && respond.data != null) {
                    lookData.look.commentList.remove(comment);
                    headerView.setData(lookData.look, refreshNeeded);
                    Toast.makeText(BBTLookDetailActivity.this, BBTLookDetailActivity.this.getString(R.string.text_delete_comment_toast), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    @Override
    public void onCommentClicked(final Comment comment) {
        // If no user is logged in, the id is empty, so every comment goes to the reply branch.
        if (comment != null) {
            final String uuid = SettingsStore.getInstance().getUserId();
            if (!TextUtils.isEmpty(uuid) && comment.user.userId.equals(uuid)) {
                // 自己的评论，显示删除
                new AlertDialog.Builder(this)
                        .setTitle(this.getString(R.string.text_dialog_title))
                        .setMessage(this.getString(R.string.text_delete_comment_message))
                        .setNegativeButton(this.getString(R.string.text_dialog_warning_btn),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteComment(comment);
                                    }
                                })
                        .setPositiveButton(this.getString(R.string.bbt_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .show();
            } else {
                // Someone else's comment: the hint names who is being replied to, the keyboard is
                // opened, and the comment id is stored, so the next send goes out as a reply.
                commentInput.setHint("回复" + comment.user.nick + ":");
                commentInput.requestFocus();

                InputMethodManager imm = (InputMethodManager) commentInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                replyCommentId = comment.commentId;
            }
        }
    }

    @Override
    public void onLikeChanged() {
        //更新lookData.look.likedRelation
        //unlike
        if (lookData.look.likedRelation == 1) {
            lookData.look.likedNum--;
            lookData.look.likedRelation = 0;
            headerView.setData(lookData.look, refreshNeeded);
            unlikeLook(lookId);
        }
        //like
        else {
            lookData.look.likedNum++;
            lookData.look.likedRelation = 1;
            headerView.setData(lookData.look, refreshNeeded);
            likeLook(lookId);
        }
    }

    @Override
    public void onTagClicked(TextStruct textStruct) {
        if (textStruct != null) {
            VcRouter.routeUrl(textStruct.uri, this);
        }
    }

    @Override
    public void onPointClicked(MsgPoint msgPoint) {
        if (msgPoint != null) {
            // msgType 2 routes to the useritemvc target and any other type to sellitemvc, both
            // keyed by the point's item id.
            if (msgPoint.msgType == 2) {
                VcRouter.routeUrl("openvc://?vc=useritemvc&itemid=" + msgPoint.itemId, this);
            } else {
                VcRouter.routeUrl("openvc://?vc=sellitemvc&itemid=" + msgPoint.itemId, this);
            }
        }
    }

    @Override
    public void onAddCommentClicked() {
        commentInput.setHint("评论");
        commentInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // Clearing the reply target makes the next send a comment on the look itself.
        replyCommentId = null;
    }

    @Override
    public void onMoreCommentsClicked() {
        // Only sets the flag that is passed to later header redraws.
        refreshNeeded = true;

    }

    @Override
    public void onUserClicked(String userId) {
        Intent intent = new Intent(BBTLookDetailActivity.this, BBTOtherUserCenterActivity.class);
        intent.putExtra("userid", userId);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the related-look launch uses startActivityForResult here, so this reloads after
        // that screen returns RESULT_OK.
        if(resultCode == RESULT_OK){
            listView.autoRefresh();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Plays the same exit animation as the back button in the title bar.
        overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }
}
