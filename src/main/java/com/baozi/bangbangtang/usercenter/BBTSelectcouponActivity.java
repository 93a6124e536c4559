/*
 * Lets the user pick a coupon for an order and sends the choice back to the screen that started
 * this one. onCreate reads the cart SKUs and an optional group id from the intent, then sets up
 * the action bar and the link to disabled coupons. It then calls loadCoupons, which posts both to
 * the coupon-list endpoint and builds the list adapter from the reply. Picking a coupon or
 * pressing the action bar's enter button finishes with a couponId extra, and back finishes with
 * RESULT_CANCELED. Redeeming a code in the exchange dialog calls loadCoupons again, so the list is
 * rebuilt.
 */
package com.baozi.bangbangtang.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.CouponAdapter;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.cart.BBTUnuseCouponActivity;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetCouponList;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.Coupon;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTSelectcouponActivity extends BaseActivity {

	private BBTActionBar actionBar;
	private ListView listView;
	private CouponAdapter couponAdapter;
	private List<Coupon> coupons;
	private List<CartSku> skuList;
	private boolean hasDisabledCoupons;
	private TextView unuseCouponText;
	
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponlist);

		// The skulist extra is cast unchecked to List<CartSku>. It is kept in a field because
		// loadCoupons and the disabled-coupon link both reuse it later.
		this.skuList = (List<CartSku>) getIntent().getSerializableExtra("skulist");
		// The extra key is read as "groudId". A null or empty value leaves groupId out of the
		// request body in loadCoupons.
		this.groupId = getIntent().getStringExtra("groudId");
		actionBar = (BBTActionBar) findViewById(R.id.acbar_coupon);
		actionBar.setTopTitle(getString(R.string.text_cart_coupon));
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Back from the action bar returns RESULT_CANCELED with an empty intent, the same
				// as onBackPressed, so the caller gets no couponId.
				BBTSelectcouponActivity.this.setResult(Activity.RESULT_CANCELED,
						intent);
				BBTSelectcouponActivity.this.finish();
				BBTSelectcouponActivity.this.overridePendingTransition(
						R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setLeftBtnVisible(View.INVISIBLE);
		actionBar.setEnterText(getString(R.string.text_no_use_coupon_title));
		actionBar.setEnterListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The enter button returns "-1" in place of a real coupon id. It uses the same
				// result code as a picked coupon, so the caller can tell the two apart only by the
				// couponId value.
				intent.putExtra("couponId", "-1");
				BBTSelectcouponActivity.this
						.setResult(BBTOrderConfirmActivity.REQUEST_CODE_COUPON, intent);
				finish();
				BBTSelectcouponActivity.this.overridePendingTransition(
						R.anim.activity_finish, R.anim.activity_finish_exit);
				
			}
		});
		actionBar.setEnterVisible(View.VISIBLE);

		listView = (ListView) findViewById(R.id.lv_coupon);
		unuseCouponText = (TextView) findViewById(R.id.bbt_select_coupon_unuse_text);
		unuseCouponText.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				
				// Opens the disabled-coupon screen with the same SKU list. It is started without a
				// result, so nothing comes back here from it.
				Intent intent = new Intent(BBTSelectcouponActivity.this, BBTUnuseCouponActivity.class);
				intent.putExtra("skulist", (Serializable)skuList);
				startActivity(intent);
			}
		});
		loadCoupons(skuList,groupId);

	}
	/**
	 * Builds the request body in two passes: Gson turns the map into JSON text, and that text is
	 * parsed into a JSONObject so the paging fields can be added. For example, an empty groupId
	 * gives a body with only skuList, boundaryId 0 and num 30. Each successful call builds a new
	 * adapter from the reply and replaces the list that was shown.
	 */
	private void loadCoupons(List<CartSku> skuList,String groupId){
		Gson gson = new Gson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("skuList", skuList);
		if (!TextUtils.isEmpty(groupId)) {
			map.put("groupId", groupId);
		}
		String json = gson.toJson(map);
		JSONObject params = null;
		try {
			params = new JSONObject(json);
			params.put("boundaryId", 0);
			// These two values are the same on every load, including the reload after an exchange,
			// and nothing here changes them.
			params.put("num", 30);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpRequestManager.getInstance().postRequest(ApiUrls.getCouponListUrl(), params,
				new Response.Listener<BBTRespondData>() {

					@Override
					public void onResponse(BBTRespondData response) {
						handleResponse(response);
					}

					private void handleResponse(BBTRespondData response) {
						// Only a reply with data and errno "0" updates the screen. Any other
						// reply, like the error listener below, leaves the current list and link
						// state as they were.
						if (response.data != null && response.errno.equals("0")) {
							Gson gson = new Gson();
							GetCouponList getCouponList = gson.fromJson(response.data, GetCouponList.class);
							coupons = getCouponList.couponList;
							hasDisabledCoupons = getCouponList.existDisableCoupon;
							// The disabled-coupon link is shown only when the reply flags that
							// such coupons exist, and it is hidden again on a later load that does
							// not.
							if (hasDisabledCoupons) {
								unuseCouponText.setVisibility(View.VISIBLE);
							} else {
								unuseCouponText.setVisibility(View.GONE);
							}
							couponAdapter = new CouponAdapter(BBTSelectcouponActivity.this,
									coupons, new CouponAdapter.CouponListener() {
										@Override
										public void onCouponClick(Coupon coupon) {
											// Returns the chosen coupon's id and closes. The
											// result code is
											// BBTOrderConfirmActivity.REQUEST_CODE_COUPON, not
											// RESULT_OK, so the caller must check for that value.
											String couponId = coupon.couponId;
											Intent intent = new Intent();
											intent.putExtra("couponId", couponId);
											BBTSelectcouponActivity.this
													.setResult(BBTOrderConfirmActivity.REQUEST_CODE_COUPON, intent);
											finish();
											BBTSelectcouponActivity.this.overridePendingTransition(
													R.anim.activity_finish, R.anim.activity_finish_exit);
										}
									@Override
									public void onExchangeClick() {
										LayoutInflater inflater =LayoutInflater.from(AppContext.getInstance());
										// The exchange layout is inflated from the application
										// context with no parent. Its EditText is looked up only
										// when OK is pressed, so it reads whatever was typed at
										// that moment.
										final View view = inflater.inflate(R.layout.view_coupon_exchange, null);
										
										AlertDialog.Builder builder = new AlertDialog.Builder(BBTSelectcouponActivity.this);
										builder.setTitle(getResources().getString(R.string.text_usercenter_coupon_exchange))
										.setView(view)
										.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												EditText editText = (EditText) view.findViewById(R.id.bbt_coupon_excahge_edittext);
												String code = editText.getText().toString();
												// An empty code is never sent; a toast with the
												// exchange-error text is shown instead.
												if(code.length()>0){
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("couponCode", code);
													HttpRequestManager.getInstance().postRequest(ApiUrls.getExchangeCouponUrl(), new JSONObject(map), new Response.Listener<BBTRespondData>() {
														@Override
														public void onResponse(BBTRespondData respond) {
															handleResponse(respond);
														}

														private void handleResponse(BBTRespondData respond) {
															
															// On errno "0" the list is fetched again with the
															// same SKUs and group id, so the redeemed coupon can
															// appear. A non-zero errno shows no message.
															if (respond.errno.equals("0")) {
																loadCoupons(skuList,BBTSelectcouponActivity.this.groupId);
																Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.text_coupon_exchange_ok), Toast.LENGTH_SHORT).show();
															}
														}

														
													}, new Response.ErrorListener() {
														@Override
														public void onErrorResponse(VolleyError error) {
															// Only a network-level failure reaches this listener
															// and shows the retry toast.
															Toast.makeText(AppContext.getInstance(), "兑换失败，请稍后重试", Toast.LENGTH_SHORT).show();
														}
													});
												}else{
													Toast.makeText(AppContext.getInstance(), getResources().getString(R.string.text_usercenter_coupon_exchange_error), Toast.LENGTH_SHORT).show();
												}
											}
										}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {//添加返回按钮
											@Override
											public void onClick(DialogInterface dialog, int which) {
												
											}
											})
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
												
											}
										})
										.show();//在按键响应事件中显示此对话框
									}
								});
							listView.setAdapter(couponAdapter);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
	
	}

	@Override
	public void onBackPressed() {

		// The hardware back key ends the same way as the action bar's back button:
		// RESULT_CANCELED, an empty intent and the finish animation.
		Intent intent = new Intent();
		BBTSelectcouponActivity.this.setResult(Activity.RESULT_CANCELED,
				intent);
		BBTSelectcouponActivity.this.finish();

		BBTSelectcouponActivity.this.overridePendingTransition(
				R.anim.activity_finish, R.anim.activity_finish_exit);
	}
}
