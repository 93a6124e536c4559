/*
 * Lists the user's liked items in a pull-to-refresh list that pages by sending the last item's
 * storeId as boundaryId. Both requests ask for 20 items of likedType "item". onRefresh calls
 * loadFirstPage, which replaces likeList and hands it to the adapter. onLoadMore calls
 * loadNextPage, which appends to the held list, or adopts the page when none is held yet. After
 * each parsed page, isEnd turns pull-to-load on or off. Taps route to a look detail screen or to
 * an item view, depending on the store and item types.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.feed.BBTLookDetailActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetLikedListData;
import com.baozi.bangbangtang.model.basic.StoreItem;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.StoreItemAdapter;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTLikeActivity extends BaseActivity implements XListView.XListViewListener {
	private BBTActionBar actionBar;
	private XListView listView;
	private StoreItemAdapter adapter;
	
	/**
	 * Null until a page loads; loadNextPage appends to it and then only notifies the adapter,
	 * without calling setItems again.
	 */
	private List<StoreItem> likeList;
	private boolean isEnd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_usercenter_like);
		
		this.actionBar = (BBTActionBar) findViewById(R.id.bbt_like_actionbar);
		this.actionBar.setTopTitle("我收藏的商品");
		this.actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		this.actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBTLikeActivity.this.finish();
			}
		});
		this.actionBar.setRightButton2Visible(View.GONE);
		this.actionBar.setRightButtonVisible(View.INVISIBLE);
		
		this.listView = (XListView) findViewById(R.id.bbt_like_listview);
		this.listView.setPullLoadEnable(true);
		this.listView.setPullRefreshEnable(true);
		this.listView.setAutoLoadEnable(true);
		this.listView.setXListViewListener(this);
		
		this.adapter = new StoreItemAdapter(this, null, new StoreItemAdapter.StoreItemListener() {
			@Override
			public void onItemClicked(StoreItem storeItem) {
				// storeType 0 opens the look detail screen and storeType 5 routes to an item view;
				// other types ignore the tap.
				if (storeItem.storeType == 0) {
					Intent intent = new Intent(BBTLikeActivity.this, BBTLookDetailActivity.class);
					intent.putExtra("id", storeItem.look.lookId);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				} else if (storeItem.storeType == 5) {
					if (storeItem.item != null && storeItem.item.itemId != null) {
						if (storeItem.item.itemType == 1) {
							String uri = "openvc://?vc=sellitemvc&itemid=" + storeItem.item.itemId;
							VcRouter.routeUrl(uri, BBTLikeActivity.this);
						} else if (storeItem.item.itemType == 0) {
							String uri = "openvc://?vc=useritemvc&itemid=" + storeItem.item.itemId;
							VcRouter.routeUrl(uri, BBTLikeActivity.this);
						}
					}
				}
			}
			
			@Override
			public void onTextClicked(TextStruct text) {
				// The text's uri is passed on as it is, with no check for empty.
				if (text != null) {
					VcRouter.routeUrl(text.uri, BBTLikeActivity.this);
				}
			}
		});
		this.listView.setAdapter(this.adapter);
		
		this.listView.autoRefresh();
	}
	
	@Override
	public void onRefresh() {
		loadFirstPage();
	}
	
	@Override
	public void onLoadMore() {
		loadNextPage();
	}

	private void loadFirstPage() {
		JSONObject json = new JSONObject();
		try {
			// The first page sends boundaryId "0" instead of a storeId.
			json.put("boundaryId", "0");
			json.put("num", 20);
			json.put("likedType", "item");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getLikedListUrl(), json, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respondData) {
				if (respondData.errno.equals("0")) {
					if (respondData.data != null) {
						GetLikedListData likedList = GsonHelper.fromJson(respondData.data, GetLikedListData.class);
						if (likedList != null) {
							// Replaces the held list and the adapter's items with this page,
							// dropping any pages loaded before.
							BBTLikeActivity.this.likeList = likedList.likeList;
							adapter.setItems(BBTLikeActivity.this.likeList);
							isEnd = likedList.isEnd;
							adapter.notifyDataSetChanged();
							if (isEnd) {
								BBTLikeActivity.this.listView.setPullLoadEnable(false);
							} else {
								BBTLikeActivity.this.listView.setPullLoadEnable(true);
							}
							
						}
						
						listView.stopRefresh();
					}
					
				}
				
				// Runs for every response outcome, so the refresh indicator stops even on a
				// nonzero errno or null data.
				listView.stopRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.stopRefresh();
			}
			
		});
	}
	
	private void loadNextPage() {
		// The parameters are built in a Map, so no JSONException block is needed, and a missing
		// boundary just leaves the key out.
		Map<String, Object> params = new HashMap<String, Object>();
		if (likeList != null) {
			// With 20 items loaded, the storeId of the item at index 19 becomes the boundary for
			// the next request.
			StoreItem store = BBTUtil.getListItem(likeList, likeList.size() - 1);
			if (store != null && store != null && store.storeId != null) {
				params.put("boundaryId", store.storeId);
			}
		}
		params.put("num", 20);
		params.put("likedType", "item");
		JSONObject paramsJson = new JSONObject(params);
		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getLikedListUrl(), paramsJson, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData response) {
				// A nonzero errno or null data leaves the list unchanged but still stops the
				// load-more indicator below.
				if (response.errno.equals("0") && response.data != null) {
					GetLikedListData likedList = GsonHelper.fromJson(response.data, GetLikedListData.class);
					if (likedList != null) {
						// Appends the new page to the list held, or holds it when no list is held yet.
						if (likeList == null) {
							likeList = likedList.likeList;
							adapter.setItems(likeList);
						} else if (likedList.likeList != null) {
							// A page with a null list adds nothing, but isEnd is still taken from
							// it.
							likeList.addAll(likedList.likeList);
						}
						adapter.notifyDataSetChanged();
						isEnd = likedList.isEnd;
						if (isEnd) {
							listView.setPullLoadEnable(false);
						} else {
							listView.setPullLoadEnable(true);
						}
					}
				}
				
				// Matches the error listener, so load-more ends on success and on failure alike.
				listView.stopLoadMore();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.stopLoadMore();
			}
			
		});
	}
	
}
