/*
 * onCreate sets up the title bar, posts the list request and creates the intent for the city
 * screen. The reply fills the province array and sets a new list adapter. A tap sends the chosen
 * province as the "pro" extra with request code 1. onActivityResult passes any RESULT_OK back with
 * the same data intent. Back and a failed request set no result; a failed request only shows a
 * toast.
 */
package com.baozi.bangbangtang.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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

/**
 * First step of the address picker. It lists the provinces; tapping one opens the city screen,
 * and a RESULT_OK from that screen (pro, city, distr) is passed on to this activity's caller.
 */
public class BBTProSelectActivity extends BaseActivity {

	/**
	 * Created once and reused for every tap. The "pro" extra is overwritten each time.
	 */
	private Intent cityIntent;
	/**
	 * Stays null until the reply arrives. Taps can only come after the adapter is set from this
	 * array.
	 */
	private String provinces[];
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

	private void initViews() {
		listView = (ListView) findViewById(R.id.address_list);
		actionBar = (BBTActionBar) findViewById(R.id.bbt_address_title);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle("请选择地区");

		// Same endpoint as the city and district lists, with neither province nor city sent. The
		// reply's cityList field holds the provinces.
		loadProvinces(null, null);
		this.cityIntent = new Intent(BBTProSelectActivity.this, BBTCitySelcetActivity.class);
	}

	private void initListeners() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes provinces directly, because the adapter shows the same array in
				// order.
				cityIntent.putExtra("pro", provinces[position]);
				// onActivityResult does not check the request code; only the result code matters.
				startActivityForResult(cityIntent, 1);
				overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
			}
		});

		actionBar.setBackButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				// Called after finish() so this closing animation replaces the default one.
				overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
	}

	private void loadProvinces(String province, String city) {
		// Both keys are always put, as null for the provinces request.
		Map<String, String> m = new HashMap<String, String>();
		m.put("province", province);
		m.put("city", city);

		HttpRequestManager.getInstance().postRequest(ApiUrls.getCityListUrl(), new JSONObject(m),
				new Response.Listener<BBTRespondData>() {
			@Override
			public void onResponse(BBTRespondData response) {
				// A reply without data leaves the list empty and shows no message.
				if (response.data != null) {
					Gson gson = new Gson();
					AddSelectModel addSource = gson.fromJson(response.data, AddSelectModel.class);
					provinces = addSource.cityList;
					// Each reply builds a new adapter rather than updating the old one.
					adapter = new StringArrayAdapter(provinces, BBTProSelectActivity.this);
					listView.setAdapter(adapter);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(BBTProSelectActivity.this, "加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A finished city and district choice closes this screen too, handing the intent back.
		if (resultCode == Activity.RESULT_OK) {
			// data is the city screen's reply intent, handed on unchanged.
			setResult(Activity.RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
		}
	}
}
