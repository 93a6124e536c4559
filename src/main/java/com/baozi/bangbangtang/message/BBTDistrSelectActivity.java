/*
 * Lets the user pick a district for the province and city received in the "pro" and "city" extras,
 * as the last step of the address chain. initViews shows both as labels and POSTs them to the same
 * city-list endpoint, reading districtList from the reply. A tap returns RESULT_OK with "pro",
 * "city" and "distr" and closes. The back button and the back key close without a result, which
 * the calling city screen treats as a reason to stay open.
 */
package com.baozi.bangbangtang.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.StringArrayAdapter;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.AddSelectModel;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.util.ApiUrls;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BBTDistrSelectActivity extends BaseActivity {
	
	private ListView listView;
	/**
	 * Null until the reply arrives; rows exist only once the adapter is built from this array, so
	 * click positions refer to it.
	 */
	private String districts[];
	private StringArrayAdapter adapter;
	private String province;
	private String city;
	private BBTActionBar actionBar;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_select);
		initViews();
		initListeners();
		
	}
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.address_list);
		TextView goBackToPro = (TextView) findViewById(R.id.province);
		TextView goBackToCity = (TextView) findViewById(R.id.city);
		actionBar = (BBTActionBar) findViewById(R.id.bbt_address_title);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle("请选择地区");
		
		Intent intent = getIntent();
		province = intent.getStringExtra("pro");
		city = intent.getStringExtra("city");
		
		goBackToPro.setText(province);
		goBackToPro.setVisibility(View.VISIBLE);
		goBackToCity.setText(city);
		goBackToCity.setVisibility(View.VISIBLE);	
		// Sends both province and city; with the city filled in, the reply carries the
		// districtList read below.
		loadDistricts(province,city);
	}
	
	private void initListeners(){
		
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent =new Intent();
				intent.putExtra("pro", province);
				intent.putExtra("city" , city);
				// The province and city are passed through unchanged from this screen's input, so
				// the caller gets the full three-level address in one Intent.
				intent.putExtra("distr", districts[position]);
				// RESULT_OK is what makes the city screen forward this Intent and close as well.
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);				
			}
		});
		 actionBar.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives RESULT_CANCELED and stays on
				// its own list.
				finish();
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
	}
	private void loadDistricts(String province, String city){
		Map<String, String> m = new HashMap<String, String>();
		m.put("province", province);
		m.put("city", city);
	    
		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getCityListUrl(), new JSONObject(m),
				new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData response) {
				// A reply without data leaves the list empty and shows nothing; the toast appears
				// only on the error path.
				if (response.data != null) {
					Gson gson2 = new Gson();
					AddSelectModel addSource = gson2.fromJson(response.data, AddSelectModel.class);
					districts = addSource.districtList;
					adapter = new StringArrayAdapter(districts,BBTDistrSelectActivity.this);
			        listView.setAdapter(adapter); 
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(BBTDistrSelectActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Lets the default back handling close the screen, then applies the same exit animation
		// the back button uses.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
	}
}
