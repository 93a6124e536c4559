/*
 * Runs the home feed screen: a pull-to-refresh list of feed cards under an auto-scrolling banner,
 * plus a container of upload cards for posts that are being sent. onRefresh and onLoadMore fetch
 * the feed endpoint ten items at a time and hand the results to FeedAdapter. User actions come
 * from the adapter and from the item menu dialog. They become follow, like, flag and delete
 * requests, and the replies update the adapter. Upload progress arrives both as PostTaskManager
 * callbacks and as EventBus events; each is packed into a Message and applied to the matching
 * AsyncPostView by PostMessageHandler. The fragment registers with EventBus when its view is built
 * and unregisters in onDestroy.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CreateFlag;
import com.baozi.bangbangtang.model.GetDeleteFlagData;
import com.baozi.bangbangtang.model.GetNewHomePageData;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.model.PostData;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.Video;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.model.basic.FeedLike;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.model.basic.ReviewLookDetail;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.newhomepage.AsyncPostView;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.newhomepage.BBTFirstFlagActivity;
import com.baozi.bangbangtang.newhomepage.BBTLargeImageActivity;
import com.baozi.bangbangtang.newhomepage.BBTMediaListPreviewActivity;
import com.baozi.bangbangtang.newhomepage.FeedAdapter;
import com.baozi.bangbangtang.newhomepage.NewHomeBannerView;
import com.baozi.bangbangtang.newhomepage.NewHomeMenuDialog;
import com.baozi.bangbangtang.newusercenter.BBTOtherUserCenterActivity;
import com.baozi.bangbangtang.post.BBTSelectPostActionActivity;
import com.baozi.bangbangtang.post.PostTaskManager;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.scroll.ListViewItemPositionGetter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The XListView reports scrolling to onScroll and onScrollStateChanged, and pull gestures to
 * onRefresh and onLoadMore; all four are implemented here because onCreateView sets this fragment
 * as both listeners.
 */
public class NewHomePageFragment extends BaseFragment implements AbsListView.OnScrollListener,XListView.XListViewListener {
    public static final String TYPE_MULTI_LOOK="multiLook";
    public static final String TYPE_VIDEO_LOOK = "videoLook";
    public static final String TYPE_COURSE = "course";
    public static final String TYPE_REVIEW_LOOK = "reviewLook";
    /**
     * Numeric feed types. The switches in this class send 11 to video-look URLs and 12 to
     * review-look URLs, matching these values; multi looks (9) and courses (10) appear there only
     * as literals.
     */
    public static final int FEED_TYPE_VIDEO_LOOK =11;
    public static final int FEED_TYPE_REVIEW_LOOK =12;
    public static final int FEED_TYPE_OTHER =13;
    private BBTActionBar actionBar;
    private XListView listView;
    private NewHomeBannerView headerView;
    private FeedAdapter feedAdapter;
    private View rootView;
    /**
     * Picks the active row from the list's scroll position; it is fed by onScroll while moving and
     * by onScrollStateChanged when the list comes to rest.
     */
    private SingleListViewItemActiveCalculator visibilityHelper;
    private SingleListViewItemActiveCalculator secondaryVisibilityHelper;
    /**
     * The last state reported to onScrollStateChanged. onScroll receives no state of its own, so
     * it passes this stored value to the visibility helper.
     */
    private int scrollState;
    private NewHomeMenuDialog actionDialog;
    /**
     * The feed list from the latest successful refresh, assigned only in onRefresh. onLoadMore
     * reads the sortId of its last element as the paging boundary.
     */
    private List<FeedItem> feedItems;
    private int screenWidth;
    private LinearLayout postContainer;

    /**
     * Values for Message.what in PostMessageHandler. DATA messages carry KEY_DATA and KEY_INDEX,
     * PROGRESS messages carry KEY_PROGRESS and KEY_INDEX, and STATE messages carry KEY_STATE,
     * KEY_INDEX and, for a finished upload, the two score keys.
     */
    public static final int MESSAGE_SET_POST_DATA = 22;
    public static final int MESSAGE_SET_POST_STATE = 33;
    public static final int MESSAGE_SET_POST_PROGRESS = 44;

    /**
     * Bundle keys for the messages above. KEY_INDEX always holds the post key that selects the
     * card in postViews.
     */
    public static final String KEY_INDEX = "bundle_index";
    public static final String KEY_DATA = "bundle_data";
    public static final String KEY_PROGRESS = "bundle_progress";
    public static final String KEY_STATE = "bundle_state";
    public static final String KEY_ADD_SCORE = "bundle_add_score";
    public static final String KEY_ADD_SCORE_MSG = "bundle_add_score_msg";

    private PostMessageHandler messageHandler;
    /**
     * Upload cards by post key. The same key is given to PostTaskManager and carried in every
     * handler message, which is how an upload update finds its card.
     */
    private Map<String,AsyncPostView> postViews;
    private ExecutorService executorService;

