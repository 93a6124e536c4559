/*
 * Lists the coupons that cannot be used for a set of cart skus. The sku list arrives as a
 * serializable intent extra. It is wrapped under "skuList", serialized by Gson and reparsed into a
 * JSONObject, then posted once from onCreate to the disabled-coupon endpoint. A successful reply
 * is parsed into GetCouponList and shown through a new CouponAdapter.
 */
package com.baozi.bangbangtang.cart;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetCouponList;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTUnuseCouponActivity extends BaseActivity {

	private BBTActionBar actionBar;
	private ListView listView;
	private CouponAdapter couponAdapter;
    private List<CartSku> skuList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_unuse_coupon);

        // Unchecked cast of the "skulist" extra; skuList is null if the extra is missing.
        skuList = (List<CartSku>)getIntent().getSerializableExtra("skulist");

		// 设置标题
		actionBar = (BBTActionBar) findViewById(R.id.bbt_unuse_coupon_actionbar);
		actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
		actionBar.setBackButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBTUnuseCouponActivity.this.finish();
			}
		});
		actionBar.setTopTitle(getString(R.string.text_coupon_unuse_title));
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setRightButton2Visible(View.GONE);

		listView = (ListView) findViewById(R.id.bbt_unuse_coupon_listview);
		loadCouponList();
	}

	private void loadCouponList() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("skuList", skuList);
        // Gson turns the CartSku objects into JSON text, which is reparsed because postRequest
        // takes a JSONObject.
        String content = GsonHelper.toJson(params);

        JSONObject body = null;
        try {
            // On a JSONException, body stays null and the request is still posted with it.
            body = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpRequestManager.getInstance().postRequest(ApiUrls.getDisableCouponListUrl(), body, new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData response) {
                // Both errno "0" and a non-null data are required; otherwise the list stays empty.
                if (response.errno.equals("0") && response.data != null) {
                    GetCouponList couponList = GsonHelper.fromJson(response.data, GetCouponList.class);
                    if (couponList != null) {
                        // A new adapter is built from each reply rather than updating an existing
                        // one.
                        couponAdapter = new CouponAdapter(BBTUnuseCouponActivity.this, couponList.couponList);
                        listView.setAdapter(couponAdapter);
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored and leave the list as it was.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

	}
}
