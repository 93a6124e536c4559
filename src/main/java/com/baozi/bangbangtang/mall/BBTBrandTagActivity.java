/*
 * Shows a brand tag page as one XListView: a header picture, an optional tab strip that switches
 * between an item list and a look list, a sort and filter bar, and paged rows. onCreate reads the
 * tag, tab and sort order from the intent, builds the headers and both adapters, then calls
 * autoRefresh, which reaches onRefresh and loadTagData. loadTagData replaces both lists, decides
 * from the server's showType and selectorName which headers stay, and bumps listGeneration. The
 * load-more requests capture that generation and drop their response if a refresh started since.
 * Sort and filter callbacks update orderBy or selectors and reload, while onScroll pins a second
 * selector bar once the in-list one scrolls away.
 */
package com.baozi.bangbangtang.mall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.feed.BBTLookDetailActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.filter.FilterView;
import com.baozi.bangbangtang.mall.sellitem.BBTSellItemActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetGroupSelector;
import com.baozi.bangbangtang.model.GetTagData;
import com.baozi.bangbangtang.model.GetTagItemListData;
import com.baozi.bangbangtang.model.GetTagLookListData;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Look;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.thirdparty.qclCopy.OnBlurCompleteListener;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.LookPairAdapter;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTBrandTagActivity extends BaseActivity implements BBTSelectorHeaderView.SortListener, XListView.XListViewListener, XListView.OnXScrollListener {
	/**
	 * Intent extra keys. A tabPosition of "look" opens on the look tab; any other value, or none,
	 * opens on the item tab.
	 */
	public static final String TAG_EXTRA = "tag";
	public static final String TAB_POSITION_EXTRA = "tabPosition";
	public static final String ORDER_BY_EXTRA = "orderBy";

	/**
	 * Fallback header picture ratio when the server sends a ratio of 0: 750 / 340 ≈ 2.206, so a
	 * 1080 px wide screen gets a height of (int)(1080 / 2.206) = 489 px.
	 */
	private static final float DESIGN_WIDTH = 750f;
	private static final float DESIGN_HEIGHT = 340f;
	
	private BBTActionBar actionBar;
	private XListView listView;
	private ImageView headPicView;
	private BrandItemPairAdapter itemAdapter;
	private LookPairAdapter lookAdapter;
	/**
	 * Both lists stay null until the first successful loadTagData, are replaced wholesale by each
	 * refresh, and are appended to in place by the load-more responses.
	 */
	private List<Item> items;
	private List<Look> looks;
	private boolean isLookEnd;
	private boolean isItemEnd;
	/**
	 * Incremented by every loadTagData call; load-more callbacks compare it with the value they
	 * captured to detect that a refresh has replaced the list they were extending.
	 */
	private int listGeneration;
	
	/**
	 * Two copies of the sort bar: the pinned one from the layout is only made visible after
	 * scrolling past selectorThreshold, and the in-list one scrolls with the rows. Every sort
	 * callback updates both so they always show the same choice.
	 */
	private BBTSelectorHeaderView selectorHeader;
	private BBTSelectorHeaderView selectorHeaderInList;
	private BrandTabHeaderView tabHeader;
	private String brandTag;
	private String tabPosition;
	private String showType;
	private String orderBy;
	private List<Selector> selectors = new ArrayList<Selector>();
	private HashMap<String, Boolean> selectorCheckedMap = new HashMap<String, Boolean>();
	private GetGroupSelector groupSelector;
	private ShareData shareData;
	
	private int currentTab = 0; // 0:全部单品， 1:全部搭配
	private int firstVisibleItem;
	/**
	 * Read only by computeScrollOffset; nothing shown here changes them from 0.
	 */
	private int firstHeaderOffset = 0;
	private int headerOffset = 0;

	/**
	 * First visible position from which the pinned sort bar is shown: 2 when only the picture
	 * precedes the rows, 3 when the tab strip is also visible.
	 */
	private int selectorThreshold = 2;
	/**
	 * Set false by loadTagData when the server sends no selectorName; onScroll then never shows
	 * the pinned bar, and switchTab does not re-add the in-list bar.
	 */
	private boolean hasSelector = true;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtbrand_tag);
     
        // Any extra may be absent; a null tag is simply left out of the request parameters.
        this.brandTag = getIntent().getStringExtra(TAG_EXTRA);
		this.tabPosition = getIntent().getStringExtra(TAB_POSITION_EXTRA);
		this.orderBy = getIntent().getStringExtra(ORDER_BY_EXTRA);

		actionBar = (BBTActionBar) findViewById(R.id.bbt_branditem_list_actionbar);
		actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_finish,
						R.anim.activity_finish_exit);
			}
		});
		actionBar.setLeftBtnVisible(View.INVISIBLE);


		actionBar.setRightButtonVisible(View.VISIBLE);
		actionBar.setRightButton2Image(R.drawable.ic_share_n);
		actionBar.setRightButton2Listener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a successful refresh has created shareData.
				if(shareData != null){
					// The share screen is started only inside the blur completion callback, so it
					// opens over a blurred copy of this screen.
					BlurBehind.getInstance().execute(BBTBrandTagActivity.this,new OnBlurCompleteListener() {
						@Override
						public void onBlurComplete() {
							Intent intent = new Intent(
									BBTBrandTagActivity.this,
									BBTShareViewActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("data", shareData);
							intent.putExtras(mBundle);
							intent.putExtra("flag", 5);
							startActivity(intent);
							
							overridePendingTransition(R.anim.activity_popup,
									R.anim.activity_popup_exit);
						}
					});
				}
			}
		});
		actionBar.setRightButton2Visible(View.VISIBLE);
		
		actionBar.setRightButtonImage(R.drawable.carticon_header);
		actionBar.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(BBTBrandTagActivity.this, BBTCartActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_new,
						R.anim.activity_new_exit);
			}
		});

		actionBar.setTopTitle(brandTag);

		listView = (XListView)findViewById(R.id.bbt_branditem_list_view);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setOnScrollListener(this);

		// Headers are added in this order: picture, tab strip, then (item tab only) the in-list
		// sort bar. computeScrollOffset and selectorThreshold rely on that order.
		headPicView = new ImageView(this);
		headPicView.setBackgroundResource(R.color.white);
		listView.addHeaderView(headPicView);

		tabHeader = new BrandTabHeaderView(this);
		tabHeader.setListener(new BrandTabHeaderView.TabSelectListener() {
			@Override
			public void onFirstTabSelected(int position) {
				switchTab(position);
				tabPosition = "item";
			}

			@Override
			public void onSecondTabSelected(int position) {
				switchTab(position);
				tabPosition = "look";
			}
		});
		tabHeader.setSelectTab(tabPosition);
		// Hidden until loadTagData learns that both kinds of content exist; the error paths also
		// make it visible.
		tabHeader.setVisibility(View.GONE);
		listView.addHeaderView(tabHeader);

		selectorHeader = (BBTSelectorHeaderView) findViewById(R.id.bbt_branditem_list_select_header);
		selectorHeader.setListener(this);
		selectorHeader.bringToFront();

		selectorHeaderInList = new BBTSelectorHeaderView(this);
		selectorHeaderInList.setListener(this);

		// Both sort bars start from the order passed in the intent, so they agree with the first
		// request.
		selectorHeader.setSelect(orderBy);
		selectorHeaderInList.setSelect(orderBy);

		initLookAdapter();
		initItemAdapter();
		// Only the item tab gets the in-list sort bar, and looks are never sorted or filtered.
		// Here currentTab is set to 1 so load-more and onScroll follow the look list.
		if(tabPosition != null && tabPosition.equals("look")) {
			listView.setAdapter(lookAdapter);
			currentTab = 1;
		} else {
			listView.addHeaderView(selectorHeaderInList);
			listView.setAdapter(itemAdapter);
		}
		// Nothing is loaded before this; autoRefresh leads to onRefresh and the first loadTagData.
		listView.autoRefresh();

    }

	@Override
	public void onRefresh() {
		// Reloads the first page of both lists with the current tab, filters and sort order.
		loadTagData(brandTag, tabPosition, selectors, orderBy);
	}

	@Override
	public void onLoadMore() {
		// Paging is keyed on the last loaded element, itemId for items and sortId for looks. With
		// an empty or null list no request is sent.
		if(currentTab == 0) {
			Item item = null;
			if(items != null && items.size() > 0) {
				int lastIndex = items.size() - 1;
				item = BBTUtil.getListItem(items, lastIndex);
			}
			if (item != null) {
				loadMoreItems(brandTag, item.itemId, selectors, orderBy);
			}
		} else {
			Look look = null;
			if(looks != null && looks.size() > 0) {
				int lastIndex = looks.size() - 1;
				look = BBTUtil.getListItem(looks, lastIndex);
			}
			if (look != null) {
				loadMoreLooks(brandTag, look.sortId);
			}
		}
	}

	/**
	 * Choosing the tab that is already shown does nothing. The scroll state is read before the
	 * adapter swap, because setAdapter resets the list.
	 */
	private void switchTab(int tab) {
		if(currentTab != tab) {
			int firstItem = listView.getFirstVisiblePosition();
			int offset = computeScrollOffset(listView);
			if(tab == 0) {
				if (hasSelector) {
					// Removing before adding keeps the bar from being added twice and puts it
					// after the other headers.
					listView.removeHeaderView(selectorHeaderInList);
					listView.addHeaderView(selectorHeaderInList);
				}
				initItemAdapter();
				listView.setAdapter(itemAdapter);
				itemAdapter.notifyDataSetChanged();
				// Load-more is re-enabled from the end flag of the tab being shown, which each
				// list keeps separately.
				listView.setPullLoadEnable(!isItemEnd);
			} else if(tab == 1) {
				listView.removeHeaderView(selectorHeaderInList);
				// The look tab has no sorting, so the pinned bar is hidden as well.
				selectorHeader.setVisibility(View.GONE);
				initLookAdapter();
				listView.setAdapter(lookAdapter);
				lookAdapter.notifyDataSetChanged();
				listView.setPullLoadEnable(!isLookEnd);
			}
			// For the two positions just after the top, the pixel offset is restored too. Example:
			// firstItem 1 with its view's top at -40 gives offset 40, and setSelectionFromTop(1,
			// -40) keeps the same pixels on screen.
			listView.setSelection(firstItem);
			if(firstItem < 2) {
				listView.setSelectionFromTop(firstItem, -offset);
			}
			currentTab = tab;
		}
	}

	// 将绝对位置的滚动y值应用到新适配器中
	public int computeScrollOffset(AbsListView absListView) {
		// Estimates how far the list has scrolled in pixels from the first visible view. Rows
		// beyond position 2 are assumed to be as tall as that view. Example: position 4, top -10,
		// height 300 and headerOffset 0 give 10 + 2 * 300 = 610.
		int y = 0;
		View c = absListView.getChildAt(0);
		if (c != null) {
			int top = c.getTop();
			int position = absListView.getFirstVisiblePosition();
			if (position == 0) {
				y = -top + firstHeaderOffset;
			} else if (position == 1) {
				y = -top;
			} else {
				y = -top + (position - 2) * c.getHeight() + headerOffset;
			}
		}
		return y;
	}

	private void loadTagData(String tag, String tabPosition, List<Selector> selectorList, String orderBy) {
		// Incremented first so any load-more still in flight from the old list is discarded when
		// it returns.
		listGeneration++;
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (tag != null) {
			parameters.put("tag", tag);
		}
		if (tabPosition != null) {
			parameters.put("tabPosition", tabPosition);
		}
		if (selectorList != null) {
			parameters.put("selectorList", selectorList);
		}
		if (orderBy != null) {
			parameters.put("orderBy", orderBy);
		}
		// Parameters are serialized with Gson and reparsed into a JSONObject. If that parse fails
		// the object stays null and the request is still sent.
		String paramsData = GsonHelper.toJson(parameters);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(paramsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(ApiUrls.getTagUrl(), jsonObject,
				new Response.Listener<BBTRespondData>() {
					@Override
					public void onResponse(BBTRespondData respondData) {
						// An errno of "0" with a body counts as success; the fields below may
						// still be null if the body omits them.
						if (respondData.errno.equals("0") && (respondData.data != null)) {
							GetTagData data = GsonHelper.fromJson(respondData.data, GetTagData.class);
							if (data != null) {
								items = data.itemList;
								looks = data.lookList;
								isItemEnd = data.isItemEnd;
								isLookEnd = data.isLookEnd;
								showType = data.showType;
								if(showType != null) {
									// Both kinds shown: tab strip visible, so the pinned bar
									// threshold moves to 3. With only one kind, the strip is
									// removed and that kind's adapter is set whatever currentTab
									// holds.
									if(showType.contains("item") && showType.contains("look")) {
										tabHeader.setVisibility(View.VISIBLE);
										selectorThreshold = 3;
									} else if(showType.contains("item")) {
										listView.removeHeaderView(tabHeader);
										listView.setAdapter(itemAdapter);
										selectorThreshold = 2;
									} else if(showType.contains("look")) {
										listView.removeHeaderView(tabHeader);
										listView.setAdapter(lookAdapter);
										selectorThreshold = 2;
									}
								} else {
									listView.removeHeaderView(tabHeader);
									selectorThreshold = 2;
								}

								// Load-more follows the end flag of the tab currently shown.
								if(currentTab == 0) {
									if(isItemEnd) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								} else {
									if(isLookEnd) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								}

								// The picture fills the screen width and its height comes from the
								// width-to-height ratio. Example: width 1080 and ratio 2.0 give
								// 540 px.
								if(data.headPic != null && !TextUtils.isEmpty(data.headPic.picUrl)) {
									AbsListView.LayoutParams params = (AbsListView.LayoutParams) headPicView.getLayoutParams();
									params.width = getResources().getDisplayMetrics().widthPixels;
									float ratio = data.headPic.w2hRatio;
									if(ratio == 0.0f) {
										ratio = DESIGN_WIDTH / DESIGN_HEIGHT;
									}
									params.height = (int) (getResources().getDisplayMetrics().widthPixels / ratio);
									headPicView.setLayoutParams(params);
									headPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);
									ImageHelper.displayImage(data.headPic.picUrl, headPicView);
								}

								// With no selector name, the in-list sort bar is dropped.
								// Otherwise the group selector data loads asynchronously, so a
								// filter opened before it arrives gets the previous value, null at
								// first.
								if(TextUtils.isEmpty(data.selectorName)) {
									listView.removeHeaderView(selectorHeaderInList);
									hasSelector = false;
								} else {
									hasSelector = true;
									GroupSelectorRepository.getInstance().loadByTag(brandTag, new GroupSelectorRepository.SelectorCallback() {
										@Override
										public void onSuccess(GetGroupSelector _groupSelector) {
											groupSelector = _groupSelector;
										}

										@Override
										public void onFailure() {

										}
									});
								}

								// Created once and refreshed with the share fields of every
								// successful load.
								if(shareData == null) {
									shareData = new ShareData();
								}
								shareData.setWap_url(data.shareUrl);
								shareData.setShare_title(data.shareTitle);
								shareData.setShare_text(data.shareDescribe);
								shareData.setImage_url(data.sharePicUrl);

								// Both adapters get the new data even though only one is shown, so
								// switching tabs later shows current rows.
								itemAdapter.setItems(items);
								itemAdapter.notifyDataSetChanged();
								lookAdapter.buildRows(looks);
								lookAdapter.notifyDataSetChanged();
							}
						} else {
							// On a server-reported failure the tab strip is still shown so the
							// user can switch tabs.
							tabHeader.setVisibility(View.VISIBLE);
						}
						// Reached after success or a server-reported failure, ending the
						// pull-to-refresh indicator in both cases.
						listView.stopRefresh();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.stopRefresh();
						tabHeader.setVisibility(View.VISIBLE);
					}
				}
		);
	}

	private void loadMoreItems(String tag, String boundaryId, List<Selector> selectorList, String orderBy) {
		// The generation captured here identifies the list this page will extend.
		final int generation = listGeneration;
		Map<String, Object> parameters = new HashMap<String, Object>();
		if (tag != null) {
			parameters.put("tag", tag);
		}
		if (boundaryId != null) {
			parameters.put("boundaryId", boundaryId);
		}
		// Page size of 10 per request.
		parameters.put("num", 10);
		if(selectorList != null) {
			parameters.put("selectorList", selectorList);
		}
		if(orderBy != null) {
			parameters.put("orderBy", orderBy);
		}

		String paramsData = GsonHelper.toJson(parameters);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(paramsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(ApiUrls.getTagItemListUrl(), jsonObject,
				new Response.Listener<BBTRespondData>() {
					@Override
					public void onResponse(BBTRespondData respondData) {
						// A response that arrives after a refresh is ignored, but stopLoadMore
						// below still ends the footer's loading state.
						if (generation == listGeneration && respondData.errno.equals("0") && (respondData.data != null)) {
							GetTagItemListData itemData = GsonHelper.fromJson(respondData.data, GetTagItemListData.class);
							if (itemData != null) {
								if (itemData.itemList != null) {
									// Appends to the same list the adapter holds, then re-sets it
									// so row pairs are rebuilt.
									items.addAll(itemData.itemList);
								}
								itemAdapter.setItems(items);
								itemAdapter.notifyDataSetChanged();

								// When the server reports the end, pull-to-load is turned off
								// until a refresh or tab switch sets it again.
								isItemEnd = itemData.isEnd;
								if(isItemEnd) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
							}
						}
						listView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.stopLoadMore();
					}
				}
		);
	}

	private void loadMoreLooks(String tag, String boundaryId) {
		// Same flow as loadMoreItems, but the look list takes no selectors or sort order.
		final int generation = listGeneration;
		Map<String, Object> parameters = new HashMap<String, Object>();
		if(tag != null) {
			parameters.put("tag", tag);
		}
		if(boundaryId != null) {
			parameters.put("boundaryId", boundaryId);
		}
		parameters.put("num", 10);

		String paramsData = GsonHelper.toJson(parameters);
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(paramsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(ApiUrls.getTagLookListUrl(), jsonObject,
				new Response.Listener<BBTRespondData>() {
					@Override
					public void onResponse(BBTRespondData respondData) {
						// Stale responses after a refresh are dropped just as for items.
						if (generation == listGeneration && respondData.errno.equals("0") && (respondData.data != null)) {
							GetTagLookListData lookData = GsonHelper.fromJson(respondData.data, GetTagLookListData.class);
							if (lookData != null) {
								if (lookData.lookList != null) {
									looks.addAll(lookData.lookList);
								}
								// Rows are rebuilt from the whole look list, not just the new
								// page.
								lookAdapter.buildRows(looks);
								lookAdapter.notifyDataSetChanged();

								isLookEnd = lookData.isEnd;
								if(isLookEnd) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
							}
						}
						listView.stopLoadMore();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listView.stopLoadMore();
					}
				}
		);
	}

	@Override
	public void onXScrolling(View view) {

	}

	@Override
	public void onHeaderHeightChanged(boolean canLoad, int currentY, int maxY) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Stored for the sort callbacks, which scroll back to the top only when the list is past
		// position 2.
		this.firstVisibleItem = firstVisibleItem;

		// Only the item tab with selectors shows the pinned bar, and only once the in-list bar has
		// scrolled past selectorThreshold.
		if(hasSelector && currentTab <= 0) {
			if (firstVisibleItem < selectorThreshold) {
				selectorHeader.setVisibility(View.GONE);
			} else {
				selectorHeader.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onHotSort(String order) {
		// Each sort callback updates both bars to the same choice, stores the order and reloads
		// from the first page. It scrolls to the top only when the user had scrolled past position
		// 2.
		selectorHeader.selectHot();
		selectorHeaderInList.selectHot();
		orderBy = order;
		loadTagData(brandTag, tabPosition, selectors, orderBy);
		if(firstVisibleItem > 2) {
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onNewSort(String order) {
		selectorHeader.selectNew();
		selectorHeaderInList.selectNew();
		orderBy = order;
		loadTagData(brandTag, tabPosition, selectors, orderBy);
		if(firstVisibleItem > 2) {
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onDiscountSort(String order) {
		selectorHeader.selectDiscount();
		selectorHeaderInList.selectDiscount();
		orderBy = order;
		loadTagData(brandTag, tabPosition, selectors, orderBy);
		if(firstVisibleItem > 2) {
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onPriceSort(String order) {
		// Price sorting passes the order to the bars, which can show ascending or descending.
		selectorHeader.selectPrice(order);
		selectorHeaderInList.selectPrice(order);
		orderBy = order;
		loadTagData(brandTag, tabPosition, selectors, orderBy);
		if(firstVisibleItem > 2) {
			listView.smoothScrollToPosition(0);
		}
	}

	@Override
	public void onFilterClick() {
		// Current selectors and checked state are passed in so the filter panel reopens with the
		// previous choices. On confirm both are replaced and the list reloads with the current
		// sort order.
		FilterView.show(BBTBrandTagActivity.this, actionBar, null, brandTag, groupSelector, selectors, selectorCheckedMap, new FilterView.FilterConfirmListener() {
			@Override
			public void onConfirm(List<Selector> _selectors, HashMap<String, Boolean> _selectorCheckedMap) {
				selectors = _selectors;
				selectorCheckedMap = _selectorCheckedMap;
				FilterView.dismiss();
				loadTagData(brandTag, tabPosition, selectors, orderBy);
			}
		});
	}

	public void initItemAdapter() {
		// The adapter is created once and kept across tab switches; later calls only hand it the
		// current item list. Left and right cells open the same item screen by itemId and ignore
		// items without an id.
		if (itemAdapter == null) {
			itemAdapter = new BrandItemPairAdapter(this, items, new BrandItemPairAdapter.RowItemClickListener() {
				@Override
				public void onLeftItemClick(final Item item) {
					if (item != null && item.itemId != null) {
						Intent intent = new Intent(BBTBrandTagActivity.this, BBTSellItemActivity.class);
						intent.putExtra("itemId", item.itemId);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_new,
								R.anim.activity_new_exit);
					}
				}

				@Override
				public void onRightItemClick(final Item item) {
					if (item != null && item.itemId != null) {
						Intent intent = new Intent(BBTBrandTagActivity.this, BBTSellItemActivity.class);
						intent.putExtra("itemId", item.itemId);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_new,
								R.anim.activity_new_exit);
					}
				}
			});
		} else {
			itemAdapter.setItems(items);
		}
	}

	public void initLookAdapter() {
		if (lookAdapter == null) {
			// Created once like the item adapter; later calls rebuild its rows from the current
			// look list. A tapped look opens its detail screen by id with request code 0.
			lookAdapter = new LookPairAdapter(this, looks, new LookPairAdapter.LookClickListener() {
				@Override
				public void onLookClicked(String lookId) {
					Intent intent = new Intent(BBTBrandTagActivity.this, BBTLookDetailActivity.class);
					intent.putExtra("id", lookId);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.activity_new,
							R.anim.activity_new_exit);
				}
			});
		} else {
			lookAdapter.buildRows(looks);
		}
	}
	
}
