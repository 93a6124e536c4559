/*
 * Shows a grid of colors loaded from the server over a blurred background and hands the tapped
 * color back to the caller. onCreate wires the back button and the grid click handler first, then
 * calls loadColors. The success callback of loadColors stores the parsed ColorList and binds a
 * ColorAdapter built from its inner list to the grid. The click handler indexes that stored list
 * by grid position, so it relies on the adapter wrapping the same list in the same order. Until a
 * load succeeds, colorList stays null and taps on the grid are ignored.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.basic.ColorList;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

/**
 * Grid for picking a color; returns its name and id to BBTLookEditPointActivity under
 * RESULT_CODE_COLOR.
 */
public class BBTSelectColorActivity extends BaseActivity {

	private TextView backButton;
	
	/**
	 * Assigned only from a reply with errno "0" and a non-null payload; the click handler checks
	 * it for null.
	 */
	private ColorList colorList;
	
	private ColorAdapter adapter;
	
	private GridView colorGridView ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_color);
        BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
        
        backButton = (TextView) findViewById(R.id.bbt_select_color_actionbar_back);
        backButton.setOnClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
			}
		});
        
        colorGridView = (GridView) findViewById(R.id.bbt_select_color_gridview);
        colorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Position maps one-to-one onto colorList.colorList because the adapter wraps that
			// same list, so the tapped cell's name and id are the ones returned.
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (BBTSelectColorActivity.this.colorList != null) {
					Intent intent = new Intent();
					intent.putExtra(BBTLookEditPointActivity.EXTRA_COLOR, 
							colorList.colorList.get(position).colorName);
					intent.putExtra(BBTLookEditPointActivity.EXTRA_COLOR_ID, 
							colorList.colorList.get(position).colorId);
					BBTSelectColorActivity.this.setResult(BBTLookEditPointActivity.RESULT_CODE_COLOR, 
							intent);
					finish();
					overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
				}
			}
		});
        
        loadColors();
	}
	
	private void loadColors(){
		this.showLoading(true);
		// No request body is sent; the cast on null selects the postRequest overload that takes a
		// JSONObject.
		HttpRequestManager.getInstance().postRequest(ApiUrls.getColorListUrl(), 
				(JSONObject) null, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				BBTRespondData data = (BBTRespondData) response;
				// Both branches dismiss the progress indicator, so the loading view clears whether
				// or not the reply is usable.
				if (data.errno.equals("0") && data.data !=null) {
					colorList = GsonHelper.getGson().fromJson(data.data, ColorList.class);
					BBTSelectColorActivity.this.dismissProgress();
					// Both the wrapper and its inner list are checked, because getCount calls size
					// on the list and would throw on null.
					if (colorList != null && colorList.colorList != null) {
						adapter = new ColorAdapter(BBTSelectColorActivity.this, 
								colorList.colorList);
						colorGridView.setAdapter(adapter);
					}
				} else {
					BBTSelectColorActivity.this.dismissProgress();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network or server error only the indicator is cleared, and the grid stays
				// empty.
				BBTSelectColorActivity.this.dismissProgress();
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_look_exit, R.anim.activity_look_exit_finish);
	}
	
	/**
	 * Binds each Color to one grid cell that shows its icon, name and type, reusing recycled cells
	 * through ColorViewHolder.
	 */
	private class ColorAdapter extends BaseAdapter{
		
		private LayoutInflater inflater;
		private List<com.baozi.bangbangtang.model.basic.Color> colors;
		
		public ColorAdapter (Context context, List<com.baozi.bangbangtang.model.basic.Color> colors) {
			this.colors = colors;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return colors.size();
		}

		@Override
		public Object getItem(int position) {
			return colors.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; the click handler looks items up by position and does
			// not use this value.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ColorViewHolder holder;
			// A recycled cell keeps its holder in the tag, so findViewById runs only once per
			// inflated cell.
			if (convertView == null) {
				// With a null parent, the layout_ attributes on the item's root view are not
				// applied when it is inflated.
				convertView = inflater.inflate(R.layout.gridview_item_color, null);
				holder = new ColorViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.bbt_item_color_image);
				holder.nameView = (TextView) convertView.findViewById(R.id.bbt_item_color_name);
				holder.typeView = (TextView) convertView.findViewById(R.id.bbt_item_color_type);
				convertView.setTag(holder);
			}else {
				holder = (ColorViewHolder) convertView.getTag();
			}
			if (colors !=null ) {
				// The icon loads asynchronously with the shared memory-and-disk cache options, and
				// a recycled cell's ImageView is given the new URL.
				ImageLoader.getInstance().displayImage(colors.get(position).iconUrl, holder.iconView, 
						BBTUtil.getMemoryAndDiskOptions());
				holder.nameView.setText(colors.get(position).colorName);
				holder.typeView.setText(colors.get(position).colorType);
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds the three child views of one grid cell and is stored as that cell's tag.
	 */
	class ColorViewHolder{
		ImageView iconView;
		TextView nameView;
		TextView typeView;
	}
}
