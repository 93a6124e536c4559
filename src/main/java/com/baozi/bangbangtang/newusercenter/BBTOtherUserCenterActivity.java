/*
 * Shows another user's profile page: a header with the user's details, then a list with two tabs,
 * one for the user's posts and one for their recommendations. A pull refresh posts to the
 * user-center endpoint and replaces both lists, the end flags, the relation and the share data in
 * one pass. Load-more appends a page to the current tab using the last item's sortId as the
 * boundary. Two tab bars stay in step: one sits in the list as its second header, and the fixed
 * one appears only once both headers scroll away. The activity registers on EventBus in onCreate
 * and unregisters in onDestroy so that deleted posts drop out of the post tab.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.ReleaseMenuDialog;
import com.baozi.bangbangtang.homepage.BBTItemBoxGuideActivity;
import com.baozi.bangbangtang.homepage.BBTItemRecommendGuideActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseBoxActivity;
import com.baozi.bangbangtang.homepage.BBTReleaseUnknowItemActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetMorePostListData;
import com.baozi.bangbangtang.model.GetMoreRecommendListData;
import com.baozi.bangbangtang.model.OtherCenterData;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.FeedItem;
import com.baozi.bangbangtang.newhomepage.BBTFeedDetailActivity;
import com.baozi.bangbangtang.post.BBTSelectPostActionActivity;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.BBTCustomTabBar;
import com.baozi.bangbangtang.usercenter.BBTOtherCenterFansActivity;
import com.baozi.bangbangtang.usercenter.BBTUserCenterFansListActivity;
import com.baozi.bangbangtang.usercenter.BBTUserInfoEditActivity;
import com.baozi.bangbangtang.usercenter.UserTitleView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView callbacks itself: onRefresh and onLoadMore start the network loads,
 * onScroll shows the fixed tab bar, and onHeaderHeightChanged records the header sizes used when
 * tabs switch.
 */
