/*
 * List adapter backing a list of IMOrder rows. It holds the order list and an optional click
 * listener, reuses row views through OrderViewHolder, and fills each row from its IMOrder. A tap
 * on a row's main layout reports that row's order. A null list shows zero rows.
 */
package com.baozi.bangbangtang.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.IMOrder;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

/**
 * 订单列表
 */
public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<IMOrder> orders;
    private OnOrderClickListener clickListener;

    public OrderListAdapter(Context context, List<IMOrder> orders, OnOrderClickListener onOrderClickListener) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
        clickListener = onOrderClickListener;
    }

    /**
     * Only swaps the reference; the rows on screen change when their views are next rebuilt, for
     * example after notifyDataSetChanged.
     */
    public void setOrders(List<IMOrder> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0, so no rows are requested.
        if(orders != null && orders.size() > 0) {
            return orders.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        if(orders != null && orders.size() > 0) {
            // No bounds check, so i must be below getCount().
            return orders.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        OrderViewHolder mHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_chat_order_list, null);
            mHolder = new OrderViewHolder();
            mHolder.mainLayout = (LinearLayout)view.findViewById(R.id.bbt_chat_order_list_main_layout);
            mHolder.itemImage = (ImageView)view.findViewById(R.id.bbt_chat_order_list_item_image);
            mHolder.brandNameView = (TextView)view.findViewById(R.id.bbt_chat_order_list_item_brand_name);
            mHolder.numView = (TextView)view.findViewById(R.id.bbt_chat_order_list_item_num);
            mHolder.orderIdView = (TextView)view.findViewById(R.id.bbt_chat_order_list_order_id);
            mHolder.orderTimeView = (TextView)view.findViewById(R.id.bbt_chat_order_list_order_time);
            // The holder is kept as the view's tag, so a recycled row skips the findViewById
            // lookups.
            view.setTag(mHolder);
        } else {
            mHolder = (OrderViewHolder)view.getTag();
        }
        final IMOrder order = (IMOrder)getItem(i);
        if(order != null) {
            // Every field is set to empty text when its value is missing, so a recycled row never
            // shows the previous order's value.
            if(!TextUtils.isEmpty(order.name)) {
                mHolder.brandNameView.setText(order.name);
            } else {
                mHolder.brandNameView.setText("");
            }
            if(!TextUtils.isEmpty(order.desc)) {
                mHolder.numView.setText(order.desc);
            } else {
                mHolder.numView.setText("");
            }
            if(!TextUtils.isEmpty(order.picUrl)) {
                ImageHelper.displayImage(order.picUrl, mHolder.itemImage);
            } else {
                // An empty url also cancels a load still pending for the previous order.
                ImageHelper.displayImage(null, mHolder.itemImage);
            }
            if(!TextUtils.isEmpty(order.orderId)) {
                mHolder.orderIdView.setText(order.orderId);
            } else {
                mHolder.orderIdView.setText("");
            }
            if(!TextUtils.isEmpty(order.createTime)) {
                mHolder.orderTimeView.setText(order.createTime);
            } else {
                mHolder.orderTimeView.setText("");
            }
            // A new listener is created on each bind and captures this row's order, so a recycled
            // row reports the order it now shows.
            mHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onOrderClick(order);
                    }
                }
            });
        }
        return view;
    }

    /**
     * An abstract class rather than an interface, so callers must subclass it and cannot pass a
     * lambda.
     */
    public abstract static class OnOrderClickListener {
        public abstract void onOrderClick(IMOrder order);
    }

    /**
     * Caches one row's child views; attached to the row as its tag.
     */
    class OrderViewHolder {
        LinearLayout mainLayout;
        ImageView itemImage;
        TextView brandNameView;
        TextView numView;
        TextView orderIdView;
        TextView orderTimeView;
    }
}
