/*
 * Adapter that shows an order's sku groups, one row per SkuGroup. setOrder takes the group list
 * straight from the order. getView picks the row view by the order's skuGroupType: 1 gives an
 * OrderDetailBrandView, and any other value or no order gives an OrderDetailSubGroupView. Each
 * bind gives the row view a fresh listener that forwards its clicks to the single
 * OnOrderItemActionListener passed to the constructor; for example, group-id selection goes to
 * onTextCopy and a sub-sku action goes to onSkuRefund.
 */
package com.baozi.bangbangtang.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.cart.view.OrderDetailBrandView;
import com.baozi.bangbangtang.cart.view.OrderDetailSubGroupView;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;

import java.util.ArrayList;
import java.util.List;

public class SkuGroupAdapter extends BaseAdapter {
	/**
	 * The application context, used to build every row view.
	 */
	private Context context;
	private OrderDetail order;
	/**
	 * Starts empty, but setOrder can set it to null, so getCount and getItem both check for null.
	 */
	private List<SkuGroup> skuGroups = new ArrayList<SkuGroup>();

	/**
	 * Stored as the tag of each wrapper LinearLayout; itemView is the group view inside it, and
	 * its class shows which row kind a recycled view is.
	 */
	class ViewHolder {
		LinearLayout itemView;
	}

	public interface OnOrderItemActionListener {
		void onSkuDetailClick(CartSku sku);
		void onSkuItemOpen(CartSku sku);
		void onSkuRefund(CartSku sku);
		void onGroupConfirm(SkuGroup group);
		void onGroupTrack(SkuGroup group);
		void onGroupTagOpen(SkuGroup group);
		void onTextCopy(String text);
		void onTextAction(String text);
		void onTextOpen(String text);
	}

	private OnOrderItemActionListener listener;

	public SkuGroupAdapter(OnOrderItemActionListener listener) {
		context = AppContext.getInstance();
		this.listener = listener;
	}

	public void setOrder(OrderDetail order) {
		this.order = order;
		if (order != null) {
			// Shares the order's own list instead of copying it, so groups changed in place show
			// after notifyDataSetChanged.
			skuGroups = order.skuGroupList;
		} else {
			skuGroups = null;
		}

	}

	@Override
	public int getCount() {
		return skuGroups != null ? skuGroups.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return skuGroups != null ? skuGroups.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not identify the same group after setOrder.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final SkuGroup group = (SkuGroup) getItem(position);

		// Each row is a LinearLayout wrapping one group view. The kind is chosen only here, and a
		// recycled row of the other kind is built again.
		if (convertView == null || (((ViewHolder) convertView.getTag()).itemView instanceof OrderDetailBrandView)
				!= (order != null && order.skuGroupType == 1)) {

			// For example, with skuGroupType 1 and a recycled sub-group row, the instanceof test
			// gives false, which differs from true, so a brand row is built instead.
			final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setLayoutParams(layoutParams);

			holder = new ViewHolder();
			convertView = linearLayout;
			if (order != null && order.skuGroupType == 1) {
				holder.itemView = new OrderDetailBrandView(context);
				AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				holder.itemView.setLayoutParams(itemLayoutParams);
				linearLayout.addView(holder.itemView);
			} else {
				holder.itemView = new OrderDetailSubGroupView(context);
				AbsListView.LayoutParams itemLayoutParams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				holder.itemView.setLayoutParams(itemLayoutParams);
				linearLayout.addView(holder.itemView);
			}

			// The tag lets a later recycled bind reach this holder without rebuilding the row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (group != null) {
			if (holder.itemView instanceof OrderDetailBrandView) {
				OrderDetailBrandView groupView = (OrderDetailBrandView) holder.itemView;
				groupView.setData(group);
				// A new listener is set on every bind because a recycled row may now show a
				// different group. Brand and sku clicks are forwarded, and the order callbacks do
				// nothing.
				groupView.listener = new OrderDetailBrandView.OrderDetailBrandListener() {
					@Override
					public void onOrderDetailClick(OrderDetail order) {}
					@Override
					public void onOrderDetailAction(OrderDetail order) {}
					@Override
					public void onBrandClick(SkuGroup group) {
						if (listener != null) {
							listener.onGroupTagOpen(group);
						}
					}
					@Override
					public void onSkuClick(CartSku sku) {
						if (listener != null) {
							listener.onSkuItemOpen(sku);
						}
					}
				};
			} else if (holder.itemView instanceof OrderDetailSubGroupView) {
				OrderDetailSubGroupView groupView = (OrderDetailSubGroupView) holder.itemView;
				groupView.setData(group);
				// Tracking, confirm, sku open, refund, group-id and link clicks each map to one
				// OnOrderItemActionListener method, skipped when no listener was given.
				groupView.listener = new OrderDetailSubGroupView.OrderDetailSubGroupListener() {
					@Override
					public void onCheckTransClick(SkuGroup group) {
						if (listener != null) {
							listener.onGroupTrack(group);
						}
					}
					@Override
					public void onConfirmReceiveClick(SkuGroup group) {
						if (listener != null) {
							listener.onGroupConfirm(group);
						}
					}
					@Override
					public void onSubSkuClick(CartSku sku) {
						if (listener != null) {
							listener.onSkuItemOpen(sku);
						}
					}
					@Override
					public void onSubSkuAction(CartSku sku) {
						if (listener != null) {
							listener.onSkuRefund(sku);
						}
					}
					@Override
					public void onGroupIdSelect(String groupIdText) {
						if (listener != null) {
							listener.onTextCopy(groupIdText);
						}
					}
					@Override
					public void onUriClick(String uriText) {
						if (listener != null) {
							listener.onTextOpen(uriText);
						}
					}
					@Override
					public void onLinkClick(String linkText) {
						if (listener != null) {
							listener.onTextAction(linkText);
						}
					}
				};
			}

		} else {
			// A null group is still passed to setData, and the listener from an earlier bind is
			// left in place.
			if (holder.itemView instanceof OrderDetailBrandView) {
				OrderDetailBrandView groupView = (OrderDetailBrandView) holder.itemView;
				groupView.setData(group);
			} else if (holder.itemView instanceof OrderDetailSubGroupView) {
				OrderDetailSubGroupView groupView = (OrderDetailSubGroupView) holder.itemView;
				groupView.setData(group);
			}
		}

		return convertView;
	}

}
