/*
 * Presents a blurred, dialog-like picker that lists the user's liked, bought or cart items, chosen
 * by the flag extra. The list supports pull-to-refresh and load-more. onRefresh sets the title and
 * loads from boundary "0"; onLoadMore loads from lastItemId. Each loader asks for 20 items and, on
 * success, replaces or appends to the shared items list, updates lastItemId, and switches between
 * the list and the empty view. Tapping an item opens the sell-item screen with a tip extra chosen
 * by the genre extra, returns RESULT_OK and closes. The screen registers with EventBus on create,
 * unregisters on destroy, and reloads on a login event.
 */
package com.baozi.bangbangtang.homepage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.BoughtItem;
import com.baozi.bangbangtang.model.CartItemData;
import com.baozi.bangbangtang.model.StoredItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：BBTGuideItemListActivity 类表示选择单品页面
 */

public class BBTGuideItemListActivity extends BaseActivity implements XListView.XListViewListener{
    /**
     * Expected values of the flag extra. Any other value makes onRefresh and onLoadMore do
     * nothing.
     */
    public static final String TYPE_LIKE = "like"; // 喜欢单品列表
    public static final String TYPE_BUY = "buy"; // 已购买单品列表
    public static final String TYPE_CART = "cart"; // 购物车单品列表

    /**
     * The genre extra takes GENRE_RECOMMEND or GENRE_ITEMBOX and only decides which tip extra the
     * sell-item screen receives.
     */
    public static final String EXTRA_GENRE = "genre";
    public static final String EXTRA_FLAG = "flag";
    public static final String GENRE_RECOMMEND = "recommend";
    public static final String GENRE_ITEMBOX = "itembox";

    private XListView listView;
    private TextView cancelButton;
    private TextView titleView;
    private String flag;
    private RecommendItemAdapter adapter;
    /**
     * Shared by all three loaders. It is replaced when a load starts from "0" or no list exists
     * yet; otherwise new pages are appended.
     */
    private List<Item> items;
    /**
     * Boundary for the next load-more: the itemId of the last item after each non-empty result. It
     * is null before the first such result.
     */
    private String lastItemId;  // 最后1个Item 的Id，上拉加载的时候使用
    private String genre;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 高斯模糊实现透明Dialog效果
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(BBTGuideItemListActivity.this);

        setContentView(R.layout.activity_guide_item_list);

        // 注册Event Bus
        EventBus.getDefault().register(this);

        // flag and genre are read once here and compared with equals later, so callers must set
        // both extras.
        flag = getIntent().getStringExtra(EXTRA_FLAG);
        genre = getIntent().getStringExtra(EXTRA_GENRE);

