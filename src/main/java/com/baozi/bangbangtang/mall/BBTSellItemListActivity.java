/*
 * Shows a category's items two per row in a pull-to-refresh list, with sort and filter controls
 * that reload from the first page. Each load goes through loadFirstPage or loadNextPage, which
 * post the same category list request. The first replaces the list, and the second appends to it,
 * sending the last shown item's id as boundaryId so the server continues after it. listGeneration
 * is bumped on each first-page load and checked by next-page responses, so a page requested under
 * old sort or filter settings is dropped. Two selector copies are kept in step: one scrolls as a
 * list header, and the other floats above the list once that header leaves the screen.
 */
package com.baozi.bangbangtang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.filter.FilterView;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetGategoryItemListData;
import com.baozi.bangbangtang.model.GetGroupSelector;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTSellItemListActivity extends BaseActivity implements AbsListView.OnScrollListener,
		BBTSelectorHeaderView.SortListener, XListView.XListViewListener {
	/**
	 * Intent extra keys read in onCreate; callers starting this activity put the category id and
	 * the action bar title under them.
	 */
	public static final String CATEGORY_ID_EXTRA = "categoryId";
	public static final String TITLE_EXTRA = "sellitem_list_title";

	private BBTActionBar actionBar;
	private BBTSelectorHeaderView selectorHeader;
	/**
	 * The list-header copy of the selector, separate from selectorHeader, which sits in the layout
	 * above the list.
	 */
	private BBTSelectorHeaderView headerSelectorView;
    private XListView listView;

	private ItemPairAdapter adapter;
	private List<Item> itemList;
    private GetGategoryItemListData categoryData;
    private GetGroupSelector groupSelector;
    private List<Selector> selectorList;
    private HashMap<String, Boolean> selectedFilters;
    private String categoryId;
	/**
	 * Id of the last loaded item, sent as boundaryId so the next page starts after it; it is reset
	 * on every first-page load.
	 */
	private String lastItemId;
	private String orderBy;
    private String title;
    private boolean isEnd;
    /**
     * Bumped by loadFirstPage; a next-page request captures it, and its response is applied only
     * if the value still matches.
     */
    private int listGeneration;

    /**
     * Tracks whether headerSelectorView is attached to the list. It starts true because initUI
     * adds the header, and it prevents the header from being added twice.
     */
    private boolean showSelectorHeader = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtsell_item_list);

        // Either extra may be absent; a null categoryId is then left out of the request
        // parameters.
        this.title = getIntent().getStringExtra(TITLE_EXTRA);
        this.categoryId = getIntent().getStringExtra(CATEGORY_ID_EXTRA);

		initUI();
    }

	private void initUI() {
		actionBar = (BBTActionBar)findViewById(R.id.bbt_sellitemlist_actionbar);
		actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				BBTSellItemListActivity.this.finish();
				BBTSellItemListActivity.this.overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});

		actionBar.setRightButtonVisible(View.VISIBLE);
		actionBar.setRightButtonImage(R.drawable.carticon_header);
		actionBar.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BBTSellItemListActivity.this, BBTCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
			}
		});

		actionBar.setTopTitle(this.title);

		selectorHeader = (BBTSelectorHeaderView)findViewById(R.id.bbt_sellitem_list_select_header);
		// Brought to front so the floating selector draws over the list it overlaps.
		selectorHeader.bringToFront();
		selectorHeader.setListener(this);

        listView = (XListView)findViewById(R.id.bbt_sellitem_list_view);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(this);
		listView.setOnScrollListener(this);

        headerSelectorView = new BBTSelectorHeaderView(this);
        headerSelectorView.setListener(this);
        // Starts hidden and is shown only after a first-page response carries a selector name.
        headerSelectorView.setVisibility(View.GONE);
        listView.addHeaderView(headerSelectorView);
        // Items start as null and are filled by the first response; both sides of a row open the
        // same item screen.
        adapter = new ItemPairAdapter(this, null, new ItemPairAdapter.ItemPairListener() {
            @Override
            public void onLeftItemClicked(Item item) {
                // Taps on a missing item or an item without an id are ignored.
                if(item != null && item.itemId != null) {
                    // to sell-item activity
                    Intent intent = new Intent(BBTSellItemListActivity.this, BBTSellItemActivity.class);
                    intent.putExtra("itemId", item.itemId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }

            @Override
            public void onRightItemClicked(Item item) {
                if(item != null && item.itemId != null) {
                    // to sell-item activity
                    Intent intent = new Intent(BBTSellItemListActivity.this, BBTSellItemActivity.class);
                    intent.putExtra("itemId", item.itemId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }
        });
        listView.setAdapter(adapter);
        listView.autoRefresh();
	}

	// selector listener
	@Override
	public void onHotSort(String orderBy) {
		// Each sort handler marks the same choice on both selector copies, stores the order for
		// later refreshes and pages, then reloads from the first page and scrolls to the top. The
		// other three handlers follow the same steps.
		selectorHeader.selectHot();
		headerSelectorView.selectHot();
		this.orderBy = orderBy;
		loadFirstPage(categoryId, selectorList, this.orderBy);
        listView.smoothScrollToPosition(0);
	}

	@Override
	public void onNewSort(String orderBy) {
		selectorHeader.selectNew();
		headerSelectorView.selectNew();
		this.orderBy = orderBy;
		loadFirstPage(categoryId, selectorList, this.orderBy);
        listView.smoothScrollToPosition(0);
	}

	@Override
	public void onDiscountSort(String orderBy) {
		selectorHeader.selectDiscount();
		headerSelectorView.selectDiscount();
		this.orderBy = orderBy;
		loadFirstPage(categoryId, selectorList, this.orderBy);
        listView.smoothScrollToPosition(0);
	}

	@Override
	public void onPriceSort(String orderBy) {
		// Only the price sort hands orderBy to the selectors, so their marking can depend on the
		// chosen price order.
		selectorHeader.selectPrice(orderBy);
		headerSelectorView.selectPrice(orderBy);
		this.orderBy = orderBy;
		loadFirstPage(categoryId, selectorList, this.orderBy);
        listView.smoothScrollToPosition(0);
	}

	@Override
	public void onFilterClick() {
		// The filter panel opens with the current group selector, selectors and checked filters so
		// earlier choices carry over; groupSelector may still be null if its fetch has not
		// finished.
		FilterView.show(this, actionBar, null, categoryId, groupSelector, selectorList, selectedFilters,
                new FilterView.FilterConfirmListener() {
                    @Override
                    public void onConfirm(List<Selector> selectors, HashMap<String, Boolean> selectedFilters) {
                        // Confirmed selections replace the stored ones before the reload, so later
                        // refreshes and next pages send the same filters.
                        BBTSellItemListActivity.this.selectorList = selectors;
                        BBTSellItemListActivity.this.selectedFilters = selectedFilters;
                        FilterView.dismiss();
                        loadFirstPage(categoryId, selectorList, orderBy);
                    }
                });
	}

    // xlistener for pull-refresh & loading-more

    @Override
    public void onRefresh() {
        loadFirstPage(categoryId, selectorList, orderBy);
    }

    @Override
    public void onLoadMore() {
        // Continues after lastItemId with the current filters and order; a null lastItemId just
        // omits boundaryId.
        loadNextPage(categoryId, lastItemId, selectorList, orderBy);
    }

	// scroll listener
	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int i2, int i3) {
		// Position 0 is the list header holding headerSelectorView. Once it scrolls off, the
		// floating copy appears so the sort controls stay reachable.
		if(firstVisibleItem < 1) {
			selectorHeader.setVisibility(View.GONE);
		} else {
			selectorHeader.setVisibility(View.VISIBLE);
		}
	}

	private void loadFirstPage(String categoryId, List<Selector> selectorList, String orderBy) {
		// Incrementing first invalidates any next-page response still in flight.
		listGeneration++;
		Map<String, Object> params = new HashMap<String, Object>();
		if(categoryId != null) {
			params.put("categoryId", categoryId);
		}

        // Requests 10 items per page, the same size loadNextPage uses.
        params.put("num", 10);

        if(selectorList != null) {
            params.put("selectorList", selectorList);
        }

        if(orderBy != null) {
            params.put("orderBy", orderBy);
        }

		// Parameters pass through Gson and then into a JSONObject for the request body. If parsing
		// fails, requestBody stays null and null is still posted.
		String paramsJson = GsonHelper.toJson(params);

		JSONObject requestBody = null;
		try {
			requestBody = new JSONObject(paramsJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getCategoryItemListUrl(),
                requestBody,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleFirstPageResponse((BBTRespondData) response);
                    }

                    public void handleFirstPageResponse(BBTRespondData respData) {
                        // errno "0" marks success. On any other value the list is left unchanged,
                        // but the refresh indicator still stops below.
                        if(respData.errno.equals("0")) {
                            if(respData.data != null) {
                                categoryData = GsonHelper.fromJson(respData.data, GetGategoryItemListData.class);
                                if(categoryData != null) {
                                    // The first page replaces the list outright rather than
                                    // appending to it.
                                    itemList = categoryData.itemList;
                                    isEnd = categoryData.isEnd;

                                    // Cleared first so an empty page does not keep a cursor from
                                    // an earlier query. For example, a page of ten items sets it
                                    // to the tenth item's id.
                                    lastItemId = null;
                                    if(itemList != null && itemList.size() > 0) {
                                        Item lastItem = BBTUtil.getListItem(itemList, itemList.size() - 1);
                                        if(lastItem != null) {
                                            lastItemId = lastItem.itemId;
                                        }
                                    }

                                    // When isEnd is set, load-more is switched off so no further
                                    // page is offered.
                                    if(isEnd) {
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        listView.setPullLoadEnable(true);
                                    }

                                    // header selector label
                                    if(TextUtils.isEmpty(categoryData.selectorName)) {
                                        showSelectorHeader = false;
                                        listView.removeHeaderView(headerSelectorView);
                                    } else {
                                        // Re-added only when an earlier response removed it, so
                                        // the same header view is never added twice.
                                        if(!showSelectorHeader) {
                                            listView.addHeaderView(headerSelectorView);
                                        }
                                        showSelectorHeader = true;
                                        headerSelectorView.setVisibility(View.VISIBLE);

                                        // use GroupSelectorRepository
                                        GroupSelectorRepository.getInstance().loadByCategory(BBTSellItemListActivity.this.categoryId, new GroupSelectorRepository.SelectorCallback() {
                                            @Override
                                            public void onSuccess(GetGroupSelector groupSelector) {
                                                BBTSellItemListActivity.this.groupSelector = groupSelector;
                                            }

                                            @Override
                                            public void onFailure() {

                                            }
                                        });
                                    }

                                    adapter.setItems(itemList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Runs on every received response so the refresh indicator does not keep
                        // spinning; the error listener does the same.
                        listView.stopRefresh();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listView.stopRefresh();
                    }
                });
	}

    private void loadNextPage(String categoryId, String boundaryId, List<Selector> selectorList, String orderBy) {
        // Captured now and compared when the response arrives. If loadFirstPage ran in the
        // meantime, the page belongs to old settings and is dropped.
        final int generation = listGeneration;
        Map<String, Object> params = new HashMap<String, Object>();

        if(categoryId != null) {
            params.put("categoryId", categoryId);
        }

        if(boundaryId != null) {
            params.put("boundaryId", boundaryId);
        }

        params.put("num", 10);

        if (selectorList != null) {
            params.put("selectorList", selectorList);
        }

        if(orderBy != null) {
            params.put("orderBy", orderBy);
        }

        String paramsJson = GsonHelper.toJson(params);

        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject(paramsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(
                ApiUrls.getCategoryItemListUrl(),
                requestBody,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleNextPageResponse((BBTRespondData) response);
                    }

                    public void handleNextPageResponse(BBTRespondData respData) {
                        // A stale generation or a non-zero errno skips the data, but the load-more
                        // indicator still stops below.
                        if(generation == listGeneration && respData.errno.equals("0")) {
                            if(respData.data != null) {
                                categoryData = GsonHelper.fromJson(respData.data, GetGategoryItemListData.class);
                                if(categoryData != null) {
                                    // add to itemList
                                    if(itemList != null) {
                                        if(categoryData.itemList != null) {
                                            // Appends to the existing list, so the adapter
                                            // receives the whole accumulated list, not just this
                                            // page.
                                            itemList.addAll(categoryData.itemList);
                                        }
                                    } else {
                                        // With no earlier list, this page becomes the list.
                                        itemList = categoryData.itemList;
                                    }

                                    isEnd = categoryData.isEnd;

                                    // Unlike the first page, lastItemId is not cleared here, so an
                                    // empty extra page keeps the previous cursor.
                                    if(itemList != null && itemList.size() > 0) {
                                        Item lastItem = BBTUtil.getListItem(itemList, itemList.size() - 1);
                                        if(lastItem != null) {
                                            lastItemId = lastItem.itemId;
                                        }
                                    }

                                    if(isEnd) {
                                        listView.setPullLoadEnable(false);
                                    } else {
                                        listView.setPullLoadEnable(true);
                                    }

                                    adapter.setItems(itemList);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        listView.stopLoadMore();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listView.stopLoadMore();
                    }
                });
    }

}
