/*
 * A settings row with a title, a cache text and an entry arrow, inflated from
 * view_bbtsetting_normal into this RelativeLayout. Every constructor runs initView, which starts
 * with the cache text hidden; showCacheInfo swaps the arrow for that text.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;

public class BBTSettingNormalView extends RelativeLayout {
	private Context context;

	private TextView titleView;
	private TextView cacheView;
	private ImageView enterIcon;

	public BBTSettingNormalView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView(context);
	}

	public BBTSettingNormalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(context);
	}

	public BBTSettingNormalView(Context context) {
		super(context);
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.view_bbtsetting_normal, this);

		titleView = (TextView) findViewById(R.id.title);
		cacheView = (TextView) findViewById(R.id.bbt_huancun);
		enterIcon = (ImageView) findViewById(R.id.bbt_enter);
		// INVISIBLE keeps the text's space in the layout until showCacheInfo is called.
		cacheView.setVisibility(View.INVISIBLE);
	}

	public void showCacheInfo() {
		cacheView.setVisibility(View.VISIBLE);
		// GONE removes the arrow from the layout, freeing its space.
		enterIcon.setVisibility(View.GONE);
	}

	public void setHuancunText(String text){
		cacheView.setText(text);
	}

	/**
	 * Takes a string resource id and resolves it through the stored context.
	 */
	public void setTitleTextint(int text) {
		titleView.setText(context.getString(text));
	}

}
