/*
 * Lets the user pick a city within the province given in the "pro" extra, as the middle step of a
 * province, city and district chain. initViews reads the extra, shows it as a label and POSTs for
 * the city list. initListeners then wires the row and back listeners. Tapping a city opens
 * BBTDistrSelectActivity for a result. When that returns RESULT_OK, this screen passes the same
 * Intent to its own caller and closes, so province, city and district travel back together.
 */
package com.baozi.bangbangtang.message;

import android.app.Activity;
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

public class BBTCitySelcetActivity extends BaseActivity {
	
	/**
	 * Built once and reused on every tap; putExtra overwrites "city" and "pro", so a second tap
	 * after coming back sends the new values.
	 */
	private Intent districtIntent;
	/**
	 * Null until the reply arrives; the list has no adapter before then, so item clicks cannot
	 * index it early.
	 */
	private String cities[];
	private String province;
	private ListView listView;
	private StringArrayAdapter adapter;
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
		actionBar = (BBTActionBar) findViewById(R.id.bbt_address_title);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle("请选择地区");
		
		Intent intent = getIntent();
		province = intent.getStringExtra("pro");
		goBackToPro.setText(province);
		goBackToPro.setVisibility(View.VISIBLE);
		// Passes no city, so the shared endpoint is asked for this province and the reply's
		// cityList is used.
		loadCities(province, null);
		this.districtIntent = new Intent(BBTCitySelcetActivity.this, BBTDistrSelectActivity.class);
	}
	
	private void initListeners(){
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				districtIntent.putExtra("city", cities[position]);
				districtIntent.putExtra("pro", province);
				// Request code 1 is not checked in onActivityResult; only the result code decides
				// what happens.
				startActivityForResult(districtIntent, 1);
				overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
			}
		});
        
		actionBar.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
	}
	
	
	private void loadCities(String province, String city){
		Map<String, String> m = new HashMap<String, String>();
		m.put("province", province);
		m.put("city", city);

		
		HttpRequestManager.getInstance().postRequest(ApiUrls.getCityListUrl(), new JSONObject(m),
				new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData response) {
				// A reply without data leaves the list empty with no message; the toast comes only
				// from the error listener.
				if (response.data != null) {
					Gson gson = new Gson();
					AddSelectModel addSource = gson.fromJson(response.data, AddSelectModel.class);
					cities = addSource.cityList;
					adapter = new StringArrayAdapter(cities,BBTCitySelcetActivity.this);
			        listView.setAdapter(adapter); 
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(BBTCitySelcetActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any other result, such as the district screen closing through its back button without
		// setting one, keeps this screen open so another city can be picked.
		if(resultCode ==  Activity.RESULT_OK){
			// Forwards the district screen's Intent unchanged, so the caller reads pro, city and
			// distr from it.
			setResult(Activity.RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
		}
	}
	
	
	
}
