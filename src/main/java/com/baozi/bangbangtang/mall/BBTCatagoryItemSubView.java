/*
 * Renders one catalog item card. The constructors inflate a fixed layout into this view and cache
 * its child views. setData then fills those views from an Item. The activity row and the badge
 * image are shown or hidden per item. The struck-through original price and the discount label
 * appear only when the original price is above the sell price. setCustomHeight resizes only the
 * main picture, so it does not depend on whether data has been bound.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

public class BBTCatagoryItemSubView extends LinearLayout {
	private Context context;

	private ImageView picImageView;
	private TextView brandText;
	private TextView nameText;

	private LinearLayout activityLayout;
	private ImageView activityPicImage;
	private TextView activityNameText;
	private TextView predictPriceText;

	private TextView sellPriceText;
	private TextView originPriceText;
	private TextView cutoffText;

	public BBTCatagoryItemSubView(Context context) {
		super(context);
		initView(context);
	}

	public BBTCatagoryItemSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BBTCatagoryItemSubView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		// Inflating with this as the root attaches the layout's children to this view, so the
		// findViewById calls below must run after this line to find them.
		LayoutInflater.from(context).inflate(R.layout.view_category_item_sub, this);

		picImageView = (ImageView) findViewById(R.id.bbt_category_item_pic_imageview);
		activityPicImage = (ImageView) findViewById(R.id.bbt_category_item_activity_pic);
		activityLayout = (LinearLayout) findViewById(R.id.bbt_category_item_activity_layout);
		activityNameText = (TextView) findViewById(R.id.bbt_category_item_activityname);
		predictPriceText = (TextView) findViewById(R.id.bbt_category_item_predictPrice);
		brandText = (TextView) findViewById(R.id.bbt_category_item_brand_textview);
		nameText = (TextView) findViewById(R.id.bbt_category_item_name_textview);
		sellPriceText = (TextView) findViewById(R.id.bbt_category_item_sell_price);
		originPriceText = (TextView) findViewById(R.id.bbt_category_item_origin_price);
		cutoffText = (TextView) findViewById(R.id.bbt_category_item_cutoff_textview);
	}

	/**
	 * Edits the picture's current layout params in place and sets them back so the new height
	 * takes effect. The picture view exists once any constructor has returned.
	 */
	public void setCustomHeight(int height) {
		ViewGroup.LayoutParams param = picImageView.getLayoutParams();
		param.height = height;
		picImageView.setLayoutParams(param);
	}

	/**
	 * A null item leaves every view as it was. Otherwise each optional part is set both ways
	 * (shown or hidden, filled or cleared), so a reused card does not keep the previous item's
	 * values.
	 */
	public void setData(Item itemInfo) {
		if (itemInfo != null) {
			ImageHelper.displayImage(itemInfo.picUrl, picImageView);
			if (itemInfo.brand != null) {
				brandText.setText(itemInfo.brand.name);
			} else {
				// Clearing the brand keeps a reused card from showing the previous item's brand
				// when this item has none.
				brandText.setText(null);
			}
			nameText.setText(itemInfo.name);
			if (itemInfo.activityName != null) {
				activityLayout.setVisibility(View.VISIBLE);
				activityNameText.setText(itemInfo.activityName);
				predictPriceText.setText(BBTUtil.formatPrice(itemInfo.predictPrice));
			} else {
				activityLayout.setVisibility(View.GONE);
			}
			// Only the first pic is used. Without a usable first pic the badge image is hidden.
			activityPicImage.setVisibility(View.GONE);
			if (itemInfo.activityPicList != null && itemInfo.activityPicList.size() > 0) {
				Pic actPic = itemInfo.activityPicList.get(0);
				if (actPic != null) {
					ImageHelper.displayImage(actPic.picUrl, activityPicImage);
					activityPicImage.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activityPicImage.getLayoutParams();
					// The height comes from the layout's fixed width divided by the pic's
					// width-to-height ratio. For example, a width of 60 with a ratio of 1.5 gives
					// a height of 40.
					lp.height = (int) (lp.width / actPic.w2hRatio);
					activityPicImage.setLayoutParams(lp);
				}

			}

			sellPriceText.setText(BBTUtil.formatPrice(itemInfo.sellPrice));

			// Prices that are equal hide both the original price and the discount label. So do
			// items whose original price is lower.
			if (itemInfo.originPrice > itemInfo.sellPrice) {
				originPriceText.setVisibility(View.VISIBLE);
				cutoffText.setVisibility(View.VISIBLE);
                originPriceText.setText(BBTUtil.formatPrice(itemInfo.originPrice));
				// The strike-through flag is ORed into the existing paint flags, so other flags
				// such as anti-aliasing are kept.
				originPriceText.getPaint().setFlags(originPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				// The discount is shown on a ten-point scale with one decimal. For example, a sell
				// price of 68.0 against 85.0 gives 0.8 × 10, which is 8.0, followed by the
				// localized tail string. String.format uses the default locale, so the decimal
				// separator may be a comma.
				cutoffText.setText(String.format("%.1f", itemInfo.sellPrice / itemInfo.originPrice * 10.0f) + context.getResources().getString(R.string.text_sellitem_cutoff_tail));
			} else {
				originPriceText.setVisibility(View.GONE);
				cutoffText.setVisibility(View.GONE);
			}

		}
	}
}
