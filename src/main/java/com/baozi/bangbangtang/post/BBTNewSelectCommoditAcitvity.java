/*
 * Lets the user pick one of their bought or liked items and returns it to the calling screen as
 * the activity result. Two XListViews, each with its own ItemGridAdapter, share one layout. The
 * tab headers choose which list is visible and set currentTab, which decides whether load-more and
 * the empty-state text apply to the bought list (0) or the liked list (1). A refresh sends one
 * request that fills both lists at once. Load-more pages only the current tab's list, using the
 * sortId of its last item as the boundary. Every response and error ends in stopListLoading, which
 * stops the loading indicators on both lists.
 */
package com.baozi.bangbangtang.post;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.BoughtItem;
import com.baozi.bangbangtang.model.MyItemList;
import com.baozi.bangbangtang.model.StoredItem;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is the XListViewListener for both lists, so onRefresh and onLoadMore fire for
 * whichever list the user pulls; the handlers tell the lists apart only through currentTab.
 */
public class BBTNewSelectCommoditAcitvity extends BaseActivity implements XListView.XListViewListener{

    private TextView cancelButton;
    private RelativeLayout likeLayout;
    private RelativeLayout boughtLayout;
    private View likeLine;
    private View boughtLine;
    private XListView boughtListView;
    private XListView likeListView;
    private TextView emptyView;

    /**
     * boughtAdapter feeds boughtListView and storedAdapter feeds likeListView; both start with no
     * items and are filled by setItems in the network callbacks.
     */
    private ItemGridAdapter boughtAdapter;
    private ItemGridAdapter storedAdapter;

    private List<String> selectedNames;
    /**
     * Each boundary id is set from the sortId of the last item before a page request; if it is
     * null or empty, load-more returns without sending anything.
     */
    private String storedBoundaryId;
    /**
     * End flags come from the server; negated, they decide whether pull-to-load-more is enabled on
     * the matching list.
     */
    private boolean storedItemsEnd;
    private String boughtBoundaryId;
    private boolean boughtItemsEnd;
    private List<Item> storedItems;
    private List<Item> boughtItems;
    private boolean needReload;

