/*
 * Shows the user's coupons in a pull-to-refresh list that pages by sending the last loaded
 * coupon's id as a cursor, and lets the user redeem a code through a dialog. onCreate wires the
 * action bar, the adapter and the list listener, then starts a refresh. onRefresh calls
 * loadFirstPage, which replaces couponList and saves the coupon message boundary id. onLoadMore
 * calls loadNextPage, which appends to couponList. Each successful page updates isEnd and calls
 * refreshList, which rebinds the adapter and turns pull-to-load on or off. A successful redemption
 * refreshes the list so the new coupon appears.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetCouponList;
import com.baozi.bangbangtang.model.basic.Coupon;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.CouponAdapter;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTCouponActivity extends BaseActivity implements XListView.XListViewListener {
	private BBTActionBar actionBar;
	private XListView listView;
	private CouponAdapter adapter;
	
	/**
	 * Set from each page response; while true, refreshList keeps pull-to-load off so no further
	 * page is asked for.
	 */
	private boolean isEnd;
	private GetCouponList couponData;
	/**
	 * The first page replaces this list and later pages append to it; its last element supplies
	 * the cursor for the next page.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_list);
		
		this.actionBar = (BBTActionBar) findViewById(R.id.bbt_coupon_list_actionbar);
		this.actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		this.actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.actionBar.setTopTitle("我的糖券");
		this.actionBar.setRightButtonVisible(View.INVISIBLE);
		this.actionBar.setRightButton2Visible(View.GONE);
		
		this.listView = (XListView) findViewById(R.id.bbt_coupon_listview);
		this.listView.setPullRefreshEnable(true);
		this.listView.setPullLoadEnable(true);
		this.listView.setAutoLoadEnable(true);
		this.listView.setXListViewListener(this);
		// The adapter starts with no coupons; refreshList hands it the list once the first page
		// arrives.
		this.adapter = new CouponAdapter(this, null, new CouponAdapter.CouponListener() {
			@Override
			public void onCouponClicked(Coupon coupon) {
				// Coupons without a uri ignore taps.
				if (coupon != null && !TextUtils.isEmpty(coupon.uri)) {
					VcRouter.routeUrl(coupon.uri, BBTCouponActivity.this);
				}
			}
			
			@Override
			public void onTopClicked() {
				// The view is final so the OK handler can read its EditText when the button is
				// pressed.
				final View v = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.view_coupon_exchange, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(BBTCouponActivity.this);
				builder.setTitle(getResources().getString(R.string.text_usercenter_coupon_exchange));
				builder.setView(v);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText et = (EditText) v.findViewById(R.id.bbt_coupon_excahge_edittext);
						String couponCode = et.getText().toString();
						// An empty code shows a local error toast and sends no request.
						if (couponCode.length() > 0) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("couponCode", couponCode);
							JSONObject json = new JSONObject(params);
							HttpRequestManager.getInstance().postRequest(ApiUrls.getExchangeCouponUrl(), json, new Response.Listener<BBTRespondData>() {
								@Override
								public void onResponse(BBTRespondData respondData) {
									// Only errno "0" counts as success; any other errno shows
									// nothing and leaves the list as it was.
									if (respondData.errno.equals("0")) {
										// Reloading the first page shows the redeemed coupon at
										// its place in the list.
										listView.autoRefresh();
										Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.text_coupon_exchange_ok), Toast.LENGTH_SHORT).show();
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(AppContext.getInstance(), "兑换失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.text_usercenter_coupon_exchange_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing.
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Do nothing.
					}
				});
				builder.show();
				
			}
		});
		this.listView.setAdapter(this.adapter);
		// Starts the first load as soon as the screen opens.
		this.listView.autoRefresh();
	}
	
	@Override
	public void onRefresh() {
		loadFirstPage();
	}
	
	private void loadFirstPage() {
		JSONObject json = new JSONObject();
		try {
			// The first page sends "0" instead of a coupon id; the page size of 10 matches
			// loadNextPage.
			json.put("couponId", "0");
			json.put("num", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getCouponListUrl(), json, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respondData) {
				if (respondData.errno.equals("0")) {
					if (respondData.data != null) {
						couponData = GsonHelper.fromJson(respondData.data, GetCouponList.class);

						if (couponData != null) {
							// The whole list is replaced, not merged, so a refresh drops any pages
							// loaded before it.
							couponList = couponData.couponList;
							isEnd = couponData.isEnd;
							// Only the first page stores the boundary id; loadNextPage does not
							// touch it.
							SettingsStore.getInstance().setCouponMsgId(couponData.couponMsgBoundaryId);
							refreshList();
						}
						
					}
				}
				
				// Runs after every response, including a nonzero errno or null data, so the
				// refresh indicator always stops; the error listener does the same.
				listView.stopRefresh();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listView.stopRefresh();
			}
		});
	}
	
	private void refreshList() {
		this.adapter.setCoupons(couponList);
		this.adapter.notifyDataSetChanged();
		// For example, a page with isEnd true turns pull-to-load off, and a later refresh with
		// isEnd false turns it back on.
		if (isEnd) {
			this.listView.setPullLoadEnable(false);
		} else {
			this.listView.setPullLoadEnable(true);
		}
	}
	
	@Override
	public void onLoadMore() {
		loadNextPage();
	}
	
	private void loadNextPage() {
		JSONObject json = new JSONObject();
		try {
			if (this.couponList != null) {
				// With 10 coupons loaded, the id of the coupon at index 9 is sent; if no coupon or
				// id is found, couponId is left out of the request.
				Coupon coupon = BBTUtil.getListItem(this.couponList, this.couponList.size() - 1);
				if (coupon != null && coupon.couponId != null) {
					json.put("couponId", coupon.couponId);
				}
			}
			json.put("num", 10);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getCouponListUrl(), json, new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData respondData) {
				if (respondData.errno.equals("0")) {
					if (respondData.data != null) {
						couponData = GsonHelper.fromJson(respondData.data, GetCouponList.class);

						if (couponData != null) {
							// New coupons are appended as they come; no check is made for
							// duplicates.
							couponList.addAll(couponData.couponList);
							isEnd = couponData.isEnd;
							
							refreshList();
						}
						
					}
				}
				
				// Stops the load-more indicator for every response outcome, matching the error
				// listener.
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
