/*
 * Feeds a list with a fixed contact row at position 0, followed by one row per order, so every
 * list position is one more than its index in orderDetails. getItemViewType picks one of three row
 * kinds (contact, main order, sub order) from skuGroupType. getView inflates and caches a matching
 * layout for each kind through a holder kept in the view's tag. Taps on an order row are passed
 * from the row view's own callbacks to the OrderActionListener supplied by the caller. The list is
 * read live on each call, so after setOrderDetails the caller needs notifyDataSetChanged for the
 * list to redraw.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

	private List<OrderDetail> orderDetails;
	private Context context;
	private OrderActionListener listener;
	/**
	 * Row kinds returned by getItemViewType; they must stay within 0..2 because getViewTypeCount
	 * reports 3 and the list recycles views separately per kind.
	 */
	private int TYPE_CONTACT = 0, TYPE_MAIN_ORDER = 1, TYPE_SUB_ORDER = 2;

	public OrderListAdapter(Context context, List<OrderDetail> orderDetails, OrderActionListener listener) {
		this.context = context;
		this.listener = listener;
		this.orderDetails = orderDetails;
	}

	public void setOrderDetails(List<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Position 0, or any negative value, is the contact row, and no order is read for it.
		if (position <= 0) {
			return TYPE_CONTACT;
		}
		OrderDetail item = (OrderDetail) getItem(position);
		// skuGroupType 1 selects the main-order layout; any other value, or a null entry in the
		// list, gets the sub-order layout.
		return item != null && item.skuGroupType == 1 ? TYPE_MAIN_ORDER: TYPE_SUB_ORDER;
	}

	// 第 0 行是联系入口，订单从第 1 行开始
	@Override
	public Object getItem(int position) {
		// Example: position 3 maps to orderDetails index 2, while position 0 gives -1 and returns
		// null.
		int pos = position - 1;
		if (pos >= 0) {
			return orderDetails.get(pos);
		} else {
			return null;
		}

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// An empty or missing list shows nothing, not even the contact row; otherwise the contact
		// row adds one, so 4 orders give a count of 5.
		if (orderDetails == null || orderDetails.size() == 0) {
			return 0;
		}
		return orderDetails.size() + 1;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup viewGroup) {
		
		int type = getItemViewType(position);
		// nextOrderDetail is fetched through getItem(position - 1), which subtracts one again, so
		// for position p it holds the order at index p - 2, the one shown in the row above; for
		// the first order row getItem(0) returns null.
		OrderDetail nextOrderDetail = null;
		int pos = position-1;
		if (pos >= 0 && pos < orderDetails.size()) {
			nextOrderDetail = (OrderDetail) getItem(pos);
		}
		
		if (type != TYPE_CONTACT) {
			OrderDetail orderDetail = (OrderDetail) getItem(position);
			OrderViewHolder anOrderViewHolder = null;
			// Rows are built only when there is no recycled view; because the kinds are separated,
			// a recycled view always comes from the same kind, so the type set at creation still
			// matches.
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(R.layout.listitemview_usercenter_myorder_list_item, null);
				anOrderViewHolder = new OrderViewHolder();
				anOrderViewHolder.itemView = (BBTUserCenterMyOrderListItemView) contentView.findViewById(R.id.bbt_usercenter_myorder_list_item);
				
				if (type == TYPE_SUB_ORDER) {
					anOrderViewHolder.itemView.setType(BBTUserCenterMyOrderListItemView.Type.SUB_ORDER);
				} else {
					anOrderViewHolder.itemView.setType(BBTUserCenterMyOrderListItemView.Type.MAIN_ORDER);
				}
				
				// The row's callbacks reach the listener under other names: status click goes to
				// onOrderNoClick, action to onPayClick, status long click to onLogisticsClick,
				// extra to onConfirmClick, group long click to onSkuGroupAction, order click to
				// onOrderDetailAction and order long click to onSubOrderClick; each one is skipped
				// when no listener was given.
				anOrderViewHolder.itemView.listener = new BBTUserCenterMyOrderListItemView.OrderActionListener() {

					@Override
					public void onSkuClick(CartSku sku, OrderDetail orderDetail) {
						if (listener != null) {
							listener.onSkuClick(sku,orderDetail);
						}
					}

					@Override
					public void onStatusClick(String orderNo) {
						if (listener != null) {
							listener.onOrderNoClick(orderNo);
						}
					}

					@Override
					public void onActionClick(String orderNo) {
						if (listener != null) {
							listener.onPayClick(orderNo);
						}
					}

					@Override
					public void onGroupClick(SkuGroup skuGroup) {
						if (listener != null) {
							listener.onSkuGroupClick(skuGroup);
						}
					}

					@Override
					public void onStatusLongClick(String orderNo) {
						if (listener != null) {
							listener.onLogisticsClick(orderNo);
						}
					}

					@Override
					public void onExtraClick(String orderNo) {
						if (listener != null) {
							listener.onConfirmClick(orderNo);
						}
					}

					@Override
					public void onGroupLongClick(SkuGroup skuGroup) {
						if (listener != null) {
							listener.onSkuGroupAction(skuGroup);
						}
					}

					@Override
					public void onOrderClick(OrderDetail orderDetail) {
						if (listener != null) {
							listener.onOrderDetailAction(orderDetail);
						}
					}

					@Override
					public void onOrderLongClick(OrderDetail orderDetail) {
						if (listener != null) {
							listener.onSubOrderClick(orderDetail);
						}
					}

				};
				// Storing the holder lets recycled views skip the lookup and the callback setup.
				contentView.setTag(anOrderViewHolder);
			} else {
				anOrderViewHolder = (OrderViewHolder) contentView.getTag();
			}
			// Data is bound again on every call, for new and recycled views alike, and updateDate
			// receives the order from the row above.
			anOrderViewHolder.itemView.setData(orderDetail);
			anOrderViewHolder.itemView.updateDate(nextOrderDetail);
		} else {
			OrderViewHolder holder = null;
			if (contentView == null) {
				contentView = LayoutInflater.from(context).inflate(R.layout.listitemview_usercenter_myorder_list_contact, null);
				holder = new OrderViewHolder();
				holder.contactLayout = (ViewGroup) contentView.findViewById(R.id.bbt_usercenter_myorder_layout_contact);
				contentView.setTag(holder);
			} else {
				holder = (OrderViewHolder) contentView.getTag();
			}
			// The click handler is replaced on every bind and calls the listener directly, so a
			// tap on the contact row needs a non-null listener.
			holder.contactLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onContactClick();
				}
			});
		}
		return contentView;

	}

	/**
	 * Receives the taps that getView passes up; the String arguments are the order numbers handed
	 * over by the row view.
	 */
	public static abstract class OrderActionListener {
		public abstract void onSkuClick(CartSku sku,OrderDetail orderDetail);

		public abstract void onOrderNoClick(String orderId);

		public abstract void onPayClick(String orderId);

		public abstract void onConfirmClick(String orderId);

		public abstract void onSkuGroupClick(SkuGroup skuGroup);

		public abstract void onSkuGroupAction(SkuGroup skuGroup);

		public abstract void onSubOrderClick(OrderDetail orderDetail);

		public abstract void onMainOrderClick(OrderDetail orderDetail);

		public abstract void onOrderDetailAction(OrderDetail orderDetail);

		public abstract void onLogisticsClick(String orderNo);
		
		public abstract void onContactClick();
	}

	/**
	 * One holder serves both kinds: order rows fill only itemView and the contact row fills only
	 * contactLayout.
	 */
	class OrderViewHolder {
		public BBTUserCenterMyOrderListItemView itemView;
		public ViewGroup contactLayout;
	}

}
