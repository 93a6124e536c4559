/*
 * Turns JSON strings from the embedded page into native actions on one feed item. onLoadFinished
 * parses the item by feed type into the shared fields feedItemId, sender, feedType and shareData.
 * The header, the author link, the menu dialog, follow and unfollow, deletion and the update
 * events all read those fields later, so before that call the menu icon has no listener and events
 * carry a null id. The comment bar is opened by showInputBar, enabled by the text watcher, sent
 * back to the page through the inputbarcallback JS handler, and hidden by onLayoutChange once the
 * keyboard closes. A successful delete posts an EventBus event with the item id and finishes the
 * activity.
 */
package com.baozi.bangbangtang.newhomepage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTZoomImageActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CourseDetail;
import com.baozi.bangbangtang.model.GetDeleteFlagData;
import com.baozi.bangbangtang.model.GetFeedDetailData;
import com.baozi.bangbangtang.model.GetLongPicListData;
import com.baozi.bangbangtang.model.GetMediaListData;
import com.baozi.bangbangtang.model.GetUpdateFeedItem;
import com.baozi.bangbangtang.model.MultiLookDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.VideoLookDetail;
import com.baozi.bangbangtang.model.basic.MediaItem;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.BBTWebViewActivity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail page for one feed item shown in a web view. The page drives it through callbacks:
 * onLoadFinished supplies the item and its author, showInputBar opens the native comment bar, and
 * the other on* methods open image viewers or report item changes.
 */
public class BBTFeedDetailActivity extends BBTWebViewActivity implements  View.OnLayoutChangeListener{

    private String url2;
    private int screenHeight = 0;//屏幕高度
    /**
     * Read only by onLayoutChange: a move of the comment bar's bottom edge larger than this counts
     * as the keyboard opening or closing.
     */
    private int keyboardThreshold = 0;//阈值，设置软件键盘的高度

    private RelativeLayout inputLayout;
    private EditText inputEdit;
    private Button sendButton;
    /**
     * Mirrors whether inputText is non-empty; the text watcher sets it and the send button checks
     * it, so an empty bar never reaches the page.
     */
    private boolean canSend;
    /**
     * Latest full text of inputEdit, copied on every change; this is the string the send button
     * hands to the page.
     */
    private String inputText;

    /**
     * Built anew in onLoadFinished for each of the four known feed types and handed to
     * shareDialog; after a load with an unknown type it keeps its earlier value.
     */
    private ShareData shareData;

    /**
     * Created in onCreate but empty until onLoadFinished calls setMenuData and sets its listener;
     * right button 2 shows it.
     */
    private NewHomeMenuDialog shareDialog;


