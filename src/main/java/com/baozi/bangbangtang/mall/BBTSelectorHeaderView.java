/*
 * Sort bar for a product list, with four mutually exclusive sort tabs (hot, new, discount, price)
 * and a separate filter toggle. Tapping a tab updates the selection and arrow locally and reports
 * that tab's sort key to the SortListener. setSelect applies a key from outside without notifying
 * the listener. The price tab switches between descending and ascending on each tap, tracked in
 * priceDescending.
 */
package com.baozi.bangbangtang.mall;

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

public class BBTSelectorHeaderView extends LinearLayout {
	/**
	 * Sort keys passed to the SortListener and accepted by setSelect.
	 */
	public static final String SORT_HOT_DESC = "hotDesc";
	public static final String SORT_CTIME_DESC = "ctimeDesc";
	public static final String SORT_PRICE_DESC = "priceDesc";
	public static final String SORT_PRICE_ASC = "priceAsc";
	public static final String SORT_DISCOUNT_ASC = "discountAsc";
	private TextView hotText;
	private TextView newText;
	private TextView discountText;
	private LinearLayout priceLayout;
	private ImageView priceArrowImage;
	private LinearLayout filterLayout;
	private Context 	context;
	private SortListener listener;
	/**
	 * Direction of the last tapped price sort. Because it starts false, the first price tap sorts
	 * descending.
	 */
	private boolean priceDescending = false;
	
	public BBTSelectorHeaderView(Context context) {
		super(context);
		initView(context);
	}
	
	public BBTSelectorHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public BBTSelectorHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.view_bbt_tag_list_selector_header, this);
		
		hotText = (TextView) findViewById(R.id.bbt_tag_header_selector_renqi_text);
		// The hot tab starts selected, matching the fallback of setSelect.
		hotText.setSelected(true);
		hotText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				hotText.setSelected(true);
				newText.setSelected(false);
				discountText.setSelected(false);
				priceLayout.setSelected(false);
				if(listener != null){
					listener.onHotSort(SORT_HOT_DESC);
				}
				// Resets the price arrow to its unpicked image whenever another tab takes the
				// selection.
				priceArrowImage.setImageResource(R.drawable.shaixuan_up);
			}
		});
		newText = (TextView) findViewById(R.id.bbt_tag_header_selector_xinpin_text);
		newText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				hotText.setSelected(false);
				newText.setSelected(true);
				discountText.setSelected(false);
				priceLayout.setSelected(false);
				if(listener != null){
					listener.onNewSort(SORT_CTIME_DESC);
				}
				priceArrowImage.setImageResource(R.drawable.shaixuan_up);
			}
		});
		discountText = (TextView) findViewById(R.id.bbt_tag_header_selector_zhekou_text);
		discountText.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				hotText.setSelected(false);
				newText.setSelected(false);
				discountText.setSelected(true);
				priceLayout.setSelected(false);
				if(listener != null){
					listener.onDiscountSort(SORT_DISCOUNT_ASC);
				}
				priceArrowImage.setImageResource(R.drawable.shaixuan_up);
			}
		});
		priceLayout = (LinearLayout) findViewById(R.id.bbt_tag_header_selector_jiage_layout);
		priceArrowImage = (ImageView) findViewById(R.id.bbt_tag_header_selector_jiage_img);
		// Unlike the other tabs, this listener is not debounced, so each quick tap flips the price
		// direction again.
		priceLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hotText.setSelected(false);
				newText.setSelected(false);
				discountText.setSelected(false);
				priceLayout.setSelected(true);
				// The direction flips only when a listener is set. Without one, the tab is
				// selected but the arrow and priceDescending stay unchanged.
				if(listener != null){
					// Trace from the start state: priceDescending is false, so the first tap shows
					// the down arrow and sends priceDesc. The next tap shows the up arrow and
					// sends priceAsc.
					if(priceDescending){
						priceArrowImage.setImageResource(R.drawable.shaixuan_picked_up);
						priceDescending = false;
						listener.onPriceSort(SORT_PRICE_ASC);
					}else{
						priceArrowImage.setImageResource(R.drawable.shaixuan_picked_down);
						priceDescending = true;
						listener.onPriceSort(SORT_PRICE_DESC);
					}
				}
			}
		});
		filterLayout = (LinearLayout) findViewById(R.id.bbt_tag_header_selector_shaixuan_layout);
		filterLayout.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				if(listener != null){
					listener.onFilterClick();
				}
			}
		});
	}
	
	/**
	 * An empty, null or unknown key falls back to hot. priceDescending is not changed here, so the
	 * next price tap continues from the direction last tapped, not from the one set here.
	 */
	public void setSelect(String sort){
		if(TextUtils.isEmpty(sort)){
			selectHot();
		}else{
			switch (sort) {
			case SORT_HOT_DESC:
				selectHot();
				break;
			case SORT_CTIME_DESC:
				selectNew();
				break;
			case SORT_PRICE_DESC:
				selectPrice(sort);
				break;
			case SORT_PRICE_ASC:
				selectPrice(sort);
				break;
			case SORT_DISCOUNT_ASC:
				selectDiscount();
				break;

			default:selectHot();
				break;
			}
		}
	}
	
	public void setShaiXuanSelect(boolean select){
		// The filter state is independent of the sort tabs, so it can stay selected alongside any
		// of them.
		filterLayout.setSelected(select);
	}
	
	/**
	 * The four select methods set only the view state and arrow, without calling the listener.
	 */
	public void selectHot(){
		hotText.setSelected(true);
		newText.setSelected(false);
		discountText.setSelected(false);
		priceLayout.setSelected(false);
		priceArrowImage.setImageResource(R.drawable.shaixuan_up);
	}
	public void selectNew(){
		hotText.setSelected(false);
		newText.setSelected(true);
		discountText.setSelected(false);
		priceLayout.setSelected(false);
		priceArrowImage.setImageResource(R.drawable.shaixuan_up);
	}
	public void selectDiscount(){
		hotText.setSelected(false);
		newText.setSelected(false);
		discountText.setSelected(true);
		priceLayout.setSelected(false);
		priceArrowImage.setImageResource(R.drawable.shaixuan_up);
	}
	public void selectPrice(String sort){
		hotText.setSelected(false);
		newText.setSelected(false);
		discountText.setSelected(false);
		priceLayout.setSelected(true);
		// Keys other than the two price keys leave the arrow image as it was.
		if(sort.equals(SORT_PRICE_ASC)){
			priceArrowImage.setImageResource(R.drawable.shaixuan_picked_up);
		}else if(sort.equals(SORT_PRICE_DESC)){
			priceArrowImage.setImageResource(R.drawable.shaixuan_picked_down);
		}
	}
	
	
	/**
	 * May be null; every click handler checks for null before calling it.
	 */
	public void setListener(SortListener listener) {
		this.listener = listener;
	}

	/**
	 * Each sort callback receives the constant for its tab; onFilterClick takes no key.
	 */
	public interface SortListener{
		public void onHotSort(String sort);
		public void onNewSort(String sort);
		public void onDiscountSort(String sort);
		public void onPriceSort(String sort);
		public void onFilterClick();
	}
}
