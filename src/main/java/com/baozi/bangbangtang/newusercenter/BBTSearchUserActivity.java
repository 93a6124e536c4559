/*
 * Lets the user type a query, posts it to the user-search endpoint, and lists the matching users;
 * tapping a row opens that user's center page. onCreate wires the views, asks for the soft
 * keyboard shortly after start, and sends the keyboard's search action to search(). The response
 * callback replaces the shared users field and notifies the adapter. The adapter's getCount and
 * getItem and the item-click handler all read that same list, so a clicked position matches the
 * row shown. An empty result hides the list and shows the empty-state text instead.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetSearchUserData;
import com.baozi.bangbangtang.model.basic.User;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTSearchUserActivity extends BaseActivity {
	
	private Button cancelButton;
	
	private ListView resultList;
	
	private SearchUserAdapter adapter;
	
	private EditText searchEdit;
	
	private TextView emptyView;
	
	/**
	 * Current search results, null until the first non-empty result arrives; written only by the
	 * response callback and read by the adapter and the click handler.
	 */
	private List<User> users;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_search_user);
		
		cancelButton = (Button) findViewById(R.id.bbt_search_user_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchEdit = (EditText) findViewById(R.id.bbt_search_user_edittext);
		
		// 自动弹出键盘
		new Handler().postDelayed(new Runnable() {
		    public void run() {
		        InputMethodManager inputManager =  
		        		(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    	inputManager.showSoftInput(searchEdit, InputMethodManager.SHOW_FORCED);
		    	inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		    }
		}, 100);
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a query. It hides the keyboard, then
				// returns true to consume the event. Any other action returns false so default
				// handling runs. The text is sent as typed, even when empty.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            InputMethodManager manager =  
		            		(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		            manager.hideSoftInputFromWindow(BBTSearchUserActivity.this.searchEdit.getWindowToken(), 0);
		            String text = searchEdit.getText().toString();
		    		
		    		search(text);
		    		return true;
		        }
				return false;
			}
		});
		
		resultList = (ListView) findViewById(R.id.bbt_search_user_listview);
		adapter = this.new SearchUserAdapter();
		resultList.setAdapter(adapter);
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes users directly because the adapter shows exactly that list.
				// Nothing happens before results exist or for a user without an id; the id travels
				// in the "userid" extra.
				if (users != null) {
					User user = users.get(position);
					if (user!= null && user.userId != null) {
						Intent intent = new Intent(BBTSearchUserActivity.this, BBTOtherUserCenterActivity.class);
						intent.putExtra("userid", user.userId);
						startActivity(intent);
						overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
					}
				}
			}
		});
		
		emptyView = (TextView) findViewById(R.id.bbt_search_user_nothing_view);
	}
	
	// 搜索
	private void search(String query) {
		JSONObject param = new JSONObject();
		try {
			param.put("query", query);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(
				ApiUrls.getSearchUserUrl(), param, 
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleSearchResult((BBTRespondData) response);
					}
					
					private void handleSearchResult(BBTRespondData data) {
						// Only errno "0" with a data payload counts as success; any other reply
						// leaves the screen unchanged. The payload is parsed into
						// GetSearchUserData, whose userList becomes the adapter's data.
						if (data.errno.equals("0") && data.data != null) {
							GetSearchUserData searchUserData = 
									GsonHelper.fromJson(data.data, GetSearchUserData.class);
							// On an empty result users is not reset, so the previous list stays in
							// the adapter while the list view is hidden.
							if (searchUserData == null || searchUserData.userList == null || searchUserData.userList.size() <= 0)
							{
								// 没有结果
								resultList.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								resultList.setVisibility(View.VISIBLE);
								emptyView.setVisibility(View.GONE);
								users = searchUserData.userList;
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	
	/**
	 * Binds users into item_search_user rows, reusing a recycled row through the SearchUserHolder
	 * stored as its tag.
	 */
	private class SearchUserAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return users != null ? users.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchUserHolder holder = null;
			if (null == convertView) {
				convertView = LayoutInflater.from(BBTSearchUserActivity.this).inflate(R.layout.item_search_user, null);
				
				holder = new SearchUserHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.bbt_search_user_image);
				holder.nickName = (TextView) convertView.findViewById(R.id.bbt_search_user_name);
				holder.age = (TextView) convertView.findViewById(R.id.bbt_search_user_age);
				holder.tangzhuBadge = (ImageView) convertView.findViewById(R.id.bbt_search_user_tangzhu);
				
				convertView.setTag(holder);
			} else {
				holder = (SearchUserHolder) convertView.getTag();
			}
			
			User user = (User) getItem(position);
			// Nick, age and avatar are cleared when null, so a recycled row never shows the
			// previous user's value.
			if (user != null) {
				if (user.nick != null) {
					holder.nickName.setText(user.nick);
				} else {
					holder.nickName.setText("");
				}
				if (user.age != null) {
					holder.age.setText(user.age);
				} else {
					holder.age.setText("");
				}
				if (user.verify.contains("B")) {// 包含B就是汤主
					holder.tangzhuBadge.setVisibility(View.VISIBLE);
				} else {
					holder.tangzhuBadge.setVisibility(View.GONE);
				}
				if (user.faceUrl != null) {
					ImageLoader.getInstance().displayImage(user.faceUrl, holder.avatar, BBTUtil.getMemoryAndDiskOptions());
				} else {
					// Cancelling the pending load for this ImageView keeps an earlier user's
					// avatar request from finishing into a recycled row.
					ImageLoader.getInstance().cancelDisplayTask(holder.avatar);
					holder.avatar.setImageDrawable(null);
				}
			} 
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's four child views so a recycled row is rebound without new findViewById
	 * lookups.
	 */
	class SearchUserHolder {
		ImageView avatar;
		TextView nickName;
		TextView age;
		ImageView tangzhuBadge;
	}
}
