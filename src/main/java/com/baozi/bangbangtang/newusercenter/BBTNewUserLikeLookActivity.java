/*
 * Lists the user's liked looks in an XListView with pull-to-refresh and load-more. A refresh asks
 * the server for the first 20 liked looks from boundary "0" and replaces the current list.
 * Load-more uses the storeId of the last loaded item as the boundary and appends the page it gets
 * back. Each successful response's isEnd turns load-more off or back on. Taps go by storeType: 0
 * opens the look detail screen, 5 routes to an item page, and other types do nothing.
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
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：喜欢的look页面
 */
public class BBTNewUserLikeLookActivity extends BaseActivity implements
		XListView.XListViewListener {

	private BBTActionBar actionBar;
	private XListView listView;
	private StoreItemAdapter likedAdapter;
	private List<StoreItem> likeList;
	/**
	 * Mirrors the isEnd flag of the last successful response and decides whether pull-to-load
	 * stays enabled.
	 */
	private boolean reachedEnd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_user_like_look);
		actionBar = (BBTActionBar) findViewById(R.id.bbt_like_look_actionbar);
		actionBar.setTopTitle("喜欢的LOOK");
		actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		actionBar.setRightButton2Visible(View.GONE);
		actionBar.setRightButtonVisible(View.INVISIBLE);

		listView = (XListView) findViewById(R.id.bbt_like_look_listview);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		likedAdapter = new StoreItemAdapter(this, null, new StoreItemAdapter.StoreItemListener() {
			@Override
			public void onItemClicked(StoreItem storeItem) {
				// Type 0 starts the look detail screen with the lookId as the "id" extra. Type 5
				// routes only when both the item and its itemId are present.
				if (storeItem.storeType == 0) {
					Intent detailIntent;
					detailIntent = new Intent(BBTNewUserLikeLookActivity.this, BBTLookDetailActivity.class);
					detailIntent.putExtra("id", storeItem.look.lookId);
					startActivity(detailIntent);
					overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}else if (storeItem.storeType == 5){
					if (storeItem.item!=null&&storeItem.item.itemId!=null){
                        VcRouter.routeUrl("openvc://?vc=sellitemvc&itemid=" + storeItem.item.itemId,
                                BBTNewUserLikeLookActivity.this);
					}
				}
			}

			@Override
			public void onTextClicked(TextStruct text) {
				if (text != null) {
					VcRouter.routeUrl(text.uri, BBTNewUserLikeLookActivity.this);
				}
			}
		});

		listView.setAdapter(likedAdapter);
		listView.autoRefresh();

	}

	@Override
	public void onRefresh() {
		requestLikedLooks();
	}

	@Override
	public void onLoadMore() {
		loadMoreLikedLooks();

	}

	private void requestLikedLooks() {
		String getLikedUrl = ApiUrls.getLikedListUrl();

		JSONObject jsonParams = new JSONObject();

		try {
			// A refresh always starts from boundary "0" with a page size of 20, so its result
			// replaces the list rather than extending it.
			jsonParams.put("boundaryId", "0");
			jsonParams.put("num", 20);
			jsonParams.put("likedType", "look");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(getLikedUrl, jsonParams,
				new Response.Listener() {
					@Override
					public void onResponse(Object respond) {
						handleLikedResponse((BBTRespondData) respond);
					}

					private void handleLikedResponse(BBTRespondData data) {
						if (data.errno.equals("0")) {
							JsonElement jsonData = data.data;
							if (jsonData != null) {
								GetLikedListData likeLookData = GsonHelper
										.fromJson(jsonData,
												GetLikedListData.class);
								if (likeLookData != null) {

									// likeList is replaced by the fresh page, and later load-more
									// pages are appended after it.
									likeList = likeLookData.likeList;
									likedAdapter.setItems(likeList);
									reachedEnd = likeLookData.isEnd;

									likedAdapter.notifyDataSetChanged();
									if (reachedEnd) {
										listView.setPullLoadEnable(false);
									} else {
										listView.setPullLoadEnable(true);
									}
								}
							}
							// Every response passes through stopRefresh, including those with a
							// non-zero errno, so the refresh indicator never stays spinning.
							listView.stopRefresh();
						}
						listView.stopRefresh();
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.stopRefresh();
					}
				});

	}

	private void loadMoreLikedLooks() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The boundary is the storeId of the last loaded item. If there is no list, no last item
		// or no storeId, boundaryId is left out of the body entirely, because the "0" default is
		// never put. For example, a last storeId of "123" sends
		// {"boundaryId":"123","num":20,"likedType":"look"}.
		String propertyId = "0";
		if (likeList!=null){
			StoreItem lastItem = BBTUtil.getListItem(likeList, likeList.size()-1);
			if (lastItem!=null){
				if (lastItem!=null&&lastItem.storeId!=null){
					propertyId = lastItem.storeId;
					params.put("boundaryId", propertyId);
				}
			}

		}

		params.put("num", 20);
		params.put("likedType", "look");
		JSONObject jsonParams = new JSONObject(params);
		HttpRequestManager.getInstance().postRequest(ApiUrls.getLikedListUrl(),
				jsonParams, new Response.Listener() {
					@Override
					public void onResponse(Object respond) {
						handleLoadMoreResponse((BBTRespondData) respond);
					}

					private void handleLoadMoreResponse(BBTRespondData data) {
						if (data.errno.equals("0")) {
							JsonElement jsonData = data.data;
							GetLikedListData likeLookData = jsonData == null ? null : GsonHelper
									.fromJson(jsonData, GetLikedListData.class);
							if (likeLookData != null) {
								// A page with a null list leaves the items untouched, but its
								// isEnd is still applied. A first page arriving before any refresh
								// becomes the list itself.
								if (likeLookData.likeList != null) {
									if (likeList == null) {
										likeList = likeLookData.likeList;
										likedAdapter.setItems(likeList);
									} else {
										likeList.addAll(likeLookData.likeList);
									}
									likedAdapter.notifyDataSetChanged();
								}
								reachedEnd = likeLookData.isEnd;
								if (reachedEnd) {
									listView.setPullLoadEnable(false);
								} else {
									listView.setPullLoadEnable(true);
								}
							}
						}
						// stopLoadMore runs for every response, including one with a non-zero
						// errno, so the footer always leaves its loading state.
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
