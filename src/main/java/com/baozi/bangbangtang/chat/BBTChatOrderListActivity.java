/*
 * Lets the user pick one of their IM orders. The list pages through the order-list API using a
 * boundary id, and tapping an order that has message info returns it to the caller. The
 * autoRefresh call at the end of onCreate triggers onRefresh, which asks for the first page with
 * boundaryId "0". Each reply stores the next boundaryId and enables pull-up loading only while
 * isEnd is false. onLoadMore sends the stored boundaryId and appends the new page to orders, which
 * the adapter also holds.
 */
package com.baozi.bangbangtang.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetIMOrderListData;
import com.baozi.bangbangtang.model.IMOrder;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTChatOrderListActivity extends BaseActivity implements
		XListView.XListViewListener {
	/**
	 * Result extra that holds the chosen IMOrder.
	 */
	public static final String EXTRA_ORDER_MSG_INFO = "order_msginfo";
	
	private BBTActionBar actionBar;
	private TextView emptyView;

	private XListView listView;
	private OrderListAdapter adapter;
	private List<IMOrder> orders;
	/**
	 * Cursor from the last successful reply, which loadMoreOrders sends to fetch the next page.
	 */
	private String boundaryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_order_list);
		
		actionBar = (BBTActionBar)findViewById(R.id.bbt_chat_order_list_actionbar);
		actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		actionBar.setBackButtonListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// Leaving by the back button reports RESULT_CANCELED with no data.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		actionBar.setRightButton2Visible(View.GONE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle(getString(R.string.text_chat_order_list_title));
		
		listView = (XListView)findViewById(R.id.bbt_chat_order_list_xlistview);
		// Loading more stays off until the first page reports that more orders exist.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		
		emptyView = (TextView)findViewById(R.id.bbt_chat_order_list_nothing);
		
		// orders is still null at this point; rows arrive later through setOrders.
		adapter = new OrderListAdapter(this, orders, new OrderListAdapter.OnOrderClickListener() {
			@Override
			public void onOrderClick(IMOrder order) {
				// Orders without msgInfo are ignored, so tapping one keeps the screen open.
				if (order != null && !TextUtils.isEmpty(order.msgInfo)) {  // 发送order
					Intent data = new Intent();
					data.putExtra(EXTRA_ORDER_MSG_INFO, order);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		listView.setAdapter(adapter);
		
		// Triggers onRefresh, which loads the first page.
		listView.autoRefresh();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		requestOrderList();
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		loadMoreOrders();
	}
	
	/**
	 * 第一次获取order list
	 */
	private void requestOrderList() {
		JSONObject object = new JSONObject();
		try {
			object.put("boundaryId", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getImOrderListUrl(), object,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onOrderListResponse((BBTRespondData) response);
					}
					public void onOrderListResponse(
							BBTRespondData bbtRespondData) {
						// Only errno "0" with data is parsed. Otherwise the list and empty view
						// are left as they were, but the refresh spinner still stops.
						if (bbtRespondData.errno.equals("0") &&  bbtRespondData.data != null) {
							GetIMOrderListData orderListData = GsonHelper.fromJson(bbtRespondData.data,
											GetIMOrderListData.class);
							if (orderListData != null) {
								orders = orderListData.imOrderList;
								// A non-empty page replaces the adapter's list and hides the empty
								// view. An empty or null page shows the empty view.
								if (orders != null && orders.size() > 0) {
									adapter.setOrders(orders);
									adapter.notifyDataSetChanged();
									emptyView.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
								}
								boundaryId = orderListData.boundaryId;
								// When isEnd is false pull-up loading is enabled; when it is true
								// loading is disabled.
								listView.setPullLoadEnable(!orderListData.isEnd); 
							}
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
	
	/**
	 * 拉动订单历史订单
	 */
	private void loadMoreOrders() {
		JSONObject object = new JSONObject();
		try {
			object.put("boundaryId", boundaryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getImOrderListUrl(), object,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						onMoreOrdersResponse((BBTRespondData) response);
					}
					public void onMoreOrdersResponse(
							BBTRespondData bbtRespondData) {
						if (bbtRespondData.errno.equals("0") &&  bbtRespondData.data != null) {
							GetIMOrderListData orderListData = GsonHelper.fromJson(bbtRespondData.data,
											GetIMOrderListData.class);
							if (orderListData != null) {
								// Appends to the list the adapter already holds. If there was none
								// yet, the new page becomes the list.
								if (orders != null) {  // 加到已经获取的list末尾
									if (orderListData.imOrderList != null) {
										orders.addAll(orderListData.imOrderList);
									}
								} else {
									orders = orderListData.imOrderList;
								}
								adapter.setOrders(orders);
								adapter.notifyDataSetChanged();
								boundaryId = orderListData.boundaryId;
								listView.setPullLoadEnable(!orderListData.isEnd); 
							}
						}
						// Ends the load-more state whether or not the reply was parsed. Network
						// errors end it in the error listener.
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