public class BBTOtherUserCenterActivity extends BaseActivity implements XListView.XListViewListener, XListView.OnXScrollListener {
    /**
     * Intent key the caller must fill with the visited user's id; onCreate reads it, and every
     * request body in this class sends it.
     */
    public static final String USER_ID_EXTRA = "userid";
    /**
     * Request code for the box screen opened from onBoxClick; onActivityResult reloads the page
     * when that screen returns RESULT_OK.
     */
    private static final int REQUEST_CODE_RELEASE_BOX = 99;
    private static final int REQUEST_CODE_REFRESH = 100;
    private BBTActionBar actionBar;
    private BBTCustomTabBar tabBar;
    private BBTCustomTabBar stickyTabBar;
    private XListView listView;
    private OtherCenterInfoView headerView;
    private UserTitleView userInfoView;
    private String userId;
    private OtherCenterData centerData;
    /**
     * Relation value taken from the last user-center response and passed to both adapters. While
     * it is 4, the header's message, fans and followed clicks open the signed-in user's own
     * screens. It stays 0 until the first response arrives.
     */
    private int relation;
    private ShareData shareData;
    private PostFeedAdapter postAdapter;
    private RecommendFeedAdapter recommendAdapter;
    /**
     * Both lists are null until the first response. Load-more appends to them, and a refresh
     * replaces them, so pages loaded earlier are dropped.
     */
    private List<FeedItem> releaseList;
    private List<FeedItem> recommendList;
    /**
     * Set to true once the server reports no more items for that tab. selectTab, refreshView and
     * the load-more callbacks use these flags to switch pull-to-load off for the tab being shown.
     */
    private boolean releaseEnd;
    private boolean recommendEnd;
    /**
     * Tab index whose adapter is currently on the list; selectTab compares against it to skip work
     * when the same tab is clicked again.
     */
    private int currentTab = 0;
    /**
     * Pixel values reported through onHeaderHeightChanged; both stay 0 until the first report.
     */
    private int firstHeaderOffset = 0;
    private int secondHeaderOffset = 0;
    /**
     * Taken from the optional "tabposition" extra, defaulting to 0, and applied to both tab bars.
     */
    private int initialTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_center);
        // Registered before any view is built; onDestroy unregisters it, so onEvent only runs
        // while this activity is alive.
        EventBus.getDefault().register(this);

        userId = getIntent().getStringExtra(USER_ID_EXTRA);
        initialTab = getIntent().getIntExtra("tabposition", 0);
        currentTab = initialTab;

        // Action bar
        actionBar = (BBTActionBar) findViewById(R.id.bbt_other_usercenter_actionbar);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setBackButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // finish is called first, so the exit animation set next applies to this
                // activity's close.
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        actionBar.setRightButtonImage(R.drawable.ic_share_n);
        actionBar.setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share screen is started only from the callback passed in, after
                // BlurBehind.getInstance().execute has finished, never directly from the click.
                BlurBehind.getInstance().execute(BBTOtherUserCenterActivity.this, new OnBlurCompleteListener() {

                    @Override
                    public void onBlurComplete() {
                        // shareData is created only in a successful loadUserCenter response, so
                        // before that it is still null when passed as the "data" extra.
                        Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTShareViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", shareData);
                        intent.putExtras(bundle);
                        intent.putExtra("flag", 1);
                        startActivity(intent);
                        overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                    }
                });
            }
        });
        actionBar.setRightBtnTextVisible(View.GONE);
        actionBar.hideTitleAndLogo();

        // Title view for the visited user, placed in the action bar; refreshView later fills in
        // the name, gender and age.
        userInfoView = new UserTitleView(getApplicationContext());
        actionBar.setTopCustomView(userInfoView);

        // Tab bar
        tabBar = (BBTCustomTabBar) findViewById(R.id.bbt_otherscenter_tabbar);
        // A click on the fixed bar first marks the same tab on the in-list copy, then switches
        // adapters, so the two bars never show different tabs.
        tabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {

            @Override
            public void onTabClick(int index) {
                stickyTabBar.setSelectTab(index);
                selectTab(index);
            }
        });
        tabBar.addTab(getResources().getString(R.string.text_other_center_post));
        tabBar.addTab(getResources().getString(R.string.text_other_center_recommend));
        tabBar.setSelectTab(initialTab);
        tabBar.resetBackground();
        // Starts hidden and is drawn above the list; onScroll shows it only after both header rows
        // have scrolled off.
        tabBar.setVisibility(View.INVISIBLE);
        tabBar.bringToFront();

        // Main list view
        listView = (XListView) findViewById(R.id.bbt_otherscenter_listview);
        // Pull refresh reloads the whole page through onRefresh, and pull or automatic load-more
        // fetches the next page through onLoadMore.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);

        // List view header
        headerView = new OtherCenterInfoView(this);
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        headerView.setListener(new OtherCenterInfoView.OtherCenterInfoListener() {

            @Override
            public void onSendMessage() {
                // With relation 4, the button opens the profile editor with the visited user's
                // nick, gender and face URL. Request code 3 makes onActivityResult reload on
                // RESULT_OK. With any other relation the click does nothing.
                if (relation == 4) {
                    Intent it = new Intent(BBTOtherUserCenterActivity.this, BBTUserInfoEditActivity.class);
                    it.putExtra("nick", centerData.visitUser.nick);
                    it.putExtra("gender", centerData.visitUser.gender);
                    it.putExtra("faceUrl", centerData.visitUser.faceUrl);
                    startActivityForResult(it, 3);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }

            @Override
            public void onFansClick() {
                // With relation 4, the fans list opens for a result with flag "1". Otherwise the
                // other-user fans screen opens with flag "1" and the visited userId.
                if (relation == 4) {
                    Intent i = new Intent(BBTOtherUserCenterActivity.this, BBTUserCenterFansListActivity.class);
                    i.putExtra("flag", "1");
                    startActivityForResult(i, 0);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
                else {
                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTOtherCenterFansActivity.class);
                    intent.putExtra("flag", "1");
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }

            @Override
            public void onFollowedClick() {
                // Same split as onFansClick, but the own-profile branch passes flag "2" with
                // request code 1, and the other branch passes flag "0".
                if (relation == 4) {
                    Intent j = new Intent(BBTOtherUserCenterActivity.this, BBTUserCenterFansListActivity.class);
                    j.putExtra("flag", "2");
                    startActivityForResult(j, 1);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
                else {
                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTOtherCenterFansActivity.class);
                    intent.putExtra("flag", "0");
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);

                }
            }

            // The town, review, recommend and badge clicks all hand their URL straight to VcRouter
            // for navigation.
            @Override
            public void onBonbonTownClick(String url) {
                VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
            }

            @Override
            public void onMasterReviewClick(String url) {
                VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
            }

            @Override
            public void onMasterRecommendClick(String url) {
                VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
            }

            @Override
            public void onBadgeClick(String url) {
                VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
            }

            @Override
            public void onFollowClick() {
                // The follow request body carries only the visited user's id.
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", userId);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpRequestManager.getInstance().postRequest(ApiUrls.getFollowUserUrl(), json,
                                                             new Response.Listener<BBTRespondData>() {

                                                                 @Override
                                                                 public void onResponse(BBTRespondData respondData) {
                                                                     // Success means errno "0" with non-null data. The
                                                                     // reply body is not read. Instead onRefresh reloads
                                                                     // the whole page so the header and relation reflect
                                                                     // the new follow state.
                                                                     if (respondData.errno.equals("0") && respondData.data != null) {
                                                                         onRefresh();
                                                                     }
                                                                 }
                                                             }, new Response.ErrorListener() {

                                                                 @Override
                                                                 public void onErrorResponse(VolleyError error) {

                                                                 }
                                                             });
            }

            @Override
            public void onCancelFollowClick() {
                JSONObject json = new JSONObject();
                try {
                    json.put("userId", userId);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                HttpRequestManager.getInstance().postRequest(ApiUrls.getUnFollowUserUrl(), json,
                                                             new Response.Listener<BBTRespondData>() {

                                                                 @Override
                                                                 public void onResponse(BBTRespondData respondData) {
                                                                     // The same success test as follow: an unfollow that
                                                                     // succeeds reloads the page through onRefresh.
                                                                     if (respondData.errno.equals("0") && respondData.data != null) {
                                                                         onRefresh();
                                                                     }
                                                                 }
                                                             }, new Response.ErrorListener() {

                                                                 @Override
                                                                 public void onErrorResponse(VolleyError error) {

                                                                 }
                                                             });
            }

            @Override
            public void onDescClick(String desc) {
                // Shows the full description text passed up from the header in a separate dialog.
                UserDescDialog dlg = new UserDescDialog(BBTOtherUserCenterActivity.this);
                dlg.setDesc(desc);
                dlg.show();
            }
        });
        // Added first, so the info header is the list's first header row; computeScrollY and
        // onScroll depend on this order.
        listView.addHeaderView(headerView);

        // Sticky tab bar
        stickyTabBar = new BBTCustomTabBar(AppContext.getInstance());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        stickyTabBar.setLayoutParams(params);
        stickyTabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {

            @Override
            public void onTabClick(int index) {
                // Mirror of the fixed bar's handler: the fixed bar is synced first, then the
                // adapter switches.
                tabBar.setSelectTab(index);
                selectTab(index);
            }
        });
        stickyTabBar.addTab(getResources().getString(R.string.text_other_center_post));
        stickyTabBar.addTab(getResources().getString(R.string.text_other_center_recommend));
        stickyTabBar.setSelectTab(initialTab);
        stickyTabBar.resetBackground();
        listView.addHeaderView(stickyTabBar);

        // Builds postAdapter while releaseList is still null, so the list has an adapter before
        // any data arrives. The post adapter is attached even when initialTab is 1. refreshView
        // swaps in the adapter matching tabBar's index once the first response lands.
        updatePostList();
        listView.setAdapter(postAdapter);
        // The first page comes through the refresh path, where this class's onRefresh calls
        // loadUserCenter.
        listView.autoRefresh();
    }

    /**
     * 设置选中的tab
     */
    private void selectTab(int index) {
        // Clicking the tab that is already showing does nothing, so neither the adapter nor the
        // scroll position is touched.
        if (currentTab != index) {
            // The position and scroll offset are read before the adapter swap, because setAdapter
            // resets the list to the top.
            int top = listView.getFirstVisiblePosition();
            int y = computeScrollY(listView);

            if (index == 0) {
                // Adapters are created on first use; later calls only push the current list and
                // relation into them.
                updatePostList();
                listView.setAdapter(postAdapter);
                postAdapter.notifyDataSetChanged();
                // Load-more follows the new tab's end flag. Otherwise, a tab that has run out of
                // items would keep asking after the other tab left it on.
                listView.setPullLoadEnable(releaseEnd == true ? false : true);
            }
            else if (index == 1) {
                updateRecommendList();
                listView.setAdapter(recommendAdapter);
                recommendAdapter.notifyDataSetChanged();
                listView.setPullLoadEnable(recommendEnd == true ? false : true);
            }
            // Restores the first visible row. While the info header is still the top row, the
            // exact pixel offset is rebuilt from computeScrollY. Example: with firstHeaderOffset
            // 300 and the first child's top at -120, y is 120 + 300 = 420. setSelectionFromTop
            // then gets 300 - 420 = -120, which puts the header back where it was.
            listView.setSelection(top);
            if (top < 1) {
                listView.setSelectionFromTop(top, firstHeaderOffset - y);
            }
            currentTab = index;
        }
    }

    /**
     * Estimates how far, in pixels, the list has scrolled. It uses the first child's top and the
     * stored header offsets, and assumes every feed row is as tall as the first visible child.
     * Example: at position 4 with a top of -30, row height 200 and secondHeaderOffset 50, the
     * result is 30 + 200 × 2 + 50 = 480. An empty list returns 0.
     */
    public int computeScrollY(AbsListView view) {
        int y = 0;
        View firstChild = view.getChildAt(0);
        if (null != firstChild) {
            int currentTop = firstChild.getTop();
            int firstVisiblePos = view.getFirstVisiblePosition();
            // Position 0 is the info header, so the header offset is added to how far its top has
            // moved up.
            if (firstVisiblePos == 0) {
                y = -currentTop + firstHeaderOffset;
            }
            else if (firstVisiblePos == 1) {
                // Position 1 is the in-list tab bar, so only that row's own top offset counts.
                y = -currentTop;
            }
            else {
                // Rows from position 2 on are feed items, so (position − 2) whole rows are counted
                // on top of secondHeaderOffset.
                y = -currentTop + firstChild.getHeight() * (firstVisiblePos - 2) + secondHeaderOffset;
            }
        }
        return y;
    }

    /**
     * The adapter and its listener are created once. Later calls refresh the adapter's items and
     * relation but keep the listener.
     */
    private void updatePostList() {
        if (postAdapter != null) {
            postAdapter.updateItems(releaseList, relation);
        }
        else {
            postAdapter = new PostFeedAdapter(this, releaseList, relation);
            postAdapter.setListener(new PostFeedAdapter.PostListener() {

                @Override
                public void onItemClick(String orderId, int type) {
                    // The feed type selects the detail URL base: 9 multi-look, 10 course, 11 video
                    // and 12 review. The orderId is appended to that base. Any other type is
                    // ignored.
                    switch (type) {
                        case 9:
                            BBTFeedDetailActivity.launch(BBTOtherUserCenterActivity.this, ApiUrls.getMultiLookUrl() + orderId);
                            break;
                        case 10:
                            BBTFeedDetailActivity.launch(BBTOtherUserCenterActivity.this, ApiUrls.getCourseUrl() + orderId);
                            break;
                        case 11:
                            BBTFeedDetailActivity.launch(BBTOtherUserCenterActivity.this, ApiUrls.getVideoLookUrl() + orderId);
                            break;
                        case 12:
                            BBTFeedDetailActivity.launch(BBTOtherUserCenterActivity.this, ApiUrls.getReviewLookUrl() + orderId);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onHeaderClick() {
                    // The header row blurs the screen, then opens the post-action chooser from the
                    // completion callback.
                    BlurBehind.getInstance().execute(BBTOtherUserCenterActivity.this, new OnBlurCompleteListener() {

                        @Override
                        public void onBlurComplete() {
                            Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTSelectPostActionActivity.class);
                            startActivity(intent);

                            overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                        }
                    });
                }
            });
        }
    }

    /**
     * Mirrors updatePostList for the recommend tab: the adapter and listener are built on first
     * use, and later calls update the items and relation.
     */
    private void updateRecommendList() {
        if (recommendAdapter != null) {
            recommendAdapter.updateItems(recommendList, relation);
        }
        else {
            recommendAdapter = new RecommendFeedAdapter(this, recommendList, relation);
            recommendAdapter.setListener(new RecommendFeedAdapter.RecommendListener() {

                @Override
                public void onHeaderClick() {
                    // The header row opens a release menu; each option blurs the screen, then
                    // starts its own guide screen.
                    final ReleaseMenuDialog releaseMenu = new ReleaseMenuDialog(BBTOtherUserCenterActivity.this);
                    releaseMenu.setListener(new ReleaseMenuDialog.ReleaseMenuListener() {

                        @Override
                        public void onRelease() {
                            BlurBehind.getInstance().execute(BBTOtherUserCenterActivity.this, new OnBlurCompleteListener() {

                                @Override
                                public void onBlurComplete() {
                                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTItemRecommendGuideActivity.class);
                                    intent.putExtra("activity_type", "recommend");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                                    // The menu is dismissed inside the blur callback, after the
                                    // next screen starts, so it stays up while the blur runs.
                                    releaseMenu.dismiss();
                                }
                            });

                        }

                        @Override
                        public void onAlbum() {
                            // The album option opens the item-box guide with activity_type
                            // "itembox", following the same blur, start and dismiss order.
                            BlurBehind.getInstance().execute(BBTOtherUserCenterActivity.this, new OnBlurCompleteListener() {

                                @Override
                                public void onBlurComplete() {

                                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTItemBoxGuideActivity.class);
                                    intent.putExtra("activity_type", "itembox");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                                    releaseMenu.dismiss();
                                }
                            });

                        }

                        @Override
                        public void onUser() {
                            // The user option opens the unknown-item release screen; unlike the
                            // other two, it passes no extras.
                            BlurBehind.getInstance().execute(BBTOtherUserCenterActivity.this, new OnBlurCompleteListener() {

                                @Override
                                public void onBlurComplete() {
                                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTReleaseUnknowItemActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
                                    releaseMenu.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onClose() {
                            // Closing only dismisses the menu; no screen is started.
                            releaseMenu.dismiss();
                        }
                    });
                    releaseMenu.show();
                }

                @Override
                public void onBoxClick(String boxId) {
                    Intent intent = new Intent(BBTOtherUserCenterActivity.this, BBTReleaseBoxActivity.class);
                    intent.putExtra("boxId", boxId);
                    // Started for a result so onActivityResult can reload this page when the box
                    // screen returns RESULT_OK.
                    startActivityForResult(intent, REQUEST_CODE_RELEASE_BOX);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }

                @Override
                public void onBoxAction(String boxId) {
                    // The box action and the recommend click build in-app route URLs from the id
                    // and let VcRouter open the matching screen.
                    String url = "openvc://?vc=boxvc&boxId=" + boxId;
                    VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
                }

                @Override
                public void onRecommendClick(String recommendId) {
                    String url = "openvc://?vc=itemrecommendvc&recommendId=" + recommendId;
                    VcRouter.routeUrl(url, BBTOtherUserCenterActivity.this);
                }
            });
        }
    }

    /**
     * Fetches the whole page in one request: the user's details, the relation, badges, and the
     * first page of each tab. The badge, recommend and release counts are sent as 50, 10 and 9.
     */
    private void loadUserCenter(String userId) {
        JSONObject json = new JSONObject();
        try {
            json.put("visitUserId", userId);
            json.put("badgeListNum", 50);
            json.put("recommendNum", 10);
            json.put("releaseNum", 9);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getUserCenter3Url(), json, new Response.Listener<BBTRespondData>() {

            @Override
            public void onResponse(BBTRespondData response) {
                // Only errno "0" with non-null data is applied. All shared fields are replaced
                // together before refreshView reads them, so a refresh resets both tabs to their
                // first page.
                if (response.errno.equals("0") && response.data != null) {
                    centerData = GsonHelper.fromJson(response.data, OtherCenterData.class);
                    relation = centerData.relation;
                    releaseList = centerData.releaseList;
                    recommendList = centerData.recommendList;
                    releaseEnd = centerData.isReleaseEnd;
                    recommendEnd = centerData.isRecommendEnd;

                    // Share data comes from the visited user: the nick serves as both text and
                    // title, the share URL as the link, and the face URL as the image. The share
                    // button is made visible once this data exists.
                    shareData = new ShareData();
                    shareData.setShare_text(centerData.visitUser.nick);
                    shareData.setShare_title(centerData.visitUser.nick);
                    shareData.setWap_url(centerData.visitUser.shareUrl);
                    shareData.setImage_url(centerData.visitUser.faceUrl);
                    actionBar.setRightButtonVisible(View.VISIBLE);

                    refreshView();
                }
                // stopRefresh runs on every server response, and on a network error.
                listView.stopRefresh();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listView.stopRefresh();
            }
        });
    }

    /**
     * Pushes the fresh lists into both adapters, shows the one for tabBar's current index, and
     * sets load-more from that tab's end flag. It then fills the header and the action-bar title
     * from centerData.
     */
    private void refreshView() {
        updatePostList();
        updateRecommendList();

        // The tab is read from the fixed bar rather than currentTab; both bars and currentTab are
        // kept in step by the click handlers and selectTab.
        int tab = tabBar.getCurrentIndex();
        if (tab == 0) {
            listView.setAdapter(postAdapter);
            listView.setPullLoadEnable(releaseEnd == true ? false : true);
        }
        else if (tab == 1) {
            listView.setAdapter(recommendAdapter);
            listView.setPullLoadEnable(recommendEnd == true ? false : true);
        }
        postAdapter.notifyDataSetChanged();

        // header
        if (centerData != null) {
            headerView.setData(centerData);
            // The title view is filled only when visitUser is present; the header receives
            // centerData either way.
            if (centerData.visitUser != null) {
                // top user info view
                userInfoView.setUserName(centerData.visitUser.nick);
                userInfoView.setGender(centerData.visitUser.gender);
                userInfoView.setAge(centerData.visitUser.age);
            }
        }
        listView.requestLayout();
    }

    /**
     * Required by the scroll listener interface; the scroll state is not used.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Positions 0 and 1 are the info header and the in-list tab bar. Once the first visible
        // position reaches 2, both are off screen and the fixed tabBar is shown instead.
        if (firstVisibleItem < 2) {
            tabBar.setVisibility(View.INVISIBLE);
        }
        else {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always reloads the complete page rather than one tab.
        loadUserCenter(userId);
    }

    @Override
    public void onLoadMore() {
        // The next page starts after the last loaded item's sortId in the current tab. Nothing is
        // sent when that list is null or empty, or when its last item is null.
        int tab = tabBar.getCurrentIndex();
        if (tab == 0) {
            if (releaseList != null && releaseList.size() > 0) {
                FeedItem item = releaseList.get(releaseList.size() - 1);
                if (item != null) {
                    loadMorePosts(item.sortId);
                }
            }
        }
        else if (tab == 1) {
            if (recommendList != null && recommendList.size() > 0) {
                FeedItem item = recommendList.get(recommendList.size() - 1);
                if (item != null) {
                    loadMoreRecommends(item.sortId);
                }
            }
        }
    }

    /**
     * Requests 10 more posts after the given boundary and appends them to releaseList.
     */
    private void loadMorePosts(String sortId) {
        JSONObject json = new JSONObject();
        try {
            json.put("visitUserId", userId);
            json.put("boundaryId", sortId);
            json.put("num", 10);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getReleaseListUrl(), json,
                                                     new Response.Listener<BBTRespondData>() {

                                                         @Override
                                                         public void onResponse(BBTRespondData respondData) {
                                                             // The loading indicator is stopped before the result
                                                             // is checked, so it stops on success, on a server
                                                             // error code and on a network error.
                                                             listView.stopLoadMore();
                                                             if (respondData.errno.equals("0") && respondData.data != null) {
                                                                 GetMorePostListData moreReleaseListData = GsonHelper.fromJson(respondData.data, GetMorePostListData.class);
                                                                 if (moreReleaseListData != null) {
                                                                     if (releaseList != null) {
                                                                         // New items are appended to the same list object, or
                                                                         // the returned list is adopted when there was none;
                                                                         // the adapter is then given the combined list.
                                                                         releaseList.addAll(moreReleaseListData.releaseList);
                                                                     }
                                                                     else {
                                                                         releaseList = moreReleaseListData.releaseList;
                                                                     }

                                                                     postAdapter.updateItems(releaseList, relation);
                                                                     postAdapter.notifyDataSetChanged();
                                                                 // The end flag is stored for later tab switches and
                                                                 // also applied right away to pull-to-load.
                                                                 releaseEnd = moreReleaseListData.isReleaseEnd;
                                                                 if (moreReleaseListData.isReleaseEnd) {
                                                                     listView.setPullLoadEnable(false);
                                                                 }
                                                                 else {
                                                                     listView.setPullLoadEnable(true);
                                                                 }
                                                                 }
                                                             }
                                                         }
                                                     }, new Response.ErrorListener() {

                                                         @Override
                                                         public void onErrorResponse(VolleyError error) {
                                                             listView.stopLoadMore();
                                                         }
                                                     });
    }

    /**
     * Recommend counterpart of loadMorePosts: it requests 10 items after the boundary and appends
     * them to recommendList.
     */
    private void loadMoreRecommends(String sortId) {
        JSONObject json = new JSONObject();
        try {
            json.put("visitUserId", userId);
            json.put("boundaryId", sortId);
            json.put("num", 10);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getRecommendListUrl(), json,
                                                     new Response.Listener<BBTRespondData>() {

                                                         @Override
                                                         public void onResponse(BBTRespondData respondData) {
                                                             // Stopped first here too, so every response or error
                                                             // ends the loading state.
                                                             listView.stopLoadMore();
                                                             if (respondData.errno.equals("0") && respondData.data != null) {
                                                                 GetMoreRecommendListData moreRecommendListData = GsonHelper.fromJson(respondData.data, GetMoreRecommendListData.class);
                                                                 if (moreRecommendListData != null) {
                                                                     if (recommendList != null) {
                                                                         // Appends to the existing recommend list or adopts
                                                                         // the returned one, then updates the recommend
                                                                         // adapter.
                                                                         recommendList.addAll(moreRecommendListData.recommendList);
                                                                     }
                                                                     else {
                                                                         recommendList = moreRecommendListData.recommendList;
                                                                     }

                                                                     recommendAdapter.updateItems(recommendList, relation);
                                                                     recommendAdapter.notifyDataSetChanged();
                                                                 // recommendEnd is stored so
                                                                 // selectTab and refreshView can
                                                                 // turn load-more off for this tab later.
                                                                 recommendEnd = moreRecommendListData.isRecommendEnd;
                                                                 if (moreRecommendListData.isRecommendEnd) {
                                                                     listView.setPullLoadEnable(false);
                                                                 }
                                                                 else {
                                                                     listView.setPullLoadEnable(true);
                                                                 }
                                                                 }
                                                             }
                                                         }
                                                     }, new Response.ErrorListener() {

                                                         @Override
                                                         public void onErrorResponse(VolleyError error) {
                                                             listView.stopLoadMore();
                                                         }
                                                     });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REFRESH) {
            // Only a successful result from the editor or the box screen triggers a reload.
            if (resultCode == RESULT_OK) {
                listView.autoRefresh();
            }
        }
        else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                listView.autoRefresh();
            }
        }
        else if (requestCode == REQUEST_CODE_RELEASE_BOX) {
            if (resultCode == RESULT_OK) {
                listView.autoRefresh();
            }
        }
    }

    /**
     * Required by XListView.OnXScrollListener; nothing is done while the list scrolls.
     */
    @Override
    public void onXScrolling(View view) {
    }

    // Header offsets used by computeScrollY when switching tabs
    @Override
    public void onHeaderHeightChanged(boolean isturn, final int top, int height) {
        // The height becomes firstHeaderOffset and the top becomes secondHeaderOffset.
        // computeScrollY uses the first for the info header row and the second as the base for
        // feed rows.
        firstHeaderOffset = height;
        secondHeaderOffset = top;
    }

    @Subscribe
    public void onEvent(BBTEvent event) {
        // Only the post tab reacts to a delete event: the item with the event's orderId is removed
        // from postAdapter. onCreate has already built that adapter.
        if (event.getEventType() == BBTEvent.EventType.deteleItem) {
            String orderId = event.getOrderId();

            postAdapter.removeItem(orderId);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown, which pairs with the register call in onCreate, so
        // no further events reach this activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
