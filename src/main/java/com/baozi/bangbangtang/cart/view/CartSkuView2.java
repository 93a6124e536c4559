/*
 * Shows one cart SKU row. The inflated layout supplies the child views, setData fills them from a
 * CartSku and picks which action button to show from its status, and clicks are passed to the
 * listener set with setOnClickSubSkuViewListener. The listener is read when a click happens, so it
 * can be set before or after setData. Every branch of setData sets the visibility of the refund
 * button, the sold-out button and the status text, so a reused view does not keep buttons from an
 * earlier SKU.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.BBTUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CartSkuView2 extends LinearLayout {

	private TextView nameText;
	private TextView contentText;
	private TextView priceText;
	private TextView amountText;
	private TextView statusText;
	private TextView refundButton;
	private TextView soldOutButton;
	private TextView sizeButton;
	private ImageView skuImage;
	private Context context;
	private OnSubSkuViewListener listener;

	private String priceLabel;

	public CartSkuView2(Context context) {
		super(context);
		initViews(context);
	}
	public CartSkuView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	/**
	 * Both constructors run this. It inflates the layout into this view itself and caches the
	 * child views, hiding the refund and sold-out buttons until setData chooses one.
	 */
	private void initViews(Context context){
		this.context = context;
		LayoutInflater.from(this.context).inflate(R.layout.view_orderdetail_sub_sku,this);
		skuImage = (ImageView)this.findViewById(R.id.bbt_orderdetail_imageview_core);
		nameText = (TextView) this.findViewById(R.id.bbt_orderdetail_textview_item_name);
		contentText = (TextView) this.findViewById(R.id.bbt_orderdetail_textview_item_content);
		priceText = (TextView) this.findViewById(R.id.bbt_orderdetail_textview_item_price);
		amountText = (TextView) this.findViewById(R.id.bbt_orderdetail_textview_item_amount);
		statusText = (TextView) this.findViewById(R.id.bbt_orderdetail_textview_item_sku_status);
		refundButton = (TextView)this.findViewById(R.id.bbt_orderdetail_sub_btn_refund);
		refundButton.setVisibility(View.GONE);
		priceLabel = this.context.getResources().getString(R.string.text_usercenter_price_pre);

		soldOutButton = (TextView)this.findViewById(R.id.bbt_orderdetail_sub_btn_soldout);
		soldOutButton.setVisibility(View.GONE);

		sizeButton = (TextView)this.findViewById(R.id.bbt_orderdetail_sub_btn_size);
	}

	@SuppressWarnings("ResourceType")
	public void setData(final CartSku sku){
		// A null sku leaves the view exactly as it was.
		if(sku!=null) {
			if (sku.picUrl != null) {
				ImageLoader.getInstance().displayImage(sku.picUrl, skuImage, BBTUtil.getMemoryAndDiskOptions());
			}
			nameText.setText(sku.name);
			contentText.setText(sku.describe);
			priceText.setText(BBTUtil.formatPrice(sku.sellPrice));
			// An amount of 3 is shown as "X3".
			amountText.setText("X" + String.valueOf(sku.amount));
			statusText.setText(sku.skuStatShow);

			// The constant is the receiver of equals, so a null skuStat falls through to the last
			// branch. A received SKU gets the refund button, and the status text is set INVISIBLE
			// rather than GONE, so it keeps its space in the row.
			if (receivedStatus.equals(sku.skuStat)){
				refundButton.setVisibility(View.VISIBLE);
				refundButton.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						if (listener != null){
							listener.onRefundClick(sku);
						}
					}
				});
				statusText.setVisibility(INVISIBLE);
				soldOutButton.setVisibility(View.GONE);
			}else if (soldOutStatus.equals(sku.skuStat)){
				statusText.setVisibility(INVISIBLE);
				refundButton.setVisibility(View.GONE);

				soldOutButton.setVisibility(View.VISIBLE);
				soldOutButton.setOnClickListener(new DebouncedClickListener() {
					@Override
					public void onDebouncedClick(View v) {
						if (listener != null){
							listener.onSoldOutClick();
						}
					}
				});
			}else{
				// Any other status, including null, shows the status text and neither button.
				refundButton.setVisibility(View.GONE);
				soldOutButton.setVisibility(View.GONE);
				statusText.setVisibility(VISIBLE);
			}

			// The size button appears only for a non-empty sizeSugUrl. Unlike the other two
			// buttons, its click is not debounced.
			if (!TextUtils.isEmpty(sku.sizeSugUrl)){
				sizeButton.setVisibility(View.VISIBLE);
				sizeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null){
							listener.onSizeSuggestionClick(sku.sizeSugUrl);
						}
					}
				});
			}else{
				sizeButton.setVisibility(View.GONE);
			}
		}
	}

	public void setOnClickSubSkuViewListener(OnSubSkuViewListener listener){
		this.listener = listener;
	}

	/**
	 * These status codes are compared against CartSku.skuStat. Field initializers run before the
	 * constructor body, so both are set before setData can be called.
	 */
	private String receivedStatus = "RECEIVED";
	private String soldOutStatus = "SOLDOUT";

	public interface OnSubSkuViewListener{
		void onRefundClick(CartSku sku);
		void onSoldOutClick();
		void onSizeSuggestionClick(String sizeSugUrl); // clicked on size suggestion
	}

}