    /**
     * Starts this screen with the page address under the extra key url and plays the slide-in
     * animation on the calling activity.
     */
    public static void launch(Activity activity,String url) {
        Intent intent = new Intent(activity, BBTFeedDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_new,R.anim.activity_new_exit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
        // Example: a 1920-pixel display gives 640, so the bar's bottom must move by more than 640
        // pixels to count as the keyboard.
        keyboardThreshold = screenHeight / 3;//阈值设置为屏幕高度的1/3

        shareDialog = new NewHomeMenuDialog(this);

        // Left button hidden, right button showing the cart icon and right button 2 the menu icon.
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
        actionBar.setLeftBtnVisible(View.GONE);
        actionBar.setRightButton2Image(R.drawable.icon_user_menu);
        actionBar.setRightButtonVisible(View.VISIBLE);
        actionBar.setRightButtonImage(R.drawable.carticon_header);
        actionBar.setRightButton2Visible(View.VISIBLE);
        // Right button opens the cart. Right button 2 gets its menu listener only in onLoadFinished,
        // once the menu data exists.
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BBTFeedDetailActivity.this, BBTCartActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new,R.anim.activity_new_exit);
            }
        });

         // The header shows the item's author. It is refilled by setData in onLoadFinished and after
         // each successful follow or unfollow.
         headerView = new FeedDetailHeaderView(this);

        // The header fills the top custom slot; onPageTitleChanged keeps the text title empty
        // beside it.
        actionBar.setTopCustomView(headerView);

        // These lookups need the content view that super.onCreate sets up, so they must stay after
        // that call.
        inputLayout = (RelativeLayout) findViewById(R.id.bbt_web_edit_layout);
        inputEdit = (EditText) findViewById(R.id.bbt_web_edit_input);
        sendButton = (Button) findViewById(R.id.bbt_web_edit_button_send);
        sendButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // canSend is false while the field is empty, so taps on an empty bar do nothing.
                if (canSend) {
                    // Hands the typed text to the page's inputbarcallback handler; the page's
                    // reply is ignored.
                    webLayout.callJsHandler("inputbarcallback", inputText, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                        @Override
                        public void onCallBack(String result) {

                        }
                    });

                    // Hiding the keyboard grows the layout, and onLayoutChange then hides the bar
                    // when that growth exceeds keyboardThreshold.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //强制隐藏键盘
                    // Clearing the field runs onTextChanged with empty text, which sets canSend to
                    // false and greys out the button, so the next send needs new text.
                    inputEdit.setText("");
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                inputText = charSequence.toString();

                // Any text of one character or more, spaces included, enables sending. Example:
                // typing a into an empty field turns the button on; deleting it takes the else
                // branch and turns it off.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() > 0) {
                    canSend = true;
                    sendButton.setEnabled(true);
                    sendButton.setTextColor(getResources().getColor(R.color.bbt_color_font_333333));
                    sendButton.setBackground(getResources().getDrawable(R.drawable.bbt_comment_button_send_bg));
                } else {
                    canSend = false;
                    sendButton.setEnabled(false);
                    sendButton.setTextColor(getResources().getColor(R.color.bbt_color_font_999999));
                    sendButton.setBackground(getResources().getDrawable(R.drawable.bbt_comment_button_unsend_bg));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // Registered on the bar in onResume; this activity is the listener, so onLayoutChange
        // below receives the bar's size changes.
        inputLayout.addOnLayoutChangeListener(this);
        webLayout.setIsRefresh(false);
    }


    @Override
    public void onPageTitleChanged(String title) {
        // The page's title is not shown; the top title is set to null so only the author header
        // fills the bar.
        actionBar.setTopTitle(null);
    }

    @Override
    public void showInputBar(String data) {

        // The bar is shown and the field focused before the keyboard is requested; the data string
        // from the page is not read.
        inputLayout.setVisibility(View.VISIBLE);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.setHint(null);
        inputEdit.requestFocus();

        // The keyboard is asked for 100 ms later on a new Handler rather than at once, after the
        // bar has been made visible and focused.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        },100);
    }

    /**
     * Detects the keyboard from the bar's bottom edge: a drop larger than keyboardThreshold means
     * it opened, a rise larger than it means it closed. Zero bottoms, as on a first layout, match
     * neither branch.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Opening needs no action here, since showInputBar has already shown the bar. Example with
        // threshold 640: a bottom moving from 1100 to 1800 rises by 700 and takes the closing
        // branch; a rise of 600 takes neither.
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {// 键盘弹出来了
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyboardThreshold) {// 键盘收起了

            //inputLayout消失
            inputLayout.setVisibility(View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputLayout.getWindowToken(), 0);
        }


    }

    /**
     * Posts a follow request for userId; on errno 0 with non-null data it toasts, sets
     * sender.relation to 1 and redraws the header. It edits the sender field, not a user looked up
     * by userId, so it depends on onLoadFinished having set sender; network errors are dropped.
     */
    private void isShopCartUrl(String userId) {
        JSONObject jo = new JSONObject();
        try {
            // The exception is only printed, so the request is sent whatever the object ended up
            // holding.
            jo.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        Toast.makeText(BBTFeedDetailActivity.this, "关注成功",Toast.LENGTH_SHORT).show();
                        sender.relation = 1;
                        headerView.setData(sender);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowUserUrl(), jo, listener, errorListener);
    }

    /**
     * Counterpart of isShopCartUrl for the unfollow URL: on errno 0 with non-null data it sets
     * sender.relation to 0 and redraws the header, with no toast; errors are ignored.
     */
    private void unfollowUser(String userId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("userId",userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        sender.relation = 0;
                        headerView.setData(sender);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnFollowUserUrl(), jo, listener, errorListener);
    }

    /**
     * Holds the callback from the most recent addFlag call, replacing any earlier one.
     */
    private com.github.lzyzsd.jsbridge.CallBackFunction inputCallback;

    /**
     * Turns a JSON change report from the page into at most one event on the default EventBus.
     */
    @Override
    public void updateFeedItem(String data) {

        // Only the first non-null field is reported, in the order isFlag, likeRelation,
        // commentNum, likeNum, so a payload with several changes produces one event. Each event
        // carries feedItemId from the last onLoadFinished, which is null if none has arrived.
        if (!TextUtils.isEmpty(data)) {
            // Empty data never reaches the parser, and a parse that yields null posts nothing.
            GetUpdateFeedItem item = GsonHelper.fromJson(data, GetUpdateFeedItem.class);
            if (item != null) {
                // One event object is filled by whichever branch matches and posted once; if all
                // four fields are null nothing is posted.
                BBTEvent bbtEvent = new BBTEvent();

                 if (item.isFlag != null) {  //更新是否被精选
                     bbtEvent.setEventType(BBTEvent.EventType.updateFeedItemFlagState);
                     bbtEvent.setFlagState(item.isFlag);
                     bbtEvent.setOrderId(feedItemId);
                     org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                 } else if (item.likeRelation != null) {    //更新喜欢动了
                     bbtEvent.setEventType(BBTEvent.EventType.updateFeedItemLikeRelation);
                     bbtEvent.setLikeRelation(item.likeRelation);
                     bbtEvent.setOrderId(feedItemId);
                     org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                 } else if (item.commentNum != null) { //更新评论数量
                     bbtEvent.setEventType(BBTEvent.EventType.updateFeedItemCommentNum);
                     bbtEvent.setCommentNum(item.commentNum);
                     bbtEvent.setOrderId(feedItemId);
                     org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                 } else if (item.likeNum != null) { //更新喜欢数量
                     bbtEvent.setEventType(BBTEvent.EventType.updateFeeditemLikeNum);
                     bbtEvent.setLikeNum(item.likeNum);
                     bbtEvent.setOrderId(feedItemId);
                     org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                 }

            }
        }
    };

    /**
     * Id of the loaded item, taken from the detail object matching its feed type; read by update
     * events, the media browser and the menu data.
     */
    private String feedItemId;
    /**
     * Raw feed type of the last parsed detail; the switches treat 9 as multilook, 10 as course, 11
     * as videolook and 12 as reviewlook.
     */
    private int feedType;
    /**
     * Author of the loaded item, shared by the header, the author link, the menu data and the
     * follow and unfollow handlers, which change its relation in place.
     */
    private User sender;
    private FeedDetailHeaderView headerView;

    /**
     * Parses the page's detail JSON, fills the shared item fields, then wires the header, the menu
     * dialog and the menu icon. A later call replaces every listener and, for a known type, the
     * item fields.
     */
    @Override
    public void onLoadFinished(String data) {
        // Set before any parsing, so it holds even when data is empty or unparsable.
        refreshSuspended = true;
        if (!TextUtils.isEmpty(data)) {
            GetFeedDetailData feedDetailData = GsonHelper.fromJson(data, GetFeedDetailData.class);

            if (feedDetailData != null) {
                // feedType is stored even for an unknown type, while feedItemId, sender and
                // shareData keep their earlier values in that case.
                feedType = feedDetailData.feedType;
                switch (feedDetailData.feedType) {
                    case 12: //reviewlook
                        ReviewLookDetail reviewLookDetail = feedDetailData.data.reviewLook;
                        if (reviewLookDetail != null) {
                            feedItemId = reviewLookDetail.reviewLookId;
                            sender = reviewLookDetail.sender;

                            shareData = new ShareData();
                            shareData.setWap_url(reviewLookDetail.shareUrl);
                            shareData.setShare_text(reviewLookDetail.reviewLookDesc);

                            // The review title becomes the share title only when a sender exists.
                            if(reviewLookDetail.sender != null) {
                                shareData.share_title = reviewLookDetail.title;
                                }

                            // Only the first media item supplies the share image.
                            if (reviewLookDetail.mediaList != null && reviewLookDetail.mediaList.size() > 0) {
                                //获取分段信息中的第一张图片
                                MediaItem mediaItem = reviewLookDetail.mediaList.get(0);
                                shareData.image_url = mediaItem.picUrl;
                            }

                        }
                        break;
                    case 11: //videolook
                        VideoLookDetail videoLookDetail = feedDetailData.data.videoLook;
                        if (videoLookDetail != null) {
                            feedItemId = videoLookDetail.videoLookId;
                            sender = videoLookDetail.sender;

                            shareData = new ShareData();
                            shareData.setWap_url(videoLookDetail.shareUrl);
                            shareData.setShare_text(videoLookDetail.videoLookDesc);

                            if(videoLookDetail.sender != null){
                                // The share title is the sender's nick plus fixed text, so it
                                // stays unset when there is no sender.
                                shareData.share_title = videoLookDetail.sender.nick + "的这个视频好棒，快来围观";
                            }

                            if (videoLookDetail.video != null) {
                                shareData.image_url = videoLookDetail.video.picUrl;
                            }
                        }
                        break;
                    case 9: //multilook
                        MultiLookDetail multiLookDetail = feedDetailData.data.multiLook;
                        if (multiLookDetail != null) {
                            feedItemId = multiLookDetail.multiLookId;
                            sender = multiLookDetail.sender;
                            //分享
                            shareData = new ShareData();

                            if (multiLookDetail.sender != null) {
                                // Same rule as the video branch: without a sender there is no
                                // share title.
                                shareData.share_title = "这个太萌啦，我是" + multiLookDetail.sender.nick + "，我的萌照都在棒棒糖";
                            }
                            shareData.share_text = multiLookDetail.multiLookDesc;
                            shareData.wap_url = multiLookDetail.shareUrl;

                            // Both the list and its first entry must be non-null for a share
                            // image.
                            if (multiLookDetail.multiLookPicList != null && multiLookDetail.multiLookPicList.size() > 0) {
                                if (multiLookDetail.multiLookPicList.get(0) != null) {
                                    shareData.image_url = multiLookDetail.multiLookPicList.get(0).picUrl;
                                }
                            }
                        }
                        break;
                    case 10: //course
                        CourseDetail courseDetail = feedDetailData.data.course;
                        if (courseDetail != null) {
                            feedItemId = courseDetail.courseId;
                            sender = courseDetail.sender;
                            // Course fields are copied without checks; null values stay null in
                            // shareData.
                            shareData = new ShareData();
                            shareData.share_title = courseDetail.title;
                            shareData.share_text = courseDetail.courseDesc;
                            shareData.image_url = courseDetail.coverPicUrl;
                            shareData.wap_url = courseDetail.shareUrl;

                        }
                        break;
                    default:
                        break;
                }
            }

            // Runs even when parsing failed or the type was unknown, so the header then shows the
            // previous sender, or null on a first load.
            headerView.setData(sender);

            // The click reads the sender field when tapped, so it opens the latest author; nothing
            // happens without a sender or a userId.
            actionBar.setTopLayoutListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sender != null && sender.userId != null) {
                        Intent intent = new Intent(BBTFeedDetailActivity.this,BBTOtherUserCenterActivity.class);
                        intent.putExtra("userid",sender.userId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_new,R.anim.activity_new_exit);
                    }
                }
            });

            // Menu type codes differ from feed types: 9 maps to 0, 11 to 1, 10 to 2 and 12 to 4,
            // and onDelete maps them back. Example: a videolook (11) gets type 1, so deleting it
            // calls deleteVideoLook. Without a sender the menu keeps its older data.
            if (sender != null) switch (feedType) {
                case 9: //multilook
                    shareDialog.setMenuData(sender.userId,sender.relation,shareData,feedItemId,0);
                    break;
                case 10://course
                    shareDialog.setMenuData(sender.userId,sender.relation,shareData,feedItemId,2);
                    break;
                case 11: //videolook
                    shareDialog.setMenuData(sender.userId,sender.relation,shareData,feedItemId,1);
                    break;
                case 12: //reviewlook
                    shareDialog.setMenuData(sender.userId,sender.relation,shareData,feedItemId,4);
                    break;
            }

            shareDialog.setListener(new NewHomeMenuDialog.MenuListener() {
                @Override
                public void onFollow(String userId) {
                    isShopCartUrl(userId);
                }

                @Override
                public void onUnfollow(String userId) {
                    unfollowUser(userId);
                }

                @Override
                public void onShare(ShareData shareData) {
                    Intent intent = new Intent(BBTFeedDetailActivity.this, BBTShareViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", shareData);
                    intent.putExtras(bundle);
                    // The share data goes under the key data with the fixed flag 5, and the
                    // new-task flag is added to this start.
                    intent.putExtra("flag", 5);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                }

                @Override
                public void onDelete(final String ItemId,final int type) {

                    // An empty id shows no dialog. The delete runs on the button labelled 确定, set
                    // as the negative button; 取消 on the positive button only dismisses.
                    if (!TextUtils.isEmpty(ItemId)) {
                        new android.support.v7.app.AlertDialog.Builder(BBTFeedDetailActivity.this).setTitle("提示").setMessage("确认要删除么?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();

                                // Type 3 or any other unlisted value matches no case, so nothing
                                // is deleted.
                                switch (type) {
                                    case 0: //multilook
                                        deleteMultiLook(ItemId);
                                        break;
                                    case 1: //video
                                        deleteVideoLook(ItemId);
                                        break;
                                    case 2: //course
                                        deleteCourse(ItemId);
                                        break;
                                    case 4: //reviewlook
                                        deleteReviewLook(ItemId);
                                        break;
                                }

                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                }
            });

            // Set only here, so the menu icon does nothing until the first non-empty
            // onLoadFinished.
            actionBar.setRightButton2Listener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.show();
                }
            });

        }

    }

    /**
     * Stores the page's callback and opens login when no access token is stored; the data string
     * is not read.
     */
    @Override
    public void addFlag(String data, com.github.lzyzsd.jsbridge.CallBackFunction callback) {
        inputCallback = callback;

        if (SettingsStore.getInstance().getAccessToken() == null) {
            BBTLoginActivity.start(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // results are not handled here
    }

    /**
     * Opens the zoom viewer only when the parsed pic list has at least one entry.
     */
    @Override
    public void showPicBrowser(String data) {

        if (!TextUtils.isEmpty(data)) {
            GetLongPicListData longPicListData = GsonHelper.fromJson(data, GetLongPicListData.class);
            if (longPicListData != null && longPicListData.piclist != null && longPicListData.piclist.size() > 0) {
                Intent intent = new Intent(BBTFeedDetailActivity.this, BBTZoomImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MEDIA_LIST", (Serializable) longPicListData.piclist);
                // focuson picks the starting picture; for example 0 opens the first one.
                bundle.putInt("CURRENT_INDEX", longPicListData.focuson);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Same flow as showPicBrowser for the media list, opening the media preview and passing the
     * current item id as well.
     */
    @Override
    public void showMediaBrowser(String data) {
        if (!TextUtils.isEmpty(data)) {
            GetMediaListData mediaListData = GsonHelper.fromJson(data, GetMediaListData.class);
            if (mediaListData != null && mediaListData.medialist != null && mediaListData.medialist.size() > 0) {
                Intent intent = new Intent(BBTFeedDetailActivity.this, BBTMediaListPreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MEDIA_ITEM_LIST", (Serializable) mediaListData.medialist);
                // feedItemId is sent as REVIEW_LOOK_ID whatever the feed type of the last
                // onLoadFinished was.
                bundle.putString("REVIEW_LOOK_ID", feedItemId);
                bundle.putInt("CURRENT_INDEX", mediaListData.focuson);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Unlike the other three deletes, success also needs respondData.data to parse into
     * GetDeleteFlagData with change true; otherwise a failure toast is shown.
     */
    private void deleteMultiLook(final String multiLookId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("multiLookId",multiLookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        GetDeleteFlagData data = GsonHelper.fromJson(respondData.data, GetDeleteFlagData.class);
                        // Example: errno 0 with data whose change is false shows the failure toast
                        // and keeps the page open.
                        if (data != null && data.change) {
                            Toast.makeText(BBTFeedDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                            BBTEvent bbtEvent = new BBTEvent();
                            // The event carries the deleted id as its order id and is posted
                            // before the activity closes.
                            bbtEvent.setEventType(BBTEvent.EventType.deteleItem);
                            bbtEvent.setOrderId(multiLookId);
                            org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                            BBTFeedDetailActivity.this.finish();
                        } else {
                            Toast.makeText(BBTFeedDetailActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteMultiLookUrl(), jo, listener, errorListener);
    }

    /**
     * Deletes a video look: errno 0 with any non-null data counts as success, which toasts, posts
     * a deteleItem event with the id and finishes; other replies and network errors leave the page
     * as is.
     */
    private void deleteVideoLook(final String videoLookId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("videoLookId",videoLookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        Toast.makeText(BBTFeedDetailActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
                        BBTEvent bbtEvent = new BBTEvent();
                        bbtEvent.setEventType(BBTEvent.EventType.deteleItem);
                        bbtEvent.setOrderId(videoLookId);
                        org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                        BBTFeedDetailActivity.this.finish();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteVideoLookUrl(), jo, listener, errorListener);
    }

    /**
     * Same success rule as deleteVideoLook, applied to a review look id.
     */
    private void deleteReviewLook(final String reviewLookId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("reviewLookId",reviewLookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        Toast.makeText(BBTFeedDetailActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
                        BBTEvent bbtEvent = new BBTEvent();
                        bbtEvent.setEventType(BBTEvent.EventType.deteleItem);
                        bbtEvent.setOrderId(reviewLookId);
                        org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                        BBTFeedDetailActivity.this.finish();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteReviewLookUrl(), jo, listener, errorListener);
    }

    /**
     * Same success rule as deleteVideoLook, applied to a course id; reached from the menu's type
     * 2.
     */
    private void deleteCourse(final String courseId) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("courseId",courseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Response.Listener listener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    if (respondData.data != null) {
                        Toast.makeText(BBTFeedDetailActivity.this, "删除成功",Toast.LENGTH_SHORT).show();
                        BBTEvent bbtEvent = new BBTEvent();
                        bbtEvent.setEventType(BBTEvent.EventType.deteleItem);
                        bbtEvent.setOrderId(courseId);
                        org.greenrobot.eventbus.EventBus.getDefault().post(bbtEvent);
                        BBTFeedDetailActivity.this.finish();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteCourseUrl(), jo, listener, errorListener);
    }
}