    private String pendingTag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unregistering first means a second onCreateView on the same fragment instance does not
        // register twice. Greenrobot EventBus throws if a subscriber that is already registered is
        // registered again.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().register(this);
        rootView=inflater.inflate(R.layout.fragment_new_home_page,container,false);
        actionBar=(BBTActionBar)rootView.findViewById(R.id.bbt_actionbar_new_home_page);
        // The back and left buttons are hidden. The second right button opens the post flow and
        // the first right button opens the cart.
        actionBar.setBackbuttonVisible(View.INVISIBLE);
        actionBar.setRightButton2Visible(View.VISIBLE);
        actionBar.setLeftBtnVisible(View.INVISIBLE);
        actionBar.setRightButtonVisible(View.VISIBLE);
        actionBar.setTopImage(R.drawable.ic_feedlist_logo);
        actionBar.setRightButton2Image(R.drawable.ic_actionbar_camera);
        actionBar.setRightButtonImage(R.drawable.ic_actionbar_cart_black);
        actionBar.setRightButton2Listener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a logged-in user. In this handler only a null user id counts as
                // logged out, and it sends the user to the login screen.
                if(SettingsStore.getInstance().getUserId()!=null) {
                    // The blur of the current screen is taken first. The post picker starts only
                    // inside the completion callback, with a pop-up transition.
                    BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(getActivity(), BBTSelectPostActionActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                        }
                    });
                }else{
                    BBTLoginActivity.start(getActivity());
                }
            }
        });
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity context=getActivity();
                // getActivity() returns null once the fragment is detached, so the click does
                // nothing in that case.
                if(context != null) {
                    context.startActivity(new Intent(context, BBTCartActivity.class));
                context.overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }
        });
        listView=(XListView)rootView.findViewById(R.id.bbt_list_view_new_home_page);
        // Pull-to-refresh, pull-to-load and automatic loading at the bottom are all on. This
        // fragment receives both the XListView callbacks and the scroll callbacks.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        headerView=new NewHomeBannerView(getActivity());
        // The banner header is given the full screen width in pixels, and its height wraps its
        // content.
        screenWidth=getActivity().getResources().getDisplayMetrics().widthPixels;
        AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        params.width=screenWidth;
        headerView.setLayoutParams(params);
        headerView.startAutoScroll();
        headerView.setOnClickPageControlListener(new NewHomeBannerView.OnBannerClickListener() {
            @Override
            public void onPicClick(Pic pic) {
                // A null pic is ignored. Otherwise the picture's uri goes to VcRouter, which opens
                // whatever page it names.
                if(pic!=null){
                    VcRouter.routeUrl(pic.uri,getActivity());
                }
            }
        });
        // One menu dialog is created here and reused for every item. onFeedShareRequest refills it
        // with the tapped item's data before each show.
        actionDialog=new NewHomeMenuDialog(getActivity());
        actionDialog.setListener(new NewHomeMenuDialog.MenuListener() {
            @Override
            public void onFollow(String followeeId) {
                // Following and unfollowing both need a non-empty user id. Without one the login
                // screen opens and no request is sent.
                if(!TextUtils.isEmpty(SettingsStore.getInstance().getUserId())) {
                    followUser(followeeId);
                }else{
                    BBTLoginActivity.start(getActivity());
                }
            }

            @Override
            public void onUnfollow(String followeeId) {
                if(!TextUtils.isEmpty(SettingsStore.getInstance().getUserId())) {
                    unfollowUser(followeeId);
                }else{
                    BBTLoginActivity.start(getActivity());
                }
            }

            @Override
            public void onShare(final ShareData shareData) {
                // As with the post button, the share screen opens only after the blur completes.
                // The ShareData travels as a Serializable extra under "data", together with an int
                // "flag" extra.
                BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                    @Override
                    public void onBlurComplete() {
                        Intent intent=new Intent(getActivity(), BBTShareViewActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("data",shareData);
                        intent.putExtras(bundle);
                        intent.putExtra("flag",5);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_popup,R.anim.activity_popup_exit);
                    }
                });
            }

            @Override
            public void onDelete(final String feedId, final int menuType) {
                // An empty feed id opens no dialog. Otherwise a confirmation dialog appears, and
                // the delete action is wired to its negative button.
                if (!TextUtils.isEmpty(feedId)) {
                    new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("提示")
                            .setMessage("确认要删除么？")
                            .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The menu type selects the delete call: 0 multi look, 1 video
                                    // look, 2 course, 4 review look. Any other value, 3 included,
                                    // closes the dialog without a request.
                                    switch (menuType) {
                                        case 0:
                                            deleteMultiLook(feedId);
                                            break;
                                        case 1:
                                            deleteVideoLook(feedId);
                                            break;
                                        case 2:
                                            deleteCourse(feedId);
                                            break;
                                        case 4:
                                            deleteReviewLook(feedId);
                                            break;
                                        default:  break;
                                    }
                                }
                            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        });
        // The adapter starts with no items. Its items are first set by resetItems when
        // onRefresh succeeds.
        feedAdapter=new FeedAdapter(getActivity(),null,null);
        // The adapter reports every row interaction through this listener. The fragment turns each
        // one into navigation, a menu, or a network request.
        feedAdapter.setActionListener(new FeedAdapter.OnFeedActionListener() {


            @Override
            public void onUserClick(User user) {
                if(user!=null&&user.userId!=null){
                    Intent intent=new Intent(getActivity(),BBTOtherUserCenterActivity.class);
                    intent.putExtra("userid",user.userId);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.activity_new,R.anim.activity_new_exit);
                }
            }

            @Override
            public void onFeedShareRequest(String targetId, int type, ShareData shareData, String data,
                                           int shareDescRes, String digestLabel) {
                // digestLabel is not passed on. The dialog gets the target id, type, share data,
                // raw data string and description resource, and is then shown.
                actionDialog.setMenuData(targetId,type,shareData,data,shareDescRes);
                actionDialog.show();
            }

            @Override
            public void onLikeAction(final String targetId, String likeRelationId, boolean checked, final int position) {
                // checked is the item's current liked state: a checked item is unliked and an
                // unchecked one is liked. Nothing changes locally until the server replies.
                if (!TextUtils.isEmpty(SettingsStore.getInstance().getUserId())) {
                    if (checked) {
                        unlikeFeedItem(targetId, likeRelationId, position);
                    } else {
                        likeFeedItem(targetId, likeRelationId, position);
                    }
                } else {
                    BBTLoginActivity.start(getActivity());
                }
            }

            @Override
            public void onFeedShared(int feedType, String feedId, User sender, ShareData shareData) {
                // Opens the feed detail page scrolled to comments by appending "&location=comment"
                // to the type's URL plus the id. Types 9 to 12 map to multi look, course, video
                // look and review look; other types do nothing.
                switch (feedType){
                    case 9:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getMultiLookUrl() + feedId + "&location=comment");
                        break;
                    case 10:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getCourseUrl() + feedId + "&location=comment");
                        break;
                    case 11:
                        BBTFeedDetailActivity.launch(getActivity(), ApiUrls.getVideoLookUrl() + feedId + "&location=comment");
                        break;
                    case 12:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getReviewLookUrl()+feedId + "&location=comment");
                        break;
                    default:break;
                }
            }

            @Override
            public void onTopicClick(String topic) {
                // Every "#" is removed before URL-encoding, so "#summer#" becomes "summer", and
                // the tag page is opened for that text.
                String tag = topic.replace("#", "");
                String url = BBTUtil.urlEncode(tag);
                VcRouter.routeUrl(ApiUrls.getTagMobileUrl() + url, getActivity());
            }

            @Override
            public void onCommentAction(String feedType, String feedId, int position, FeedItem feedItem) {
                // The comment action in this feed flags the item through flagFeedItem, which also
                // performs the login check.
                flagFeedItem(feedId, feedType, position, feedItem);
            }

            @Override
            public void onCommentReply(final String feedType, final String feedId, int position, final FeedItem feedItem) {
                // A confirmation dialog comes first. Choosing delete removes the flag through
                // cancelFollow, and cancelling only closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(R.string.text_flag_remove)
                        .setNegativeButton("删除", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelFollow(feedType, feedId, feedItem);
                            }
                        })
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }

            @Override
            public void onTagClick(String tag) {
                String url = BBTUtil.urlEncode(tag);
                VcRouter.routeUrl(ApiUrls.getTagMobileUrl() + url, getActivity());
            }

            @Override
            public void onFeedUnshared(int feedType, String feedId, User sender, ShareData shareData) {
                // Same type-to-URL mapping as onFeedShared, but without the comment location, so
                // the detail page opens at its top.
                switch (feedType){
                    case 9:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getMultiLookUrl() + feedId );
                        break;
                    case 10:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getCourseUrl() + feedId);
                        break;
                    case 11:
                        BBTFeedDetailActivity.launch(getActivity(), ApiUrls.getVideoLookUrl() + feedId);
                        break;
                    case 12:
                        BBTFeedDetailActivity.launch(getActivity(),ApiUrls.getReviewLookUrl() + feedId );
                        break;
                    default:break;
                }
            }

            @Override
            public ListView getListView() {
                // Lets the adapter reach the list it is shown in.
                return listView;
            }

            @Override
            public void onMultiLookShare(String id, List<LookItem> items, int index, ShareData shareData) {
                // Opens the large-image viewer at the tapped index. The cast requires the List's
                // runtime class to be Serializable, as ArrayList is; otherwise it throws
                // ClassCastException.
                Intent i = new Intent(getActivity(), BBTLargeImageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("MEDIA_LIST", (Serializable) items);
                bundle.putSerializable("SHARE_DATA", shareData);
                bundle.putString("MULTI_LOOK_ID", id);
                bundle.putInt("CURRENT_INDEX", index);
                i.putExtras(bundle);
                startActivity(i);
            }

            @Override
            public void onVideoPlaying(Video video) {
            }

            @Override
            public void onLinkClick(String links) {
                VcRouter.routeUrl(links, getActivity());
            }

            @Override
            public void onMentionClick(String mention) {
                VcRouter.routeUrl(mention, getActivity());
            }

            @Override
            public void onReviewImageClick(ReviewLookDetail reviewLook) {
                // Both the review look and its id must be present, or the tap is ignored.
                if (reviewLook != null && reviewLook.reviewLookId != null) {
                    BBTFeedDetailActivity.launch(getActivity(), ApiUrls.getReviewLookUrl() + reviewLook.reviewLookId);
                }
            }

            @Override
            public void onReviewDetailClick(ReviewLookDetail reviewLook) {
                // Opens the media previewer with a fixed starting index of 2. The media list and
                // id are added only when non-null, so the previewer may receive neither.
                Intent i = new Intent(getActivity(), BBTMediaListPreviewActivity.class);
                Bundle bundle = new Bundle();
                if (reviewLook.mediaList != null) {
                    bundle.putSerializable("MEDIA_ITEM_LIST", (Serializable) reviewLook.mediaList);
                }
                if (reviewLook.reviewLookId != null) {
                    bundle.putString("REVIEW_LOOK_ID", reviewLook.reviewLookId);
                }
                bundle.putInt("CURRENT_INDEX", 2);
                i.putExtras(bundle);
                startActivity(i);
            }

            @Override
            public void onReviewPhotoClick(ReviewLookDetail reviewLook, int index) {
                // Same as the detail click, except that the previewer starts at the photo index
                // that was tapped.
                Intent i = new Intent(getActivity(), BBTMediaListPreviewActivity.class);
                Bundle bundle = new Bundle();
                if (reviewLook.mediaList != null) {
                    bundle.putSerializable("MEDIA_ITEM_LIST", (Serializable) reviewLook.mediaList);
                }
                if (reviewLook.reviewLookId != null) {
                    bundle.putString("REVIEW_LOOK_ID", reviewLook.reviewLookId);
                }
                bundle.putInt("CURRENT_INDEX", index);
                i.putExtras(bundle);
                startActivity(i);
            }

            @Override
            public void onReviewCommentClick(ReviewLookDetail reviewLook) {
                if (reviewLook != null && reviewLook.reviewLookId != null) {
                    BBTFeedDetailActivity.launch(getActivity(), ApiUrls.getReviewLookUrl() + reviewLook.reviewLookId);
                }
            }

        });

        // The calculator reads rows through the same adapter the list shows, and it uses listView
        // for position lookups.
        visibilityHelper = new SingleListViewItemActiveCalculator(feedAdapter, new ListViewItemPositionGetter(listView));
        listView.setAdapter(feedAdapter);
        // The banner is added as a list header, so list positions count it ahead of the feed rows.
        listView.addHeaderView(headerView);

        // Starts a refresh right away. This fragment is the list's listener, so the first page is
        // loaded by onRefresh.
        listView.autoRefresh();

        // postViews, postContainer and messageHandler are all set before restoreCachedPosts,
        // because its callback runs addPostItem, which uses all three.
        postViews=new HashMap<>();
        postContainer=(LinearLayout)rootView.findViewById(R.id.bbt_layout_asynchronous_post);
        // The handler is created on the main thread here. Its no-argument constructor binds it to
        // that thread's looper, so messages sent from upload threads are handled on the UI thread.
        messageHandler=new PostMessageHandler();

        // Each cached post gets a new card under its stored id and is submitted again through
        // addPostItem.
        PostTaskManager.getInstance().restoreCachedPosts(new PostTaskManager.PostDataCallback() {
            @Override
            public void onPostData(String dataId, PostData data) {
                addPostItem(dataId,data);
            }
        });

        return rootView;
    }

    /**
     * Switches on feedType and updates the flagged state and count of whichever model object is
     * present; a null item or sub-object is left alone. Flagging adds one and unflagging subtracts
     * one, but never below zero: 3 becomes 4 and then 3 again, while 0 stays 0.
     */
    private void setItemFlagged(FeedItem feedItem, boolean isFlagged) {
        if (feedItem != null) {
            switch (feedItem.feedType) {
                case 10:
                    if (feedItem.course != null) {
                        if (isFlagged) {
                            feedItem.course.isFlaged = true;
                            feedItem.course.flagNum += 1;
                        } else {
                            feedItem.course.isFlaged = false;
                            if (feedItem.course.flagNum > 0) {
                                feedItem.course.flagNum -= 1;
                            }
                        }
                    }
                    break;
                case 9:
                    if (feedItem.multiLook != null) {
                        if (isFlagged) {
                            feedItem.multiLook.isFlaged = true;
                            feedItem.multiLook.flagNum += 1;
                        } else {
                            feedItem.multiLook.isFlaged = false;
                            if (feedItem.multiLook.flagNum > 0) {
                                feedItem.multiLook.flagNum -= 1;
                            }
                        }
                    }
                    break;
                case 11:
                    if (feedItem.videoLook != null) {
                        if (isFlagged) {
                            feedItem.videoLook.isFlaged = true;
                            feedItem.videoLook.flagNum += 1;
                        } else {
                            feedItem.videoLook.isFlaged = false;
                            if (feedItem.videoLook.flagNum > 0) {
                                feedItem.videoLook.flagNum -= 1;
                            }
                        }
                    }
                    break;
                case 12:
                    if (feedItem.reviewLook != null) {
                        if (isFlagged) {
                            feedItem.reviewLook.isFlaged = true;
                            feedItem.reviewLook.flagNum += 1;
                        } else {
                            feedItem.reviewLook.isFlaged = false;
                            if (feedItem.reviewLook.flagNum > 0) {
                                feedItem.reviewLook.flagNum -= 1;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requires a non-null, non-empty user id; otherwise it opens login and returns before changing
     * anything. The request sends the feed type as fromType and the feed id as fromId.
     */
    public void flagFeedItem(String feedId, String feedType, int position, final FeedItem feedItem) {
        if (SettingsStore.getInstance().getUserId() == null || SettingsStore.getInstance().getUserId().length() == 0) {
            BBTLoginActivity.start(getActivity());
            return;
        }
        JSONObject object=new JSONObject();
        try{
            object.put("fromType",feedType);
            object.put("fromId",feedId);
        }catch (JSONException je){
            je.printStackTrace();
        }
        // The flag is shown before the request is made. Both failure paths below undo it with
        // setItemFlagged(feedItem, false) and redraw.
        setItemFlagged(feedItem, true);
        feedAdapter.notifyDataSetChanged();
        HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateFlagUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                // Success needs errno "0" and a non-null data payload. A reply that lacks either
                // is treated the same as a network error.
                if(responseData.errno.equals("0") && responseData.data!=null){
                   CreateFlag flag= GsonHelper.fromJson(responseData.data,CreateFlag.class);
                    if(flag!=null){
                    }
                    Toast.makeText(getActivity(), R.string.text_flag_toast_flagged, Toast.LENGTH_SHORT).show();
                    // When SettingsStore reports this as the user's first flag, an intro screen
                    // opens over a blurred background after the success toast.
                    if (SettingsStore.getInstance().isFirstCreateFlags()) {
                        BlurBehind.getInstance().execute(getActivity(), new OnBlurCompleteListener() {
                            @Override
                            public void onBlurComplete() {
                                Intent intent = new Intent(getActivity(), BBTFirstFlagActivity.class);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.activity_first_flag,R.anim.activity_first_flag_exit);
                            }
                        });
                    }
                }else{ // unflag it
                    setItemFlagged(feedItem, false);
                    feedAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.text_flag_toast_flagged_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure reverses the early flag and shows the same failure toast as a
                // rejected reply.
                setItemFlagged(feedItem, false);
                feedAdapter.notifyDataSetChanged();
                Toast.makeText(getActivity(),R.string.text_flag_toast_flagged_failed, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onRefresh() {
        // Builds the request for the first page: boundaryId "" and num 10.
        JSONObject object=new JSONObject();
        try{
            // The first page sends boundaryId as an empty string. onLoadMore sends the last
            // item's sortId instead. Both ask for 10 items.
            object.put("boundaryId","");
            object.put("num",10);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getFeedList3Url(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                // This runs before the errno check and parsing, so every response reaches it.
                // The error listener makes the same call.
                listView.stopRefresh();
                if(responseData.errno.equals("0") && responseData.data!=null){
                    GetNewHomePageData data= GsonHelper.fromJson(responseData.data,GetNewHomePageData.class);
                    if(data!=null){
                        // onLoadMore reads its boundary from feedItems, so a refresh makes the
                        // next page continue from this fresh list.
                        feedItems=data.feedList;
                        // The banner, adapter items and load-more switch are all updated only when
                        // the payload parses. A failed parse leaves the previous list on screen.
                        headerView.bindData(data,false,true);
                        feedAdapter.resetItems(feedItems, data.feedBannerList);
                        // Load-more is turned off when the server reports the end of the feed.
                        // Each later refresh sets it again from the new isEnd.
                        listView.setPullLoadEnable(!data.isEnd);
                        // The review-look switch and its page URL from each refresh are saved in
                        // SettingsStore.
                        SettingsStore.getInstance().setDisableReviewLook(data.disableReviewLook);
                        SettingsStore.getInstance().setDisableReviewLookUri(data.reviewLookActivityUrl);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Stopping the refresh indicator on error keeps the header from spinning forever.
                listView.stopRefresh();
            }
        });
    }

    @Override
    public void onLoadMore() {
        // With 10 items whose last sortId is "s10", the next page asks for items after "s10". If
        // feedItems is null or empty, boundaryId stays null, and Android's JSONObject.put with a
        // null value removes the key, so the request carries no boundary.
        String boundaryId=null;
        if(feedItems!=null&&feedItems.size()>0){
            boundaryId=feedItems.get(feedItems.size()-1).sortId;
        }
        JSONObject object=new JSONObject();
        try{
            object.put("boundaryId",boundaryId);
            object.put("num",10);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getFeedList3Url(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                // The load-more footer is reset before the reply is checked, so a rejected or
                // unparsable page still ends the loading state.
                listView.stopLoadMore();
                if(responseData.errno.equals("0")&&responseData.data!=null){
                    GetNewHomePageData data= GsonHelper.fromJson(responseData.data,GetNewHomePageData.class);
                    if(data!=null){
                        // New items are appended to the adapter, and isEnd decides whether loading
                        // can continue.
                        feedAdapter.appendItems(data.feedList);
                        listView.setPullLoadEnable(!data.isEnd);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listView.stopLoadMore();
            }
        });
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The state is stored before anything else because onScroll reads it on every scroll
        // event.
        this.scrollState=scrollState;
        // Only at rest with a non-empty adapter are the calculators asked to settle on an active
        // row. The second calculator is checked for null separately.
        if(scrollState == SCROLL_STATE_IDLE){
            if(feedAdapter!=null&&feedAdapter.getCount()>0){
                if(visibilityHelper!=null)
                    visibilityHelper.onScrollStateIdle();
            }
            if(feedAdapter!=null&&feedAdapter.getCount()>0){
                if(secondaryVisibilityHelper!=null){
                    secondaryVisibilityHelper.onScrollStateIdle();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Gives the calculator the last stored scroll state, so it can track the active row during
        // a fling.
        if(visibilityHelper!=null) {
            visibilityHelper.onScrolled(scrollState);
        }
    }



    /**
     * The target type string goes into the request under "likeType" and the id under "likeId". On
     * a parsed success the row at pos is marked liked (1). Network errors leave the row unchanged.
     */
    private void likeFeedItem(String likeTargetId, String likeId, final int pos) {
        JSONObject object=new JSONObject();
        try{
            object.put("likeType",likeTargetId);
            object.put("likeId",likeId);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getLikeUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if(responseData.errno.equals("0")&&responseData.data!=null){
                    FeedLike like= GsonHelper.fromJson(responseData.data,FeedLike.class);
                    if(like!=null){
                        feedAdapter.setLikedRelationAt(1, pos);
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
     * Mirrors likeFeedItem against the unlike endpoint. A parsed success marks the row at pos as
     * not liked (0).
     */
    private void unlikeFeedItem(String likeTargetId, String likeId, final int pos) {
        JSONObject object=new JSONObject();
        try{
            object.put("likeType",likeTargetId);
            object.put("likeId",likeId);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnlikeUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if(responseData.errno.equals("0") && responseData.data!=null){
                    FeedLike like= GsonHelper.fromJson(responseData.data,FeedLike.class);
                    if(like!=null){
                        feedAdapter.setLikedRelationAt(0, pos);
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
     * After a success the adapter sets relation 1 for this sender, which updates every row the
     * adapter matches to that sender id, and a toast confirms it.
     */
    private void followUser(final String senderId) {
        JSONObject object=new JSONObject();
        try{
            object.put("userId",senderId);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowUserUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if(responseData.errno.equals("0")&&responseData.data!=null){
                    Toast.makeText(getActivity(),"关注成功",Toast.LENGTH_SHORT).show();
                    feedAdapter.setSenderRelation(senderId,1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * When the list is already at the top, a refresh starts; otherwise the list only scrolls back
     * to the top. A second call at the top then refreshes.
     */
    @Override
    public void refresh() {
        if (listView != null) {
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            if (firstVisiblePosition == 0) {
                listView.autoRefresh();
            } else {
                listView.setSelectionAfterHeaderView();
                listView.setSelection(0);
            }
        }
    }

    /**
     * A success sets the sender's relation to 0 in the adapter, without a toast; failures change
     * nothing.
     */
    private void unfollowUser(final String senderId) {
        JSONObject object=new JSONObject();
        try{
            object.put("userId",senderId);
        }catch (JSONException je){
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUnFollowUserUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData)obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if(responseData.errno.equals("0")&&responseData.data!=null){
                    feedAdapter.setSenderRelation(senderId, 0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * The card is removed whenever errno is "0" and data is present, even if the parsed change
     * flag is false. The toast follows that flag. A network error shows nothing.
     */
    private void deleteMultiLook(final String multiLookId) {
        JSONObject object = new JSONObject();
        try {
            object.put("multiLookId", multiLookId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteMultiLookUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData) obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if (responseData.errno.equals("0") && responseData.data != null) {
                    feedAdapter.removeFeedById(multiLookId);
                    GetDeleteFlagData data = GsonHelper.fromJson(responseData.data, GetDeleteFlagData.class);
                    if (data != null && data.change) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
    }

    /**
     * Only errno "0" is needed here. The card is removed and the success toast shows before the
     * optional payload is parsed. Network errors show the failure toast.
     */
    private void deleteVideoLook(final String videoLookId) {
        JSONObject object = new JSONObject();
        try {
            object.put("videoLookId", videoLookId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteVideoLookUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData) obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if (responseData.errno.equals("0")) {
                    feedAdapter.removeFeedById(videoLookId);
                    Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    if (responseData.data != null) {
                        GetDeleteFlagData data = GsonHelper.fromJson(responseData.data, GetDeleteFlagData.class);
                        if (data != null && data.change) {

                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same rules as deleteMultiLook: removal on errno "0" with data, a toast chosen by the change
     * flag, and a failure toast on network errors.
     */
    private void deleteCourse(final String courseId) {
        JSONObject object = new JSONObject();
        try {
            object.put("courseId", courseId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteCourseUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData) obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if (responseData.errno.equals("0") && responseData.data != null) {
                    feedAdapter.removeFeedById(courseId);
                    GetDeleteFlagData data = GsonHelper.fromJson(responseData.data, GetDeleteFlagData.class);
                    if (data != null && data.change) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same rules as deleteCourse, applied to review looks through the review-look delete endpoint.
     */
    private void deleteReviewLook(final String reviewLookId) {
        JSONObject object = new JSONObject();
        try {
            object.put("reviewLookId", reviewLookId);
        } catch (JSONException je) {
            je.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteReviewLookUrl(), object, new Response.Listener() {
            @Override
            public void onResponse(Object obj) {
                handleResponse((BBTRespondData) obj);
            }

            public void handleResponse(BBTRespondData responseData) {
                if (responseData.errno.equals("0") && responseData.data != null) {
                    feedAdapter.removeFeedById(reviewLookId);
                    GetDeleteFlagData data = GsonHelper.fromJson(responseData.data, GetDeleteFlagData.class);
                    if (data != null && data.change) {
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Removes the item's flag locally first, for example a count of 4 drops to 3, and then sends
     * followType and followId. On success the adapter also clears the flag by id. Any failure
     * calls setItemFlagged(true), so the count goes back to 4.
     */
    private void cancelFollow(final String feedType, final String feedId, final FeedItem feedItem) {
        if (SettingsStore.getInstance().getUserId() != null && SettingsStore.getInstance().getUserId().length() != 0) {
            setItemFlagged(feedItem, false);
            feedAdapter.notifyDataSetChanged();
            JSONObject object = new JSONObject();
            try {
                object.put("followType", feedType);
                object.put("followId", feedId);
            } catch (JSONException je) {
                je.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteFollowFlagUrl(), object, new Response.Listener() {
                @Override
                public void onResponse(Object obj) {
                    handleResponse((BBTRespondData) obj);
                }

                public void handleResponse(BBTRespondData responseData) {
                    if (responseData.errno.equals("0") && responseData.data != null) {
                        GetDeleteFlagData data = GsonHelper.fromJson(responseData.data, GetDeleteFlagData.class);
                        // Only a true change flag counts as removed. A false flag restores the
                        // local flag exactly as a rejected reply does.
                        if (data != null && data.change) {
                            feedAdapter.setFlaggedById(feedId, false);
                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                            setItemFlagged(feedItem, true);
                        }
                        feedAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                        setItemFlagged(feedItem, true);
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network error restores the flag silently, with no toast.
                    setItemFlagged(feedItem, true);
                    feedAdapter.notifyDataSetChanged();
                }
            });
        } else {
            BBTLoginActivity.start(getActivity());
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Both onStop and onPause pause the adapter, so it is already paused whichever of them
        // runs.
        feedAdapter.setPaused(true);
    }
    @Override
    public void onPause(){
        super.onPause();

        feedAdapter.setPaused(true);
    }
    @Override
    public void onResume(){
        super.onResume();
        // The adapter is redrawn before it is unpaused, so changes made by events while the
        // fragment was in the background show up on return.
        feedAdapter.notifyDataSetChanged();
        feedAdapter.setPaused(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.updateFeedItemCommentNum) {
            String feedId = event.getOrderId();
            int newCommentNum = event.getCommentNum();
            feedAdapter.setCommentNumById(feedId, newCommentNum);
        } else if (event.getEventType() == BBTEvent.EventType.updateFeedItemFlagState) {
            String feedId = event.getOrderId();
            boolean isFlagged = event.isFlagged();
            feedAdapter.setFlaggedById(feedId, isFlagged);
        } else if (event.getEventType() == BBTEvent.EventType.updateFeeditemLikeNum) {
            String feedId = event.getOrderId();
            int likeNum = event.getLikeNum();
            feedAdapter.setLikedNumById(feedId, likeNum);
        } else if (event.getEventType() == BBTEvent.EventType.updateFeedItemLikeRelation) {
            String feedId = event.getOrderId();
            // The event's boolean is converted to the 1 or 0 relation code that the adapter's like
            // setters take.
            int isLiked = event.isLiked() ? 1 : 0;
            feedAdapter.setLikedRelationById(feedId, isLiked);
        }else if(event.getEventType()== BBTEvent.EventType.postData){
            PostData postData= event.getPostData();
            if(postData!=null){
                // Each new post gets a fresh key from BBTUtil and a new upload card, and is
                // submitted through addPostItem.
                addPostItem(BBTUtil.generatePostKey(),postData);
            }
        } else if (event.getEventType() == BBTEvent.EventType.refreshFeed) {
            // Refresh requests, login and logout all reload the first page, so the feed matches
            // the current user.
            onRefresh();
        } else if (event.getEventType() == BBTEvent.EventType.deteleItem) {
            String feedId = event.getOrderId();
            if (!TextUtils.isEmpty(feedId)) {
               feedAdapter.removeFeedById(feedId);
            }
        }else if(event.getEventType() == BBTEvent.EventType.login){
            onRefresh();
        }else if(event.getEventType() == BBTEvent.EventType.logout){
            onRefresh();
        }else if(event.getEventType()== BBTEvent.EventType.setPostData){
            PostData data = event.getPostData();
            // The post key travels in the event's avatar-url field and the uploaded data in its
            // post data.
            String postIndex = event.getAvatarUrl();
            Message msg = new Message();
            Bundle itemBundle = new Bundle();
            itemBundle.putSerializable(KEY_DATA, data);
            itemBundle.putString(KEY_INDEX, postIndex);
            msg.setData(itemBundle);
            msg.what = MESSAGE_SET_POST_DATA;
            messageHandler.sendMessage(msg);

        }else if(event.getEventType()== BBTEvent.EventType.setPostProgress){
            String postIndex = event.getAvatarUrl();
            int progress = event.getStatus();
            Message msg = new Message();
            Bundle itemBundle = new Bundle();
            itemBundle.putString(KEY_INDEX, postIndex);
            itemBundle.putInt(KEY_PROGRESS, progress);
            msg.setData(itemBundle);
            msg.what = MESSAGE_SET_POST_PROGRESS;
            messageHandler.sendMessage(msg);
        }else if(event.getEventType() == BBTEvent.EventType.setPostState){
            String postIndex = event.getAvatarUrl();
            String postState = event.getLabel();
            int addScore = event.getLikeNum();
            String addScoreMsg = event.getContent();
            Message msg = new Message();
            Bundle itemBundle = new Bundle();
            itemBundle.putString(KEY_INDEX, postIndex);
            itemBundle.putString(KEY_STATE, postState);
            itemBundle.putInt(KEY_ADD_SCORE, addScore);
            itemBundle.putString(KEY_ADD_SCORE_MSG, addScoreMsg);
            msg.setData(itemBundle);
            msg.what = MESSAGE_SET_POST_STATE;
            messageHandler.sendMessage(msg);
        }
    }

    // Applies upload updates to the pending post views on the main thread.
    class PostMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SET_POST_DATA:
                    Bundle itemBundle = msg.getData();
                    if (itemBundle != null) {
                        PostData data = (PostData) itemBundle.getSerializable(KEY_DATA);
                        String postIndex = itemBundle.getString(KEY_INDEX);
                        // The card's view is rebound only when both the data and the key are
                        // present.
                        if (data != null && !TextUtils.isEmpty(postIndex)) {
                            AsyncPostView tempView = postViews.get(postIndex);
                            tempView.bindPost(data, postIndex);
                        }
                    }
                    break;

                case MESSAGE_SET_POST_PROGRESS:
                    itemBundle = msg.getData();
                    if (itemBundle != null) {
                        int progress = itemBundle.getInt(KEY_PROGRESS);
                        String postIndex = itemBundle.getString(KEY_INDEX);
                        // An empty key skips the update. Otherwise the card for that key is given
                        // the new progress value.
                        if (!TextUtils.isEmpty(postIndex)) {
                            AsyncPostView tempView = postViews.get(postIndex);
                            tempView.setProgress(progress);
                        }
                    }
                    break;

                case MESSAGE_SET_POST_STATE:
                    itemBundle = msg.getData();
                    if (itemBundle != null) {
                        String postState = itemBundle.getString(KEY_STATE);
                        final String postIndex = itemBundle.getString(KEY_INDEX);
                        // A state update needs both a key and a state. The card shows the state
                        // string as given.
                        if (!TextUtils.isEmpty(postIndex) && !TextUtils.isEmpty(postState)) {
                            AsyncPostView tempView = postViews.get(postIndex);
                            tempView.setItemState(postState);
                            // On "post_finish", a non-zero score shows a toast such as "+5"
                            // followed by the points label; with no score, a non-empty message is
                            // shown instead. The card is hidden 2000 ms later. The delayed task
                            // looks the key up in postViews again when it runs.
                            if (postState.equals("post_finish")) {
                                int addScore = itemBundle.getInt(KEY_ADD_SCORE);
                                String addScoreMsg = itemBundle.getString(KEY_ADD_SCORE_MSG);
                                if (addScore != 0) {
                                    Toast.makeText(getActivity(), "+" + String.valueOf(addScore) + "积分", Toast.LENGTH_SHORT).show();
                                } else if (!TextUtils.isEmpty(addScoreMsg)) {
                                    Toast.makeText(getActivity(), addScoreMsg, Toast.LENGTH_SHORT).show();
                                }
                                tempView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AsyncPostView tempView = postViews.get(postIndex);
                                        tempView.setVisibility(View.GONE);
                                    }
                                }, 2000);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Creates a card for one upload, registers it under key, adds it to the container and submits
     * the data. The card's listener handles retry and delete, and every upload callback is turned
     * into a handler message.
     */
    private void addPostItem(final String key, final PostData data) {
        AsyncPostView item = new AsyncPostView(getActivity());
        item.setListener(new AsyncPostView.AsyncPostListener() {
            @Override
            public void onRefresh(final String key, PostData data) {
                Message msg = new Message();
                Bundle itemBundle = new Bundle();
                itemBundle.putString(KEY_INDEX, key);
                itemBundle.putString(KEY_STATE, "post_start");
                msg.setData(itemBundle);
                msg.what = MESSAGE_SET_POST_STATE;
                messageHandler.sendMessage(msg);
                PostTaskManager.getInstance().submitPost(data, key, new PostTaskManager.PostTaskCallback() {
                    @Override
                    public void onSuccess(String key, PostData data) {
                        Message msg = new Message();
                        Bundle itemBundle = new Bundle();
                        itemBundle.putSerializable(KEY_DATA, data);
                        itemBundle.putString(KEY_INDEX, key);
                        msg.setData(itemBundle);
                        msg.what = MESSAGE_SET_POST_DATA;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onCount(String key, int progress) {
                        Message msg = new Message();
                        Bundle itemBundle = new Bundle();
                        itemBundle.putString(KEY_INDEX, key);
                        itemBundle.putInt(KEY_PROGRESS, progress);
                        msg.setData(itemBundle);
                        msg.what = MESSAGE_SET_POST_PROGRESS;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onItemUploaded(String key, String state, int addScore, String addScoreMsg) {
                        Message msg = new Message();
                        Bundle itemBundle = new Bundle();
                        itemBundle.putString(KEY_INDEX, key);
                        itemBundle.putString(KEY_STATE, state);
                        itemBundle.putInt(KEY_ADD_SCORE, addScore);
                        itemBundle.putString(KEY_ADD_SCORE_MSG, addScoreMsg);
                        msg.setData(itemBundle);
                        msg.what = MESSAGE_SET_POST_STATE;
                        messageHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFinish() {
                        // A finished upload reloads the first feed page, so the new post can
                        // appear in the list.
                        NewHomePageFragment.this.onRefresh();
                    }
                });
            }

            @Override
            public void onDelete(final String postIndex) {
                // Here the delete action is on the positive button. The card is removed from the
                // container and its task cancelled only if a card is found for the key.
                new android.support.v7.app.AlertDialog.Builder(getActivity()).setTitle("提示")
                        .setMessage("确定删除此条上传任务么")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AsyncPostView tempView = postViews.get(postIndex);
                                if (tempView != null) {
                                    postContainer.removeView(tempView);
                                    PostTaskManager.getInstance().removeTask(postIndex);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        // The card is put in the map and on screen before submitting, so callbacks that arrive at
        // once already find it by key.
        postViews.put(key, item);
        postContainer.addView(item);
        // Every callback here only builds a Message for messageHandler, so the card is updated on
        // the UI thread whichever thread PostTaskManager uses.
        PostTaskManager.getInstance().submitPost(data, key, new PostTaskManager.PostTaskCallback() {
            @Override
            public void onSuccess(String key, PostData data) {
                Message msg = new Message();
                Bundle itemBundle = new Bundle();
                itemBundle.putSerializable(KEY_DATA, data);
                itemBundle.putString(KEY_INDEX, key);
                msg.setData(itemBundle);
                msg.what = MESSAGE_SET_POST_DATA;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onCount(String key, int progress) {
                Message msg = new Message();
                Bundle itemBundle = new Bundle();
                itemBundle.putString(KEY_INDEX, key);
                itemBundle.putInt(KEY_PROGRESS, progress);
                msg.setData(itemBundle);
                msg.what = MESSAGE_SET_POST_PROGRESS;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onItemUploaded(String key, String state, int addScore, String addScoreMsg) {
                Message msg = new Message();
                Bundle itemBundle = new Bundle();
                itemBundle.putString(KEY_INDEX, key);
                itemBundle.putString(KEY_STATE, state);
                itemBundle.putInt(KEY_ADD_SCORE, addScore);
                itemBundle.putString(KEY_ADD_SCORE_MSG, addScoreMsg);
                msg.setData(itemBundle);
                msg.what = MESSAGE_SET_POST_STATE;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                // As with a retried upload, finishing triggers a full feed refresh.
                NewHomePageFragment.this.onRefresh();
            }
        });
    }
    @Override
    public void onDestroy(){
        // This matches the register call in onCreateView. After this the fragment receives no more
        // feed or upload events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
