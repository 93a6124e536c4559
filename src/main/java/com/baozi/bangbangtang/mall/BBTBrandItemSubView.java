/*
 * Shows one product card: a main picture, brand name, product name, sale price and, when present,
 * an activity block with its name and estimated price, plus an optional activity picture. Each
 * constructor inflates the same layout through initView. setData then fills or hides each part
 * from an Item, and setCustomHeight sets the main picture's height from outside.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ImageHelper;

public class BBTBrandItemSubView extends LinearLayout {
	
	/**
	 * Kept for the resource lookup that builds the discount text in setData.
	 */
	private Context context;
	
    private ImageView picView; // 商品主图
    private TextView brandNameView; // 品牌名
    private ImageView activityPicView; // 活动次图
    private LinearLayout activityLayout; // 活动整体，可隐藏，内容有“活动名”和“预估价”
    private TextView activityNameView; // 活动名
    private TextView predictPriceView; // 预估价
    private TextView nameView; // 商品名
    private TextView sellPriceView; // 售价
    private TextView originPriceView; // 原价
    private TextView cutoffView; // 折扣

	public BBTBrandItemSubView(Context context) {
		super(context);
		
		initView(context);
	}

	public BBTBrandItemSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}
	
	public BBTBrandItemSubView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
	
		// Inflates into this layout, so the finds below search the inflated children.
		inflate(context, R.layout.view_brand_item_sub, this);
		picView = (ImageView) findViewById(R.id.bbt_brand_item_pic_imageview);
		brandNameView = (TextView) findViewById(R.id.bbt_brand_name_textview);
		activityPicView = (ImageView) findViewById(R.id.bbt_brand_item_activity_pic);
		activityLayout = (LinearLayout) findViewById(R.id.bbt_brand_item_activity_layout);
		activityNameView = (TextView) findViewById(R.id.bbt_brand_item_activityname);
		predictPriceView = (TextView) findViewById(R.id.bbt_brand_item_predictPrice);
		nameView = (TextView) findViewById(R.id.bbt_brand_item_name_textview);
		sellPriceView = (TextView) findViewById(R.id.bbt_brand_item_sell_price);
		originPriceView = (TextView) findViewById(R.id.bbt_brand_item_origin_price);
		cutoffView = (TextView) findViewById(R.id.bbt_brand_item_cutoff_textview);
	}
	
	/** 设置商品主图显示区域高度 */
    public void setCustomHeight(int height) {
        // Changes only the picture height; the width stays as the layout set it.
        ViewGroup.LayoutParams vParams = picView.getLayoutParams();
        vParams.height = height;
        picView.setLayoutParams(vParams);
    }

	public void setData(Item item) {
		// A null item leaves every view showing whatever it held before.
		if (item == null) {
			return;
		}
		
		ImageHelper.displayImage(item.picUrl, picView);
				
		// 品牌名
		if (item.brand != null) {
			brandNameView.setText(item.brand.name);
			brandNameView.setVisibility(View.VISIBLE);
		} else {
			brandNameView.setText(null);
			brandNameView.setVisibility(View.GONE);
		}

		nameView.setText(item.name);
		
		// The whole activity block is shown only when activityName is non-null; predictPrice is
		// shown with it.
		if (item.activityName != null) {
			activityLayout.setVisibility(VISIBLE);
			
			activityNameView.setText(item.activityName);
			predictPriceView.setText(BBTUtil.formatPrice(item.predictPrice));
		} else {
			activityLayout.setVisibility(GONE);
		}
		// Hidden first, so a reused view with no usable activity picture never keeps an old one.
		activityPicView.setVisibility(View.GONE);
		
		if (item.activityPicList != null 
				&& item.activityPicList.size() > 0) {
			Pic activityPic = item.activityPicList.get(0);
			if (activityPic != null) {
				ImageHelper.displayImage(activityPic.picUrl, 
						activityPicView);
				activityPicView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activityPicView
						.getLayoutParams();
				// Height comes from the width already in the layout params divided by w2hRatio, so
				// a 120-pixel width with ratio 1.5 gives 80. A match_parent or wrap_content width
				// is negative and gives no real height.
				layoutParams.height = (int) (layoutParams.width / activityPic.w2hRatio);
				activityPicView.setLayoutParams(layoutParams);
			}
		}
		
		sellPriceView.setText(BBTUtil.formatPrice(item.sellPrice));
		// The original price and the discount show only when the original price is strictly higher
		// than the sale price; otherwise both are hidden.
		if (item.originPrice > item.sellPrice) {
			originPriceView.setVisibility(View.VISIBLE);
			cutoffView.setVisibility(View.VISIBLE);
			originPriceView.setText(BBTUtil.formatPrice(item.originPrice));
			// Adds the strike-through flag to the existing paint flags, keeping the others.
			originPriceView.getPaint().setFlags(originPriceView.getPaint().getFlags()
					| Paint.STRIKE_THRU_TEXT_FLAG); //中划线
			// The discount is sale price divided by original price times 10, printed with one
			// decimal before the tail string.
			Float cutoff = item.sellPrice / item.originPrice * 10.0F;
			cutoffView.setText(
					String.format("%.1f", cutoff) + context.getResources().
					getString(R.string.text_sellitem_cutoff_tail));
			
		} else {
			originPriceView.setVisibility(View.GONE);
			cutoffView.setVisibility(View.GONE);
		}
		
	}

}