    /**
     * 0 selects the bought tab and 1 the liked tab; onLoadMore and updateListState treat any other
     * value as bought.
     */
    private int currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_select_commodit);
        BlurBehind.getInstance().withAlpha(80).withFilterColor(Color.parseColor("#000000")).setBackground(BBTNewSelectCommoditAcitvity.this);

        cancelButton = (TextView)findViewById(R.id.bbt_new_select_commodit_cancel);
        cancelButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        likeLayout = (RelativeLayout)findViewById(R.id.bbt_new_select_commodit_like_layout);
        likeLine = findViewById(R.id.bbt_new_select_commodit_like_line);
        boughtLayout = (RelativeLayout)findViewById(R.id.bbt_new_select_commodit_bought_layout);
        boughtLine = findViewById(R.id.bbt_new_select_commodit_bought_line);
        boughtListView = (XListView) findViewById(R.id.bbt_select_commodit_bought_xlistview);
        likeListView = (XListView) findViewById(R.id.bbt_select_commodit_like_xlistview);
        emptyView = (TextView) findViewById(R.id.bbt_new_select_commodit_nothing_view);

        // Switching tabs shows the chosen list, hides the other and calls autoRefresh, so the
        // shared emptyView and the pull-load state are recomputed for the new tab.
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeLine.setVisibility(View.VISIBLE);
                boughtLine.setVisibility(View.INVISIBLE);
                likeListView.setVisibility(View.VISIBLE);
                boughtListView.setVisibility(View.GONE);
                likeListView.autoRefresh();
                // currentTab is assigned after autoRefresh, which works because updateListState
                // reads it only when the response arrives later through Volley's callback.
                currentTab = 1;
                needReload = false;
            }
        });
        boughtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                likeLine.setVisibility(View.INVISIBLE);
                boughtLine.setVisibility(View.VISIBLE);
                likeListView.setVisibility(View.GONE);
                boughtListView.setVisibility(View.VISIBLE);
                boughtListView.autoRefresh();
                currentTab = 0;
                needReload = false;
            }
        });

        boughtListView.setPullLoadEnable(false);
        boughtListView.setPullRefreshEnable(true);
        boughtListView.setAutoLoadEnable(true);
        boughtListView.setXListViewListener(BBTNewSelectCommoditAcitvity.this);
        boughtAdapter = new ItemGridAdapter(BBTNewSelectCommoditAcitvity.this, null);
        // Tapping an item returns it under the key send_item_from_store with RESULT_OK and closes
        // the picker. The liked list uses the same key, so the caller receives no indication of
        // which tab the item came from.
        boughtAdapter.setItemClickListener(new ItemGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Item item) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("send_item_from_store",item);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
            }
        });
        boughtListView.setAdapter(boughtAdapter);

        likeListView.setPullLoadEnable(false);
        likeListView.setPullRefreshEnable(true);
        likeListView.setAutoLoadEnable(true);
        likeListView.setXListViewListener(BBTNewSelectCommoditAcitvity.this);
        storedAdapter = new ItemGridAdapter(BBTNewSelectCommoditAcitvity.this, null);
        storedAdapter.setItemClickListener(new ItemGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Item item) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("send_item_from_store",item);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.activity_look_start, R.anim.activity_look_start_finish);
            }
        });
        likeListView.setAdapter(storedAdapter);


        // Performs a tap on the bought tab, so the screen opens on that tab and autoRefresh starts
        // its first load.
        boughtLayout.callOnClick();

    }


    // Reloads both item lists from the first page
    @Override
    public void onRefresh() {
        // Turning off load-more on both lists keeps paging off while the first page reloads.
        // updateListState turns it back on only for the current tab's list; the other list stays
        // off until its tab is shown and refreshed.
        likeListView.setPullLoadEnable(false);
        boughtListView.setPullLoadEnable(false);

        // The request has no body, and its single response carries both lists together with their
        // end flags.
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getMyItemListUrl(),
                (JSONObject)null,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BBTRespondData) response);
                    }

                    public void handleResponse(BBTRespondData response) {
                        // The items are applied only when errno is "0" and data is not null; any
                        // other reply leaves the old items on screen but still stops the loading
                        // indicators.
                        if (response.errno.equals("0") && (response.data != null)) {
                            MyItemList result = GsonHelper.getGson().fromJson(response.data, MyItemList.class);
                            if (result != null) {
                                // The lists in the response replace the fields outright,
                                // discarding any pages that load-more added earlier.
                                boughtItems = result.boughtItemList;
                                storedItems = result.storedItemList;
                                boughtItemsEnd = result.isBoughtItemEnd;
                                storedItemsEnd = result.isStoredItemEnd;

                                boughtAdapter.setItems(boughtItems);
                                storedAdapter.setItems(storedItems);

                                updateListState();
                            }
                        }
                        stopListLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopListLoading();
                    }
                }
        );
    }

    @Override
    public void onLoadMore() {
        //LoadMore Items
        switch (currentTab) {
            case 0:
                loadMoreBoughtItems();
                break;
            case 1:
                loadMoreStoredItems();
                break;
            default:
                loadMoreBoughtItems();
                break;
        }
    }
    public void loadMoreBoughtItems() {
        // The boundary is the sortId of the last item in the list. For example, with 20 bought
        // items, the 20th item's sortId is sent as boundaryId with num 10 to ask for the next ten.
        // If the list is null or empty, the earlier boundary is kept.
        if (boughtItems != null) {
            if (boughtItems.size() > 0) {
                Item lastBoughtItem = boughtItems.get(boughtItems.size() - 1);
                if (lastBoughtItem != null) {
                    boughtBoundaryId = lastBoughtItem.sortId;
                }
            }
        }

        // Without a boundary there is no page to continue from, so no request is sent.
        if (TextUtils.isEmpty(boughtBoundaryId)) {
            return;
        }
        JSONObject paramsJsonObj = new JSONObject();
        try {
            paramsJsonObj.put("boundaryId", boughtBoundaryId);
            paramsJsonObj.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getBoughtItemListUrl(),
                paramsJsonObj, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BBTRespondData) response);
                    }

                    public void handleResponse(BBTRespondData response) {
                        if (response.errno.equals("0") && (response.data != null)) {
                            BoughtItem result = GsonHelper.getGson().fromJson(response.data, BoughtItem.class);
                            if (result != null) {

                                // When the list already has items, the new page is appended to it
                                // in place; a null or empty list is replaced by the page's list.
                                if (boughtItems != null && boughtItems.size() > 0) {
                                    boughtItems.addAll(result.boughtItemList);
                                } else {
                                    boughtItems = result.boughtItemList;
                                }
                                boughtAdapter.setItems(boughtItems);

                                // Updating the end flag here is what turns pull-load off once the
                                // last page has arrived.
                                boughtItemsEnd = result.isBoughtItemEnd;

                                updateListState();
                            }
                        }
                        stopListLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopListLoading();
                    }
                }
        );

    }


    /**
     * Same steps as loadMoreBoughtItems, applied to the liked list: it uses storedBoundaryId, the
     * stored-item URL and the StoredItem response shape.
     */
    public void loadMoreStoredItems() {
        if (storedItems != null) {
            if (storedItems.size() > 0) {
                Item lastStoredItem = storedItems.get(storedItems.size() - 1);
                if (lastStoredItem != null) {
                    storedBoundaryId = lastStoredItem.sortId;
                }
            }
        }

        if (TextUtils.isEmpty(storedBoundaryId)) {
            return;
        }
        JSONObject paramsJsonObj = new JSONObject();
        try {
            paramsJsonObj.put("boundaryId", storedBoundaryId);
            paramsJsonObj.put("num", 10);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getStoredItemListUrl(),
                paramsJsonObj, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((BBTRespondData) response);
                    }

                    public void handleResponse(BBTRespondData response) {
                        if (response.errno.equals("0") && (response.data != null)) {
                            StoredItem result = GsonHelper.getGson().fromJson(response.data, StoredItem.class);
                            if (result != null) {

                                if (storedItems != null && storedItems.size() > 0) {
                                    storedItems.addAll(result.storedItemList);
                                } else {
                                    storedItems = result.storedItemList;
                                }
                                storedAdapter.setItems(storedItems);
                                storedItemsEnd = result.isStoredItemEnd;

                                updateListState();
                            }
                        }
                        stopListLoading();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopListLoading();
                    }
                }
        );


    }



    /**
     * Stops refresh and load-more on both lists, not only on the list that started the request,
     * because the callbacks do not record which list asked.
     */
    public void stopListLoading() {
        boughtListView.stopRefresh();
        boughtListView.stopLoadMore();
        likeListView.stopRefresh();
        likeListView.stopLoadMore();
    }

    /**
     * Recomputes the shared emptyView, the pull-load flag and the adapter redraw for the current
     * tab only; the hidden list's adapter is not notified here. For example, on tab 1 with zero
     * liked items, the liked empty message is shown and load-more is enabled only if
     * storedItemsEnd is false.
     */
    public void updateListState() {
        switch (currentTab) {
            case 0:
                if (boughtItems != null && boughtItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText("您购买过的商品会出现在这里");
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Load-more stays available until the server marks the list as ended.
                boughtListView.setPullLoadEnable(!boughtItemsEnd);
                boughtAdapter.notifyDataSetChanged();
                break;
            case 1:
                if (storedItems != null && storedItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText("您喜欢过的商品会出现在这里");
                    emptyView.setVisibility(View.VISIBLE);
                }
                likeListView.setPullLoadEnable(!storedItemsEnd);
                storedAdapter.notifyDataSetChanged();
                break;
            default:
                if (boughtItems != null && boughtItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setText("您购买过的商品会出现在这里");
                    emptyView.setVisibility(View.VISIBLE);
                }
                boughtListView.setPullLoadEnable(!boughtItemsEnd);
                boughtAdapter.notifyDataSetChanged();
                break;

        }

    }

}
