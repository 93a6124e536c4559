/*
 * Shows one row of an order list: a day and month stamp with a timeline dot, the order number and
 * price, and below them either a main-order or a sub-order detail view. setType picks which detail
 * view is visible, and setData fills the row, hands the order to that view and sizes the vertical
 * line area. Click events from both detail views are forwarded to one outer OrderActionListener.
 * updateDate should follow setData, since it reads the stored order and hides the date stamp when
 * the previous order falls on the same calendar day. A static cache keyed by order id keeps
 * measured line heights across reused rows.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;

import java.util.Calendar;
import java.util.HashMap;

/**********************************************************************************************************
 * 类描述：订单列表Item视图
 * 
 **********************************************************************************************************/
public class BBTUserCenterMyOrderListItemView extends LinearLayout
{
	// 订单Item类型
	public enum Type
	{
		/*** 母订单 */
		MAIN_ORDER,
		/*** 子订单 */
		SUB_ORDER,
	};

	private Context			context;
	/**
	 * The order last passed to setData; the layout listener in applyLineHeight compares against it
	 * to detect that the row has been rebound.
	 */
	private OrderDetail		order;

	private TextView		dayText, monthText, orderNoText, payText;
	public ImageView		timeDot;
	public RelativeLayout	lineArea;
	private LinearLayout	contentLayout;

	/**
	 * Localized month suffix, appended by updateDate but not by setData.
	 */
	private String			monthSuffix;

	/**
	 * Read by setData to decide which detail view receives the order, so setType must run before
	 * setData for a sub-order row.
	 */
	private Type			type				= Type.MAIN_ORDER;

	private BBTUserCenterMyOrderItemMainView	mainView;
	private BBTUserCenterMyOrderItemSubView		subView;
	/**
	 * Receives every forwarded click and must be set before a child view reports one, since only
	 * the onSkuDetailClick path checks it for null.
	 */
	public OrderActionListener 		listener;

	public BBTUserCenterMyOrderListItemView(Context context)
	{
		super(context);
		init(context);
	}

	public BBTUserCenterMyOrderListItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;
		// Inflates into this view itself, so the lookups below search the row's own children.
		LayoutInflater.from(context).inflate(R.layout.listitemview_usercenter_myorder_list, this);
		dayText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_day);
		monthText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_month);
		timeDot = (ImageView) findViewById(R.id.bbt_usercenter_myorder_imageview_timedot);
		orderNoText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_orderno);
		payText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_orderpay);
		contentLayout = (LinearLayout) findViewById(R.id.bbt_usercenter_myorder_layout_content);
		lineArea = (RelativeLayout) findViewById(R.id.bbt_usercenter_myorder_layout_line_area);
		monthSuffix = this.context.getResources().getString(R.string.text_usercenter_time_month);

		mainView = (BBTUserCenterMyOrderItemMainView) findViewById(R.id.bbt_usercenter_myorder_main_view);
		subView = (BBTUserCenterMyOrderItemSubView) findViewById(R.id.bbt_usercenter_myorder_sub_view);

		// Maps main-view callbacks onto the outer listener: pay goes to onOrderLongClick and
		// delete to onOrderClick, while SKU clicks pass through unchanged.
		mainView.orderListener = new BBTUserCenterMyOrderItemMainView.OrderActionListener() 
		{
			public void onPayClick(OrderDetail order)
			{
				listener.onOrderLongClick(order);
			}
			
			public void onDeleteClick(OrderDetail order) 
			{
				listener.onOrderClick(order);
			}
			
			public void onSkuClick(CartSku sku, OrderDetail order) 
			{
				listener.onSkuClick(sku, order);
			}
		};
		// Maps sub-view callbacks: transport check to onGroupClick, confirm receipt to
		// onGroupLongClick, group-id and URI taps to onStatusClick and onStatusLongClick, and SKU
		// action and detail taps to onActionClick and onExtraClick.
		subView.listener = new BBTUserCenterMyOrderItemSubView.SubViewListener() 
		{
			public void onCheckTransClick(SkuGroup group) 
			{
				listener.onGroupClick(group);
			}
			
			public void onConfirmReceiptClick(SkuGroup group) 
			{
				listener.onGroupLongClick(group);
			}
			
			public void onSkuClick(CartSku sku, OrderDetail order) 
			{
				listener.onSkuClick(sku, order);
			}

			@Override
			public void onGroupIdClick(String url)
			{
				listener.onStatusClick(url);
			}

			@Override
			public void onUriClick(String url)
			{
				listener.onStatusLongClick(url);
			}

			@Override
			public void onSkuActionClick(String sku)
			{
				listener.onActionClick(sku);
			}

			@Override
			public void onSkuDetailClick(String sku)
			{
				if(listener != null)
				{
					listener.onExtraClick(sku);
				}
			}
		};

		// Every row starts as a main order until a caller changes it with setType.
		setType(Type.MAIN_ORDER);

		// 线条区域与主布局上下对齐
		RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineArea.getLayoutParams();
		// Captured before the align rules are added, so applyLineHeight can restore the layout's
		// own height when a row is reused for an uncached order.
		defaultLineHeight = lineParams.height;
		lineParams.addRule(RelativeLayout.ALIGN_TOP, R.id.bbt_usercenter_myorder_layout_main);
		lineParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bbt_usercenter_myorder_layout_main);
		lineArea.setLayoutParams(lineParams);
	}

	/**
	 * 设置订单Item的展示类型
	 * @param type 订单Item类型
	 */
	public void setType(Type type)
	{
		this.type = type;
		// Any value other than MAIN_ORDER shows the sub view; GONE also keeps the hidden view out
		// of layout, so it takes no height.
		if (this.type == Type.MAIN_ORDER)
		{
			mainView.setVisibility(View.VISIBLE);
			subView.setVisibility(View.GONE);
		}
		else
		{
			mainView.setVisibility(View.GONE);
			subView.setVisibility(View.VISIBLE);
		}
	}

	/*** 测量得到的高度，用于设置线条区域高度 */
	private int contentHeight;
	/*** 线条区域在布局文件中的原始高度 */
	private int defaultLineHeight;
	/**
	 * Shared by all rows and keyed by order id; values are Integer heights in pixels, read back by
	 * casting.
	 */
	private static HashMap<String, Object> heightCache = new HashMap<String, Object>();
	/**
	 * 按订单号使用缓存的高度设置线条区域，无缓存时在布局完成后测量并缓存
	 */
	private void applyLineHeight(final OrderDetail order)
	{
		// A null order leaves the line area unchanged.
		if (order != null)
		{
			Object ch = heightCache.get(order.orderId);
			// A missing or non-positive cached entry falls through to measuring again.
			if (ch != null && (Integer) ch > 0)
			{
				RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineArea
						.getLayoutParams();
				lineParams.height = (Integer) ch;
				lineArea.setLayoutParams(lineParams);
			}
			else
			{
				// The line area goes back to its layout height and measuring starts from zero, since
				// a reused view may still hold another order's heights. The listener below waits
				// until the whole item measures taller than this.
				RelativeLayout.LayoutParams resetParams = (RelativeLayout.LayoutParams) lineArea
						.getLayoutParams();
				resetParams.height = defaultLineHeight;
				lineArea.setLayoutParams(resetParams);
				contentHeight = 0;

				contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						// Identity check: if setData has since bound a different order to this
						// row, the pending measurement is dropped so it cannot size or cache the
						// wrong row.
						if (order != BBTUserCenterMyOrderListItemView.this.order)
						{
							contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							return;
						}
						// Measures the whole row, not just contentLayout, and keeps listening
						// while the height stays at or below contentHeight; for example a first
						// pass of 0 is ignored, and a later pass of 240 sets the line to 240 and
						// caches it under the order id.
						int height = BBTUserCenterMyOrderListItemView.this.getMeasuredHeight();
						if (height > contentHeight)
						{
							contentHeight = height;
							// Removed once a height is taken, so later layouts of the row do not
							// resize the line again.
							contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							// 设置线条区域的高度
							RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) lineArea
									.getLayoutParams();
							lineParams.height = contentHeight;
							lineArea.setLayoutParams(lineParams);
							heightCache.put(order.orderId, contentHeight);
						}
					}
				});
			}
		}
	}

	/**
	 * 设置订单条目的数据
	 * @param data 订单数据
	 */
	public void setData(OrderDetail data)
	{
		this.order = data;
		if (this.order != null)
		{
			// A createTime of 0 or less leaves the day and month text from whatever order this row
			// showed before.
			if (this.order.createTime > 0)
			{
				Calendar calendar = Calendar.getInstance();
				// createTime holds seconds; the long literal 1000L keeps the product in long
				// arithmetic, where an int multiply would overflow for values above 2,147,483.
				calendar.setTimeInMillis(this.order.createTime * 1000L);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Calendar.MONTH counts from 0, hence the +1 below; the day is zero-padded, so day
				// 5 shows as 05.
				int month = calendar.get(Calendar.MONTH);
				dayText.setText(String.format("%02d", day));
				monthText.setText(String.valueOf(month + 1));
			}

			orderNoText.setText(this.order.orderId);
			payText.setText(this.order.totalPrice);

			// Only the detail view matching the current type receives the order.
			if (type == Type.MAIN_ORDER && mainView != null)
			{
				mainView.setData(data);
			}
			else if (type == Type.SUB_ORDER && subView != null)
			{
				subView.setData(data);
			}

			// Runs after the detail view is filled, because the line height follows the row's
			// laid-out height.
			applyLineHeight(data);
		}
	}

	/**
	 * 更新时间显示，判断和之前是否重复
	 * 
	 * @param preOrder : 上一条订单数据，为null时始终显示日期，否则和上一条进行日期比较。
	 */
	public void updateDate(OrderDetail preOrder)
	{
		// Without a stored order, or with createTime of 0 or less, nothing changes, including the
		// visibility left by a previous binding.
		if (this.order != null && this.order.createTime > 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(this.order.createTime * 1000L);
			int year = calendar.get(Calendar.YEAR);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			dayText.setText(String.format("%02d", day));
			// Unlike setData this appends the month suffix, so calling updateDate after setData
			// replaces the month text.
			monthText.setText(String.valueOf(month + 1) + monthSuffix);

			if (preOrder != null)
			{
				// Reuses the same Calendar for the previous order; this order's year, month and
				// day were already copied out above.
				calendar.setTimeInMillis(preOrder.createTime * 1000L);
				int preYear = calendar.get(Calendar.YEAR);
				int preDay = calendar.get(Calendar.DAY_OF_MONTH);
				int preMonth = calendar.get(Calendar.MONTH);
				// All three fields must match, so the same day and month in different years still
				// shows the stamp; matching rows use INVISIBLE rather than GONE so the timeline
				// column keeps its width.
				if (preYear == year && preMonth == month && preDay == day)
				{
					// 和上一条日期重复
					dayText.setVisibility(View.INVISIBLE);
					monthText.setVisibility(View.INVISIBLE);
					timeDot.setVisibility(View.INVISIBLE);
				}
				else
				{
					dayText.setVisibility(View.VISIBLE);
					monthText.setVisibility(View.VISIBLE);
					timeDot.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// 首条
				dayText.setVisibility(View.VISIBLE);
				monthText.setVisibility(View.VISIBLE);
				timeDot.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 订单动作的回调
	 */
	public interface OrderActionListener
	{
		public void onOrderClick(OrderDetail order);
		public void onOrderLongClick(OrderDetail order);
		public void onGroupClick(SkuGroup group);
		public void onGroupLongClick(SkuGroup group);
		public void onSkuClick(CartSku sku, OrderDetail order);

		public void onStatusClick(String title);
		public void onStatusLongClick(String title);
		public void onActionClick(String url);
		public void onExtraClick(String url);
	}
	
}
