/*
 * Shows another user's profile page: a header with that user's info, then one list that switches
 * between the user's own looks and the things they liked, both paged from the server. onCreate
 * reads the visited user id from the launch extras, builds the action bar, a floating tab bar and
 * two list headers, and puts the looks adapter on the list. A pull refresh calls loadUserCenter,
 * which parses the profile and runs updateViews. Loading more goes through loadMore, which picks
 * the looks or the liked request by currentTab and appends the next page to looks or storeItems.
 * Each adapter wraps one of those lists, and switchTab swaps the adapters on the one list while
 * trying to keep the scroll offset.
 */
package com.baozi.bangbangtang.usercenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.feed.BBTLookDetailActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.UserCenterData;
import com.baozi.bangbangtang.model.basic.Badge;
import com.baozi.bangbangtang.model.basic.LookDetail;
import com.baozi.bangbangtang.model.basic.StoreItem;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for the XListView's refresh and load-more callbacks and for its scroll
 * callbacks; onCreate registers it for both.
 */
public class BBTOthersCenterActivity extends BaseActivity implements XListView.XListViewListener,
        XListView.OnXScrollListener {

    /**
     * The custom title view, the back button and the share button all hang off this bar.
     */
    BBTActionBar actionBar;

    /**
     * Keys of the launch extras. In this class only the user id is sent to the server; flag and
     * fanState are stored and never read again.
     */
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_FANSTATE = "fanstate";

    // 要访问的用户Id
    String visitUserId = "";
    String flag = "";
    String fanState = "";

    /**
     * Set on each successful profile response and null until then; updateViews checks it before
     * filling the header.
     */
    UserCenterData userCenterData;

    // 自定顶部ActionBar标题
    UserTitleView headerView;
    /**
     * Share target for the right action-bar button. While it is null, tapping the button does
     * nothing.
     */
    ShareData shareData;
    // 列表控件
    XListView listView;
    private BBTLookListAdapter lookAdapter;
    private StoreItemAdapter storeAdapter;

    // 店家和晒单菜单
    BBTCustomTabBar tabBar;
    /**
     * A second tab bar, added as a list header so it scrolls with the list, while tabBar floats
     * above the list. Both bars carry the same two tabs and call the same switching logic.
     */
    BBTCustomTabBar headerTabBar;

    private BBTUserInfoView userInfoView;

    /**
     * Liked items come ten at a time and looks five at a time. lookListNum and likeListNum are the
     * counts asked for in the profile request.
     */
    private static final int PAGE_SIZE = 10;
    private static final int LOOK_PAGE_SIZE = 5;
    int lookListNum = LOOK_PAGE_SIZE;
    int likeListNum = PAGE_SIZE;
    /**
     * Each flag is set once a page comes back empty. switchTab reads them to decide whether to
     * offer load-more for the tab it shows.
     */
    boolean lookListEnd = false;
    boolean storeListEnd = false;

    /**
     * 0 is the looks tab and 1 the liked tab. The value picks the adapter and the list that
     * loadMore pages.
     */
    private int currentTab = 0;
    /**
     * Height and top offset of the list's pull header, as reported by onHeaderHeightChanged.
     * calcScrollY and switchTab use them to restore the scroll position.
     */
    private int headerHeight = 0;
    private int headerOffset = 0;

    /**
     * Backing lists, shared with the adapters by reference. The loaders append to them in place
     * and then notify the adapter.
     */
    List<LookDetail> looks = new ArrayList<LookDetail>();
    List<StoreItem> storeItems = new ArrayList<StoreItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtothers_center);

        // Without extras the three values stay empty strings. With extras, a missing key gives
        // null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            visitUserId = bundle.getString(KEY_USER_ID);
            flag = bundle.getString(KEY_FLAG);
            fanState = bundle.getString(KEY_FANSTATE);
        }

        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_otherscenter);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setRightButtonImage(R.drawable.ic_share_black);
        // Back closes the screen with the same exit animation that onBackPressed uses.
        actionBar.setBackButtonListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish,
                        R.anim.activity_finish_exit);

            }
        });
        actionBar.setRightButtonListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (shareData != null) {
                    BBTUtil.shareNewsTitle(BBTOthersCenterActivity.this,
                            shareData.wap_url, shareData.share_title, shareData.image_url,
                            shareData.share_text, shareData.share_text);
                }
            }

        });
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setRightBtnTextVisible(View.GONE);
        actionBar.invalidate();
        headerView = new UserTitleView(getApplicationContext());
        actionBar.setTopCustomView(headerView);

        // 此处是悬浮菜单
        tabBar = (BBTCustomTabBar) findViewById(R.id.bbt_otherscenter_tabbar);
        // Tab 1 fetches its first page only when no liked items are held yet, so returning to the
        // tab later keeps what was already loaded.
        tabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {

            @Override
            public void onTabClick(int i) {
                if (i == 0) {
                    switchTab(0);
                } else {
                    switchTab(1);
                    if (storeItems.size() == 0) {
                        loadMore();
                    }
                }
            }
        });

        tabBar.addTab(getResources().getString(
                R.string.text_usercenter_bar_ta_post));
        tabBar.addTab(getResources().getString(
                R.string.text_usercenter_bar_ta_like));

        // The floating bar starts hidden; onScroll shows it once the list is scrolled to position
        // 2 or beyond.
        tabBar.setSelectTab(0);
        tabBar.setVisibility(View.INVISIBLE);
        tabBar.bringToFront();

        // The listener set here receives onRefresh and onLoadMore; the scroll listener drives the
        // floating tab bar.
        listView = (XListView) findViewById(R.id.bbt_otherscenter_listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(this);

        // First list header, the profile card. Its star and shop-show taps switch tabs the same
        // way the tab bars do, including the first liked-page fetch.
        userInfoView = new BBTUserInfoView(AppContext.getInstance());
        userInfoView.setId(R.id.id_usercenter_view_userinfo);
        userInfoView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        userInfoView
                .setOnClickOtherUserInfoListener(new BBTUserInfoView.OnClickOtherUserInfoListener() {

                    @Override
                    public void onClickStar() {
                        switchTab(0);
                    }

                    @Override
                    public void onClickShopShow() {
                        switchTab(1);
                        if (storeItems.size() == 0) {
                            loadMore();
                        }
                    }
                });
        // Both headers are added before the first setAdapter call, which older ListView versions
        // require.
        listView.addHeaderView(userInfoView);

        headerTabBar = new BBTCustomTabBar(AppContext.getInstance());
        AbsListView.LayoutParams headerViewParms = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        headerTabBar.setLayoutParams(headerViewParms);
        headerTabBar.setOnClickTabListener(new BBTCustomTabBar.TabClickListener() {

            @Override
            public void onTabClick(int i) {
                if (i == 0) {
                    switchTab(0);
                } else {
                    switchTab(1);
                    if (storeItems.size() == 0) {
                        loadMore();
                    }
                }
            }
        });
        headerTabBar.addTab(getResources().getString(
                R.string.text_usercenter_bar_ta_post));
        headerTabBar.addTab(getResources().getString(
                R.string.text_usercenter_bar_ta_like));

        headerTabBar.setSelectTab(0);
        listView.addHeaderView(headerTabBar);

        // The looks adapter is built and shown first because currentTab starts at 0. autoRefresh
        // is called only after the adapter is in place.
        ensureLookAdapter();
        listView.setAdapter(lookAdapter);
        listView.autoRefresh();
    }

    @Override
    public void onBackPressed() {
        // The custom exit animation is applied after finishing, so the screen leaves the same way
        // as with the action-bar back button.
        super.onBackPressed();
        finish();
        overridePendingTransition(
                R.anim.activity_finish, R.anim.activity_finish_exit);
    }

    /**
     * Fetches the profile: the visited id, zero for both message boundaries, and how many liked
     * items (10) and looks (5) to include. On success the parsed data drives updateViews, and a
     * server-side error is toasted. A network error stops both indicators and turns off load-more
     * until a later success or a tab switch turns it back on.
     */
    private void loadUserCenter() {
        HashMap paramsMap = new HashMap();
        paramsMap.put("visitUserId", visitUserId);
        paramsMap.put("likeMsgBoundaryId", 0);
        paramsMap.put("commentMsgBoundaryId", 0);
        paramsMap.put("likeListNum", likeListNum);
        paramsMap.put("lookListNum", lookListNum);

        JSONObject params = new JSONObject(paramsMap);
        HttpRequestManager.getInstance().request(
                com.baozi.bangbangtang.util.ApiUrls.getUserCenterUrl(), params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both indicators are stopped whatever the outcome, before the result is
                        // checked.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (BBTUtil.isErrorFree(response)) {
                            userCenterData = UserCenterData.parse(response);

                            updateViews();

                        } else {
                            // On a failure reported by the server, its message is shown and the
                            // data already on screen stays.
                            BBTUtil.toastMessage(response);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false);
                    }
                });

    }

    /**
     * Swaps the adapter on the list and tries to keep the visible scroll offset; it does nothing
     * if the tab is already current. The position and the pixel offset are read before setAdapter,
     * since changing the adapter resets the list's scroll.
     */
    private void switchTab(int i) {
        if (currentTab != i) {
            int index = listView.getFirstVisiblePosition();

            int scrollY = calcScrollY(listView);
            if (i == 0) {
                ensureLookAdapter();
                listView.setAdapter(lookAdapter);
                lookAdapter.notifyDataSetChanged();
                // Load-more is turned back on only if this tab has not yet hit an empty page.
                if (lookListEnd) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                // For the first two rows the pixel offset is restored as well. At index 0 the
                // offset is headerHeight minus scrollY: with headerHeight 0 and a first child top
                // of -40, scrollY is 40, so the row is placed at -40, where it was. Deeper rows
                // only get their position back.
                listView.setSelection(index);
                if (index < 2) {
                    listView.setSelectionFromTop(index, (index == 0 ? headerHeight : 0) - scrollY);
                }
            } else {
                ensureStoreAdapter();
                listView.setAdapter(storeAdapter);
                storeAdapter.notifyDataSetChanged();
                if (storeListEnd) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
                listView.setSelection(index);
                if (index < 2) {
                    listView.setSelectionFromTop(index, (index == 0 ? headerHeight : 0) - scrollY);
                }
            }
            // The tab handlers call loadMore right after switchTab, and loadMore reads currentTab,
            // so it must be updated here before returning.
            currentTab = i;
        }
    }

    /**
     * Builds the liked-items adapter once over storeItems; later calls hand it the same list
     * again.
     */
    private void ensureStoreAdapter() {
        if (storeAdapter == null) {
            storeAdapter = new StoreItemAdapter(
                    getApplicationContext(),
                    storeItems, new StoreItemAdapter.StoreItemListener() {

                @Override
                public void onItemClicked(StoreItem item) {
                    // A liked look opens its detail, a liked item its sell page.
                    if (item.storeType == 0 && item.look != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString(BBTLookDetailActivity.EXTRA_LOOK_ID, item.look.lookId);
                        BBTUtil.launchActivity(BBTOthersCenterActivity.this, BBTLookDetailActivity.class, bundle);
                    } else if (item.item != null && item.item.itemId != null) {
                        VcRouter.routeUrl("openvc://?vc=sellitemvc&itemid=" + item.item.itemId,
                                BBTOthersCenterActivity.this);
                    }
                }

                // Text taps route to the text's uri; a null struct is ignored.
                @Override
                public void onTextClicked(TextStruct textStruct) {
                    if (textStruct != null) {
                        VcRouter.routeUrl(textStruct.uri, BBTOthersCenterActivity.this);
                    }
                }
            });
        } else {
            storeAdapter.setItems(storeItems);
        }
    }

    /**
     * Builds the looks adapter once over looks, in the same way. A look tap opens that look's
     * detail screen by id, but only when the item view holds data.
     */
    private void ensureLookAdapter() {

        if (lookAdapter == null) {
            lookAdapter = new BBTLookListAdapter(
                    looks, new OnLookItemClickListener() {

                @Override
                public void onLookItemClicked(
                        BBTUserCenterLookItemView v) {
                    Bundle bundle = new Bundle();
                    LookDetail look = v.getData();
                    if (look != null) {
                        bundle.putString(
                                BBTLookDetailActivity.EXTRA_LOOK_ID,
                                look.lookId);

                        BBTUtil.launchActivity(
                                BBTOthersCenterActivity.this,
                                BBTLookDetailActivity.class,
                                bundle);
                    }
                }
            });
        } else {
            lookAdapter.setData(looks);
        }
    }

    /*
         * 刷新页面
         */
    public void updateViews() {

        // Both adapters are made to exist first because both are notified below, even if the liked
        // tab was never opened.
        ensureStoreAdapter();
        ensureLookAdapter();

        // The adapter is chosen from currentTab. Both adapters are notified, so
        // whichever tab is shown next is already up to date.
        if (currentTab == 0) {
            listView.setAdapter(lookAdapter);
        } else {
            listView.setAdapter(storeAdapter);
        }

        storeAdapter.notifyDataSetChanged();
        lookAdapter.notifyDataSetChanged();

        // The profile card and the title are filled only after a response has been parsed.
        if (userCenterData != null) {
            userInfoView.setData(userCenterData);

            // Name, gender and age come from visitUser. When visitUser is missing, the title keeps
            // its previous values.
            if (userCenterData.visitUser != null) {
                headerView.setUserName(userCenterData.visitUser.nick);
                headerView.setGender(userCenterData.visitUser.gender);
                headerView.setAge(userCenterData.visitUser.age);
                // Badges are cleared and rebuilt only when the list has entries. Each matching
                // icon loads asynchronously and is added when it arrives, so icons appear in the
                // order their loads complete.
                if (userCenterData.visitUser.badgeList != null && userCenterData.visitUser.badgeList.size() > 0) {
                    headerView.clearBadges();
                    for (Badge badge : userCenterData.visitUser.badgeList) {
                        // Only a badge that has an icon URL and whose name equals this fixed
                        // string is shown.
                        if (badge.iconUrl != null && badge.name.equals("\u7cd6\u4e3b")) {
                            ImageLoader.getInstance().loadImage(badge.iconUrl, BBTUtil.getMemoryAndDiskOptions(), new SimpleImageLoadingListener() {
                                @Override
                                public void onLoadingComplete(
                                        String imageUri,
                                        View view,
                                        Bitmap loadedImage) {

                                    headerView.addBadge(loadedImage);

                                    super.onLoadingComplete(
                                            imageUri, view,
                                            loadedImage);
                                }
                            });
                        }
                    }
                } else {
                    headerView.clearBadges();
                }
            }
        }
        // The list is re-laid out so header rows whose content just changed get measured again.
        listView.requestLayout();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * A pull refresh reloads only the profile; the look and liked lists are not cleared or
     * refetched here.
     */
    @Override
    public void onRefresh() {
        loadUserCenter();
    }

    /**
     * currentTab decides which list gets paged.
     */
    private void loadMore() {
        if (currentTab == 0) {
            loadMoreLooks();
        } else {
            loadMoreStores();
        }
    }

    /**
     * Requests the next page of liked items after the last one held, sending its storeId as
     * boundaryId. When the last item or its id is missing, boundaryId is left out. An empty page
     * marks the end and disables load-more; a non-empty page is appended and load-more stays on.
     */
    private void loadMoreStores() {
        HashMap params = new HashMap();
        if (storeItems != null) {
            StoreItem st = BBTUtil.getListItem(storeItems, storeItems.size() - 1);
            if (st != null && st != null && st.storeId != null) {
                params.put("boundaryId", st.storeId);
            }
        }
        params.put("num", PAGE_SIZE);
        params.put("visitUserId", visitUserId);

        JSONObject paramsJSON = new JSONObject(params);
        HttpRequestManager.getInstance().request(
                com.baozi.bangbangtang.util.ApiUrls.getLikedListUrl(), paramsJSON,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (BBTUtil.isErrorFree(response)) {
                            JSONArray items = null;
                            try {
                                // getJSONArray throws when the key is missing. That lands in the
                                // catch and leaves the list and the end flag unchanged.
                                items = response.getJSONArray("item");
                                if (items == null || items.length() == 0) {
                                    storeListEnd = true;
                                    listView.setPullLoadEnable(false);

                                } else {
                                    // Null entries and entries that StoreItem.parse rejects are
                                    // skipped, so a page can add fewer than ten items.
                                    List<StoreItem> newStoreItems = new ArrayList<StoreItem>();
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject storeJsonObject = items.getJSONObject(i);
                                        if (storeJsonObject != null) {
                                            StoreItem item = StoreItem
                                                    .parse(storeJsonObject);
                                            if (item != null)
                                                newStoreItems.add(item);
                                        }
                                    }
                                    // storeAdapter exists here: currentTab becomes 1 only through
                                    // switchTab(1), which builds it.
                                    appendStores(newStoreItems);
                                    listView.setPullLoadEnable(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BBTUtil.toastMessage(response);
                        }
                    }

                }, new Response.ErrorListener() {
                    // A network failure turns off load-more but does not set storeListEnd, so
                    // switching back to this tab offers load-more again.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false);
                    }
                });
    }

    /**
     * Pages the user's own looks in the same way as loadMoreStores, five at a time, with the last
     * lookId as the boundary.
     */
    private void loadMoreLooks() {

        HashMap params = new HashMap();
        if (looks != null) {
            LookDetail look = BBTUtil.getListItem(looks, looks.size() - 1);
            if (look != null && look != null && look.lookId != null) {
                params.put("boundaryId", look.lookId);
            }
        }
        params.put("num", LOOK_PAGE_SIZE);
        params.put("visitUserId", visitUserId);
        JSONObject paramsJSON = new JSONObject(params);
        HttpRequestManager.getInstance().request(
                com.baozi.bangbangtang.util.ApiUrls.getCreatedLookListUrl(), paramsJSON,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        if (BBTUtil.isErrorFree(response)) {
                            JSONArray items = null;
                            try {
                                items = response.getJSONArray("item");
                                if (items == null || items.length() == 0) {
                                    lookListEnd = true;
                                    listView.setPullLoadEnable(false);

                                } else {
                                    List<LookDetail> newLookitems = new ArrayList<LookDetail>();
                                    for (int i = 0; i < items.length(); i++) {
                                        JSONObject lookJsonObject = items.getJSONObject(i);
                                        if (lookJsonObject != null) {
                                            LookDetail look = LookDetail.parse(lookJsonObject);
                                            if (look != null)
                                                newLookitems.add(look);
                                        }
                                    }

                                    // lookAdapter is built in onCreate, before any load can run.
                                    appendLooks(newLookitems);

                                    listView.setPullLoadEnable(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            BBTUtil.toastMessage(response);
                        }

                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        listView.setPullLoadEnable(false);
                    }
                });
    }

    /**
     * Appends in place to the list the adapter holds, then notifies it. Duplicates are not
     * filtered.
     */
    private void appendLooks(List<LookDetail> newLookitems) {
        looks.addAll(newLookitems);
        lookAdapter.notifyDataSetChanged();
    }

    private void appendStores(List<StoreItem> newStoreItems) {
        storeItems.addAll(newStoreItems);
        storeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        loadMore();

    }

    /**
     * The floating tab bar is shown only from position 2 on; below that it stays hidden so it does
     * not cover the list's top rows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem < 2) {
            tabBar.setVisibility(View.INVISIBLE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onXScrolling(View view) {

    }

    /**
     * Called as the pull header resizes; its y position is kept as headerOffset.
     */
    @Override
    public void onHeaderHeightChanged(boolean expanded, int y, int height) {
        this.headerHeight = height;
        this.headerOffset = y;
    }

    /**
     * Estimates in pixels how far the list has scrolled, using the first visible child. At
     * position 0 the result is -top plus headerHeight, and at position 1 it is just -top. Beyond
     * that it assumes every row from 2 on has the first child's height: at position 4 with top
     * -10, child height 300 and headerOffset 20, it gives 10 + 600 + 20 = 630. With no children it
     * returns 0.
     */
    public int calcScrollY(AbsListView listView) {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();

        int y = 0;
        if (firstVisiblePosition == 0) {
            y = -top + headerHeight;

        } else if (firstVisiblePosition == 1) {
            y = -top;
        } else {
            y = -top + c.getHeight() * (firstVisiblePosition - 2) + headerOffset;
        }
        return y;
    }
}
