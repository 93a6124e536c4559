/*
 * Shows a message center with three tabs (notices, user messages and follows), each with its own
 * pull-to-refresh XListView, adapter and MessageListData. onCreate restores the last stored
 * message ids from SettingsStore, badges the stored notice count, hands every view a listener
 * object built with this activity, and then clicks the notice tab. Refresh methods ask the server
 * from boundary 0, and load-more methods ask from the msgId of the last held message. The
 * listeners come back through the static call* methods to fill adapters and stop the list
 * spinners. requestMessageBoundaries asks for unread counts per message kind, and updateBadges
 * turns the count fields into badges on the tabs that are not selected. The activity stays on the
 * default EventBus from onCreate to onDestroy, so login and logout reselect the notice tab.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.NoticeMsgAdapter;
import com.baozi.bangbangtang.adapter.MessageListAdapter;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShowView;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.MessageListData;
import com.baozi.bangbangtang.model.basic.MsgItem;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTMessageActivity extends BaseActivity {

    // Adapters
    private NoticeMsgAdapter noticeAdapter;
    private FollowMessageAdapter followAdapter;
    private MessageListAdapter userMsgAdapter;

    // Actionbar
    private ImageView backButton;

    // Buttons
    RelativeLayout noticeTab;
    RelativeLayout userMsgTab;
    RelativeLayout followTab;
    TextView noticeTabSelect;
    TextView userMsgTabSelect;
    TextView followTabSelect;

    RelativeLayout noticeBadgeLayout;
    RelativeLayout userMsgBadgeLayout;
    RelativeLayout followBadgeLayout;

    private TextView noticeBadgeText;
    private TextView userMsgBadgeText;
    private TextView followBadgeText;

    // Lists
    XListView userMsgListView;
    XListView noticeMsgListView;
    XListView followMsgListView;

    // Empty view
    RelativeLayout emptyLayout;
    TextView emptyText;
    BBTShowView emptyView;

    // Data
    MessageListData userMsgData;
    /**
     * Package-visible; the load-more methods page from the last entry of each msgList, and this
     * class itself never assigns these fields.
     */
    MessageListData noticeMsgData;
    MessageListData followMsgData;

    // Boundary ids and msg counts
    String lastLikeBoundaryId;
    /**
     * Restored from SettingsStore in onCreate, with "0" when nothing was stored; in this class
     * they are only assigned, never read.
     */
    String lastCommentBoundaryId;
    String lastNoticeBoundaryId;
    String lastFollowBoundaryId;
    /**
     * Unread counts drawn by updateBadges; this class only reads them, so they stay 0 unless set
     * from elsewhere in the package.
     */
    int likeCount;
    int commentCount;
    int noticeCount;
    int followCount;

    // Static entry points for the listener classes of this package
    static void callFinishListLoading(BBTMessageActivity activity, XListView listView) {
        // finishListLoading and the update methods are private, so these package-level statics let
        // other classes in the package reach them; each one forwards to the given activity.
        activity.finishListLoading(listView);
    }

    static void callUpdateFollowList(BBTMessageActivity activity, List msgList) {
        // The raw List is passed to a List<MsgItem> parameter unchecked, so the element type is
        // not verified here.
        activity.updateFollowList(msgList);
    }

    static void callUpdateUserMsgList(BBTMessageActivity activity, List msgList) {
        activity.updateUserMsgList(msgList);
    }

    static void callUpdateNoticeList(BBTMessageActivity activity, List msgList) {
        activity.updateNoticeList(msgList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_list);

        // Registered before any view exists; onDestroy removes it, and without that the bus would
        // keep delivering login and logout events to a destroyed activity.
        EventBus.getDefault().register(this);

        backButton = (ImageView) findViewById(R.id.bbt_message_actionbar_back);
        backButton.setOnClickListener(new MessageBackListener(this));

        emptyText = (TextView) findViewById(R.id.bbt_nothing_text);
        emptyLayout = (RelativeLayout) findViewById(R.id.bbt_nothing_layout);

        // Boundaries
        if (SettingsStore.getInstance().getLastLikeMsgId() != null) {
            // A null stored id becomes "0", the same value requestMessageBoundaries substitutes
            // for a null cursor.
            lastLikeBoundaryId = SettingsStore.getInstance().getLastLikeMsgId();
        }
        else {
            lastLikeBoundaryId = "0";
        }

        if (SettingsStore.getInstance().getLastCommentMsgId() != null) {
            lastCommentBoundaryId = SettingsStore.getInstance().getLastCommentMsgId();
        } else {
            lastCommentBoundaryId = "0";
        }

        if (SettingsStore.getInstance().getLastNoticeMsgId() != null) {
            lastNoticeBoundaryId = SettingsStore.getInstance().getLastNoticeMsgId();
        } else {
            lastNoticeBoundaryId = "0";
        }

        if (SettingsStore.getInstance().getFollowMsgId() != null) {
            lastFollowBoundaryId = SettingsStore.getInstance().getFollowMsgId();
        } else {
            lastFollowBoundaryId = "0";
        }

        // 系统通知 (Notice Messages)
        noticeTab = (RelativeLayout) findViewById(R.id.bbt_msg_noticebtn);
        noticeBadgeLayout = (RelativeLayout) findViewById(R.id.bbt_noticebtn_qipao_layout);
        noticeBadgeText = (TextView) findViewById(R.id.bbt_noticebtn_qipao);
        noticeBadgeText.getPaint().setFakeBoldText(true);

        // Set notice pill count
        int count = SettingsStore.getInstance().getNoticeNum();
        // Worked values: a stored 150 shows "99+", 7 shows "7", and 0 hides the badge but keeps
        // its space, since INVISIBLE is used, not GONE.
        if (count != 0) {
            if (count > 99) {
                noticeBadgeText.setText("99+");
            } else if (count > 0 && count <= 99) {
                noticeBadgeText.setText(String.valueOf(count));
            }
            noticeBadgeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeBadgeLayout.setVisibility(View.INVISIBLE);
        }

        emptyView = (BBTShowView) findViewById(R.id.bbt_message_show);
        emptyView.setImageViewImage(R.drawable.ic_megempty);
        emptyView.setButtonText(getString(R.string.text_message_nothing_button));
        emptyView.setButtonListener(new EmptyButtonListener(this));

        // 用户消息 (User Messages)
        userMsgTab = (RelativeLayout) findViewById(R.id.bbt_msg_usermsgbtn);
        userMsgBadgeLayout = (RelativeLayout) findViewById(R.id.bbt_usermsgbtn_qipao_layout);
        userMsgBadgeText = (TextView) findViewById(R.id.bbt_usermsgbtn_qipao);
        userMsgBadgeText.getPaint().setFakeBoldText(true);

        // 关注 (Follow Messages)
        followTab = (RelativeLayout) findViewById(R.id.bbt_msg_followbtn);
        followBadgeLayout = (RelativeLayout) findViewById(R.id.bbt_followbtn_qipao_layout);
        followBadgeText = (TextView) findViewById(R.id.bbt_followbtn_qipao);
        followBadgeText.getPaint().setFakeBoldText(true);

        // Lists
        userMsgListView = (XListView) findViewById(R.id.bbt_userMsg_listView);
        userMsgListView.setOnItemClickListener(new UserMsgItemClickListener(this));
        noticeMsgListView = (XListView) findViewById(R.id.bbt_noticeMsg_listView);
        noticeMsgListView.setOnItemClickListener(new NoticeMsgItemClickListener(this));
        followMsgListView = (XListView) findViewById(R.id.bbt_followMsg_listView);
        followMsgListView.setOnItemClickListener(new FollowMsgItemClickListener(this));

        // 选中项下面的横条
        noticeTabSelect = (TextView) findViewById(R.id.bbt_msg_noticebtn_select);
        userMsgTabSelect = (TextView) findViewById(R.id.bbt_msg_usermsgbtn_select);
        followTabSelect = (TextView) findViewById(R.id.bbt_msg_followbtn_select);

        // OnClick
        noticeTab.setOnClickListener(new NoticeTabClickListener(this));
        userMsgTab.setOnClickListener(new UserMsgTabClickListener(this));
        followTab.setOnClickListener(new FollowTabClickListener(this));

        // 启动上拉刷新
        userMsgListView.setPullRefreshEnable(true);
        // All three lists get header refresh, footer load-more and auto load switched on; their
        // callbacks go to the XListViewListener objects set below.
        userMsgListView.setPullLoadEnable(true);
        userMsgListView.setAutoLoadEnable(true);
        noticeMsgListView.setPullRefreshEnable(true);
        noticeMsgListView.setPullLoadEnable(true);
        noticeMsgListView.setAutoLoadEnable(true);
        followMsgListView.setPullLoadEnable(true);
        followMsgListView.setPullRefreshEnable(true);
        followMsgListView.setAutoLoadEnable(true);

        // 下拉刷新
        userMsgListView.setXListViewListener(new UserMsgRefreshListener(this));
        noticeMsgListView.setXListViewListener(new NoticeRefreshListener(this));
        followMsgListView.setXListViewListener(new FollowRefreshListener(this));

        // Set Adapters
        userMsgAdapter = new MessageListAdapter(this, null);
        // Adapters start with null data and get lists only through the update methods.
        userMsgListView.setAdapter(userMsgAdapter);
        noticeAdapter = new NoticeMsgAdapter(this, null);
        noticeMsgListView.setAdapter(noticeAdapter);
        followAdapter = new FollowMessageAdapter(this, null);
        followMsgListView.setAdapter(followAdapter);

        // Runs the notice tab's click listener as if tapped, only after every view, listener and
        // adapter is in place, so whatever it starts finds them ready.
        noticeTab.callOnClick();
    }

    /**
     * Pages from the msgId of the last held follow message with num 20; for example, held ids 90,
     * 85, 80 send boundaryId 80.
     */
    final void loadMoreFollow() {
        // 检查网络
        checkNetwork(followMsgListView);
        JSONObject jsonObject = new JSONObject();
        try {
            // 不包括已经获得的消息
            if (followMsgData != null && followMsgData.msgList != null && !followMsgData.msgList.isEmpty()) {
                List<MsgItem> currentList = followMsgData.msgList;
                jsonObject = jsonObject.put("boundaryId", currentList.get(currentList.size() - 1).msgId);
                jsonObject = jsonObject.put("num", 20);
            } else {
                // No message is held to page from: nothing is asked and the footer stops.
                finishListLoading(followMsgListView);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().request(ApiUrls.getFollowMsgListUrl(), jsonObject, new FollowMoreSuccessListener(this), new FollowMoreErrorListener(this));
    }

    /**
     * Asks for 10 messages where the other first-page requests ask for 20; boundaryId "0" matches
     * the default used when no stored id exists.
     */
    final void refreshFollow() {
        // 检查网络
        checkNetwork(followMsgListView);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("boundaryId", "0");
            jsonObject.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().request(ApiUrls.getFollowMsgListUrl(), jsonObject, new FollowFirstPageSuccessListener(this), new FollowFirstPageErrorListener(this));
    }

    final void refreshUserMsg() {
        // 检查网络
        checkNetwork(userMsgListView);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = jsonObject.put("boundaryId", "0");
            jsonObject = jsonObject.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().request(ApiUrls.getUserMsgListUrl(), jsonObject, new UserMsgRefreshSuccessListener(this), new UserMsgRefreshErrorListener(this));
    }

    final void loadMoreUserMsg() {
        // 检查网络
        checkNetwork(userMsgListView);
        JSONObject jsonObject = new JSONObject();
        try {
            // 不包括已经获得的消息
            if (userMsgData != null && userMsgData.msgList != null && !userMsgData.msgList.isEmpty()) {
                List<MsgItem> currentList = userMsgData.msgList;
                jsonObject = jsonObject.put("boundaryId", currentList.get(currentList.size() - 1).msgId);
                jsonObject = jsonObject.put("num", 20);
            } else {
                // No message is held to page from: nothing is asked and the footer stops.
                finishListLoading(userMsgListView);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().request(ApiUrls.getUserMsgListUrl(), jsonObject, new UserMsgMoreSuccessListener(this), new UserMsgMoreErrorListener(this));
    }

    /**
     * Hands msgList to the adapter, then notifyDataSetChanged makes the XListView redraw; without
     * the notify call the list would keep showing its old rows.
     */
    private void updateUserMsgList(List<MsgItem> msgList) {
        userMsgAdapter.setMessages(msgList);
        userMsgAdapter.notifyDataSetChanged();
    }

    private void updateFollowList(List<MsgItem> msgList) {
        // The follow adapter takes its data through setItems, not setMessages.
        followAdapter.setItems(msgList);
        followAdapter.notifyDataSetChanged();
    }

    final void refreshNotice() {
        // 检查网络
        checkNetwork(noticeMsgListView);

        JSONObject jsonObject = new JSONObject();
        try {
            // boundaryId goes out here as the JSON number 0, while refreshUserMsg and
            // refreshFollow send the string "0".
            jsonObject = jsonObject.put("boundaryId", 0);
            jsonObject = jsonObject.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().request(ApiUrls.getNoticeMsgListUrl(), jsonObject, new NoticeFirstPageSuccessListener(this), new NoticeFirstPageErrorListener(this));
    }

    /**
     * Same paging rule as loadMoreFollow, applied to noticeMsgData and the notice list URL.
     */
    final void loadMoreNotice() {
        // 检查网络
        checkNetwork(noticeMsgListView);
        JSONObject jsonObject = new JSONObject();
        try {
            // 不包括已经获得的消息
            if (noticeMsgData != null && noticeMsgData.msgList != null && !noticeMsgData.msgList.isEmpty()) {
                List<MsgItem> currentList = noticeMsgData.msgList;
                jsonObject = jsonObject.put("boundaryId", currentList.get(currentList.size() - 1).msgId);
                jsonObject = jsonObject.put("num", 20);
            } else {
                // No message is held to page from: nothing is asked and the footer stops.
                finishListLoading(noticeMsgListView);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().request(ApiUrls.getNoticeMsgListUrl(), jsonObject, new NoticeMoreSuccessListener(this), new NoticeMoreErrorListener(this));
    }

    private void updateNoticeList(List<MsgItem> msgList) {
        noticeAdapter.setMessages(msgList);
        noticeAdapter.notifyDataSetChanged();
    }

    // 加载完成后更新界面
    private void finishListLoading(XListView listView) {
        // Both are stopped because this one helper ends a refresh and a load-more alike.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * Arguments in order are the like, comment, notice and follow cursors, and each null becomes
     * "0". The mall-home cursor is always "0". The order and coupon cursors come from
     * SettingsStore.
     */
    final void requestMessageBoundaries(String boundary1, String boundary2, String boundary3, String boundary4) {
        // Example: ("5", null, "12", null) with no stored order or coupon ids sends
        // likeMsgBoundaryId "5", commentMsgBoundaryId "0", noticeMsgBoundaryId "12",
        // followMsgBoundaryId "0", and "0" for the mall-home, order and coupon keys.
        JSONObject jsonObject = new JSONObject();
        try {
            if (boundary1 == null) {
                jsonObject.put("likeMsgBoundaryId", "0");
            }
            else {
                jsonObject.put("likeMsgBoundaryId", boundary1);
            }
            if (boundary2 == null) {
                jsonObject.put("commentMsgBoundaryId", "0");
            }
            else {
                jsonObject.put("commentMsgBoundaryId", boundary2);
            }
            if (boundary3 == null) {
                jsonObject.put("noticeMsgBoundaryId", "0");
            }
            else {
                jsonObject.put("noticeMsgBoundaryId", boundary3);
            }
            if (boundary4 == null) {
                jsonObject.put("followMsgBoundaryId", "0");
            }
            else {
                jsonObject.put("followMsgBoundaryId", boundary4);
            }

            jsonObject.put("mallHomeMsgBoundaryId", "0");

            // Order and coupon ids are read from SettingsStore on each call, so the latest stored
            // value is sent.
            if (SettingsStore.getInstance().getOrderMsgId() != null) {
                jsonObject.put("orderMsgBoundaryId", SettingsStore.getInstance().getOrderMsgId());
            }
            else {
                jsonObject.put("orderMsgBoundaryId", "0");
            }

            if (SettingsStore.getInstance().getCouponMsgId() != null) {
                jsonObject.put("couponMsgBoundaryId", SettingsStore.getInstance().getCouponMsgId());
            }
            else {
                jsonObject.put("couponMsgBoundaryId", "0");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply goes to BoundaryCountSuccessListener; this method itself changes no count
        // field.
        HttpRequestManager.getInstance().request(ApiUrls.getMsgNumUrl(), jsonObject, new BoundaryCountSuccessListener(this), new BoundaryCountErrorListener(this));
    }

    /**
     * The selected tab's badge is always hidden, and each other badge is shown only when its count
     * is above 0; if no tab is selected, nothing changes.
     */
    final void updateBadges() {
        // 系统通知 (Notice Pill)
        if (noticeTab.isSelected()) {
            // Hidden without looking at noticeCount, because the notice tab is the one on screen.
            noticeBadgeLayout.setVisibility(View.INVISIBLE);
            // 用户消息 (User Msg Pill)
            if (likeCount + commentCount > 0) {
                // Shows likes plus comments, so 3 and 4 give "7"; unlike onCreate there is no
                // "99+" cap, so 150 prints "150".
                userMsgBadgeLayout.setVisibility(View.VISIBLE);
                userMsgBadgeText.setText(String.valueOf(likeCount + commentCount));
            } else {
                userMsgBadgeLayout.setVisibility(View.INVISIBLE);
            }

            // 关注 (Follow User Msg Pill)
            if (followCount > 0) {
                followBadgeLayout.setVisibility(View.VISIBLE);
                followBadgeText.setText(String.valueOf(followCount));
            } else {
                followBadgeLayout.setVisibility(View.INVISIBLE);
            }
        }
        else if (userMsgTab.isSelected()) {
            // 用户消息 (User Msg Pill)
            userMsgBadgeLayout.setVisibility(View.INVISIBLE);

            // 系统通知 (Notice Pill)
            if (noticeCount > 0) {
                noticeBadgeLayout.setVisibility(View.VISIBLE);
                noticeBadgeText.setText(String.valueOf(noticeCount));
            } else {
                noticeBadgeLayout.setVisibility(View.INVISIBLE);
            }

            // 关注 (Follow User Msg Pill)
            if (followCount > 0) {
                followBadgeLayout.setVisibility(View.VISIBLE);
                followBadgeText.setText(String.valueOf(followCount));
            } else {
                followBadgeLayout.setVisibility(View.INVISIBLE);
            }
        }
        else if (followTab.isSelected()) {
            // 关注 (Follow User Msg Pill)
            followBadgeLayout.setVisibility(View.INVISIBLE);

            // 用户消息 (User Msg Pill)
            if (likeCount + commentCount > 0) {
                userMsgBadgeLayout.setVisibility(View.VISIBLE);
                userMsgBadgeText.setText(String.valueOf(likeCount + commentCount));
            } else {
                userMsgBadgeLayout.setVisibility(View.INVISIBLE);
            }

            // 系统通知 (Notice Pill)
            if (noticeCount > 0) {
                noticeBadgeLayout.setVisibility(View.VISIBLE);
                noticeBadgeText.setText(String.valueOf(noticeCount));
            } else {
                noticeBadgeLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 监听用户登录登出事件
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        // Login and logout lead to the same step, and any other event type is ignored.
        if (event.getEventType() == BBTEvent.EventType.login) {
            // 登陆后自动选择系统消息
            noticeTab.callOnClick();
        } else if (event.getEventType() == BBTEvent.EventType.logout) {
            // 登出后自动选择系统消息
            noticeTab.callOnClick();
        }
    }

    // 检查网络 没有网络的时候弹个Toast并结束加载
    public void checkNetwork(XListView listView) {
        // Returns nothing, so each caller goes on to build and send its request after this check,
        // whatever it finds.
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // No active network (null) and an active but unavailable one are both treated as offline.
        boolean noNetwork = (netInfo != null) ? !netInfo.isAvailable() : true;
        if (noNetwork) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.view_toast, null);
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, BBTUtil.dpToPx(50.0F));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
            // Stops this list's header and footer together so no spinner keeps running while
            // offline.
            finishListLoading(listView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
