/*
 * Lets the user pick an address and returns its id to the caller. onCreate sets up the action bar
 * and list, then loadAddressList fetches the addresses from the server and replaces both the
 * addresses list and the adapter. Tapping a row, or getting an address id back from the address
 * editor, ends the activity with REQUEST_CODE_ADDRESS_PICKED and that id. The back paths end it
 * with other result codes and no id.
 */
package com.baozi.bangbangtang.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.AddressAdapter;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.AddressList;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.Address;
import com.baozi.bangbangtang.usercenter.BBTAddressActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BBTCartSelectAddressActivity extends BaseActivity {
	private ListView listView;// 地址列表
	private List<Address> addresses = new ArrayList<Address>();// 地址对象列表
	private AddressAdapter adapter;
	/**
	 * Optional value from the starting intent, passed on unchanged to the address editor.
	 */
	private String orderFlag;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart_add_select);
		if(getIntent().getStringExtra("orderFlag")!=null){
			orderFlag = getIntent().getStringExtra("orderFlag");
		}
			BBTActionBar topActionBar = (BBTActionBar) findViewById(R.id.bbt_cart_add_actionbar);
			topActionBar.setTopTitle(getString(R.string.text_address_select));
			topActionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
			// 8 is the value of View.GONE.
			topActionBar.setRightButton2Visible(8);
			topActionBar.setRightButtonImage(R.drawable.ic_followicon);
			topActionBar.setRightButtonListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BBTCartSelectAddressActivity.this,BBTAddressActivity.class);
					if(orderFlag!=null){
						intent.putExtra("orderFlag", orderFlag);
					}
					intent.putExtra("state", "cart");
					// onActivityResult does not check this request code; it looks only at the
					// result code.
					startActivityForResult(intent,3);
				}
			});
			topActionBar.setBackButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Returns REQUEST_CODE_EXTRA as the result code with no data, unlike the
				    // system back key, which returns RESULT_CANCELED.
				    setResult(BBTOrderConfirmActivity.REQUEST_CODE_EXTRA);
					finish();
					overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
					
				}
			});
		listView = (ListView) findViewById(R.id.bbt_cart_add_list);
		loadAddressList();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes addresses directly, because the list has no header rows and its
				// adapter is built from this same list.
				intent.putExtra("addressId", addresses.get(position).addressId);
				setResult(BBTOrderConfirmActivity.REQUEST_CODE_ADDRESS_PICKED, intent);
				finish();
			}

		});

	}

	// 网络请求,获得地址信息
	private void loadAddressList() {
		// Posts with no body. The response fills the list only when it carries data, and each
		// success creates a new adapter. A failure shows a short toast and keeps the current list.
		HttpRequestManager.getInstance().postRequest(ApiUrls.getAddressListUrl(), (JSONObject) null,
				new Response.Listener<BBTRespondData>() {
							@Override
							public void onResponse(BBTRespondData respondData) {
								if (respondData.data != null) {
									Gson gson = new Gson();
									AddressList addressList = gson.fromJson(respondData.data, AddressList.class);
									// Replacing the field keeps item clicks in step with what the
									// new adapter shows.
									addresses = addressList.addressList;
									adapter = new AddressAdapter(BBTCartSelectAddressActivity.this, addresses);
									listView.setAdapter(adapter);
								}
								
							}
						},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(BBTCartSelectAddressActivity.this, "ee", Toast.LENGTH_SHORT).show();
					}
				});
	}
	// 返回重置操作
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// An address id from the editor becomes the selection; without one, the list is
			// reloaded. Other result codes are ignored.
			if(resultCode==RESULT_OK){
				if(data !=null && data.getStringExtra("addressId")!=null){
					String id = data.getStringExtra("addressId");
					Intent intent  =new Intent();
					intent.putExtra("addressId", id);
					setResult(BBTOrderConfirmActivity.REQUEST_CODE_ADDRESS_PICKED, intent);
					finish();
				}else{
					loadAddressList();
				}
			}
		}
		// 返回操作
		@Override
		public void onBackPressed() {
			// Returns an empty intent with RESULT_CANCELED, so the caller gets no address id.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
		}

}