        cancelButton = (TextView)findViewById(R.id.bbt_guide_item_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView = (TextView)findViewById(R.id.bbt_guide_item_title);

        listView = (XListView)findViewById(R.id.bbt_guide_item_gridview);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Load-more is on from the start; each response then turns it off when the server reports
        // the end of the list.
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
        listView.autoRefresh();
        // The adapter starts with a null list; the loaders fill it through setItems.
        adapter = new RecommendItemAdapter(BBTGuideItemListActivity.this, null);
        adapter.setListener(new RecommendItemAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String itemId) {
                Intent intent = new Intent(BBTGuideItemListActivity.this, BBTSellItemActivity.class);
                intent.putExtra("itemId", itemId);
                // A genre other than the two constants adds no tip extra, and only the item id is
                // passed.
                if (genre.equals(GENRE_RECOMMEND)) {
                    intent.putExtra("recommend_tip", true);
                } else if (genre.equals(GENRE_ITEMBOX)) {
                    intent.putExtra("album_tip", true);
                }

                startActivity(intent);
                // RESULT_OK tells the caller that an item was picked; the picker closes right
                // after starting the sell-item screen.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        listView.setAdapter(adapter);

        emptyView = (TextView) findViewById(R.id.bbt_guide_item_nothing);
    }

    // 下拉刷新的方法
    @Override
    public void onRefresh() {
        // Each refresh sets the title and restarts from boundary "0", which the loaders treat as a
        // first page. For example, flag "cart" shows the cart title and calls loadCartItems("0").
        if (flag.equals(TYPE_LIKE)) {
            titleView.setText("我的喜欢");
            loadLikedItems("0");
        } else if (flag.equals(TYPE_BUY)) {
            titleView.setText("已买到的");
            loadBoughtItems("0");
        } else if (flag.equals(TYPE_CART)) {
            titleView.setText("购物车");
            loadCartItems("0");
        }
    }

    // 上拉加载的方法
    @Override
    public void onLoadMore() {
        // Continues from lastItemId. Because that id is not "0", the loaders append rather than
        // replace.
        if (flag.equals(TYPE_LIKE)) {
            loadLikedItems(lastItemId);
        } else if (flag.equals(TYPE_BUY)) {
            loadBoughtItems(lastItemId);
        } else if (flag.equals(TYPE_CART)) {
            loadCartItems(lastItemId);
        }
    }

    /**
     * Every success and error path of the three loaders calls this, so it stops both indicators
     * whatever kind of load was running.
     */
    private void stopLoading() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

    /**
     * 功能：加载用户喜欢的item
     * @param boundaryId 加载的单品Id
     */
    private void loadLikedItems(String boundaryId) {
        // The request body carries the boundary and a page size of 20; the cart and bought loaders
        // build the same body.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("boundaryId", boundaryId);
            jsonParams.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getStoredItemListUrl(), jsonParams,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        // Only errno "0" with non-null data updates the list; other replies leave
                        // it unchanged and go straight to stopLoading.
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            StoredItem newItem = GsonHelper.fromJson(respondData.data, StoredItem.class);
                            if (newItem != null) {
                                // Appends only when a list exists and the boundary is not "0";
                                // otherwise the list is replaced. For example, a first page of 20
                                // followed by a load-more from lastItemId gives 40 entries.
                                if (items != null && !boundaryId.equals("0")) {
                                    items.addAll(newItem.storedItemList);
                                } else {
                                    items = newItem.storedItemList;
                                }

                                // A non-empty list is shown and the empty text hidden. An empty
                                // result hides the list with INVISIBLE, which keeps its layout
                                // space, and shows the liked-items empty message.
                                if (items.size() > 0) {
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);

                                    // lastItemId is taken from the last item of the whole combined
                                    // list, so the next load-more continues after everything
                                    // already shown.
                                    Item item = items.get(items.size() - 1);
                                    lastItemId = item.itemId;
                                } else {
                                    listView.setVisibility(View.INVISIBLE);
                                    emptyView.setText("还没有喜欢过单品");
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                // isStoredItemEnd true turns load-more off for this list.
                                listView.setPullLoadEnable(!newItem.isStoredItemEnd);
                            }
                        }
                        stopLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoading();
                    }
                });
    }

    /**
     * 功能：加载购物车item
     * @param boundaryId 加载的单品Id
     */
    private void loadCartItems(String boundaryId) {
        // Same flow as loadLikedItems, but it posts to the cart URL, reads cartItemList and
        // isCartItemEnd, and shows the cart empty message.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("boundaryId", boundaryId);
            jsonParams.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getCartItemListUrl(), jsonParams,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            CartItemData newItem = GsonHelper.fromJson(respondData.data, CartItemData.class);
                            if (newItem != null) {
                                // Append or replace follows the same boundary rule as the liked
                                // loader.
                                if (items != null && !boundaryId.equals("0")) {
                                    items.addAll(newItem.cartItemList);
                                } else {
                                    items = newItem.cartItemList;
                                }

                                if (items.size() > 0) {
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();

                                    Item item = items.get(items.size() - 1);
                                    lastItemId = item.itemId;
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    listView.setVisibility(View.INVISIBLE);
                                    emptyView.setText("购物车空荡荡");
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                                // isCartItemEnd true turns load-more off.
                                listView.setPullLoadEnable(!newItem.isCartItemEnd);
                            }
                        }
                        stopLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoading();
                    }
                });
    }

    /**
     * 功能：加载已经买到的item
     * @param boundaryId 加载的单品Id
     */
    private void loadBoughtItems(String boundaryId) {
        // Same flow as loadLikedItems, but it posts to the bought-items URL, reads boughtItemList
        // and isBoughtItemEnd, and shows the bought empty message.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("boundaryId", boundaryId);
            jsonParams.put("num", 20);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getBoughtItemListUrl(), jsonParams,
                new Response.Listener<BBTRespondData>() {
                    @Override
                    public void onResponse(BBTRespondData respondData) {
                        if (respondData.errno.equals("0") && respondData.data != null) {
                            BoughtItem newItem = GsonHelper.fromJson(respondData.data, BoughtItem.class);
                            if (newItem != null) {
                                // Append or replace follows the same boundary rule as the other
                                // two loaders.
                                if (items != null && !boundaryId.equals("0")) {
                                    items.addAll(newItem.boughtItemList);
                                } else {
                                    items = newItem.boughtItemList;
                                }

                                if (items.size() > 0) {
                                    adapter.setItems(items);
                                    adapter.notifyDataSetChanged();

                                    Item item = items.get(items.size() - 1);
                                    lastItemId = item.itemId;
                                    listView.setVisibility(View.VISIBLE);
                                    emptyView.setVisibility(View.GONE);

                                } else {
                                    listView.setVisibility(View.INVISIBLE);
                                    emptyView.setText("还没有购买过商品");
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                                // isBoughtItemEnd true turns load-more off.
                                listView.setPullLoadEnable(!newItem.isBoughtItemEnd);
                            }
                        }
                        stopLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopLoading();
                    }
                });
    }

    /**
     * Without a thread mode, EventBus delivers on the posting thread.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        BBTEvent.EventType type = event.getEventType();

        // Only login events act here. They restart the refresh path, so the list reloads from
        // boundary "0".
        if (type == BBTEvent.EventType.login) {
            listView.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the bus stops delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
