/*
 * Shows one discount group in the cart: a header with the group's title, description and price
 * cut, followed by one CartSkuView per item. bindData rebuilds the item views from scratch on each
 * call and stores the group for header clicks. Header and item events are forwarded to the
 * DiscountListener, which is read when each event fires, so it can be set before or after binding.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.DiscountGroup;

import java.util.List;

public class DiscountView extends LinearLayout {
    private Context context;
    private ViewGroup headerLayout;
    private TextView titleView;
    private TextView descView;
    private TextView priceCutView;
    private LinearLayout itemsLayout;
    /**
     * The group from the last bindData call, possibly null; header clicks pass it on as it is.
     */
    private DiscountGroup discountGroup;

    public interface DiscountListener {
        public void onDiscountClick(DiscountGroup discountGroup);
        public void onSkuClick(CartSku cartSku);
        public void onSkuIncrease(CartSku cartSku);
        public void onSkuDecrease(CartSku cartSku);
    }

    private DiscountListener listener;

    public DiscountView(Context context) {
        super(context);
        init(context);
    }

    public DiscountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_cart_discount, this);
        headerLayout = (ViewGroup)findViewById(R.id.bbt_listitem_cart_layout_discount_header);
        titleView = (TextView)findViewById(R.id.bbt_listitem_cart_button_discount);
        descView = (TextView)findViewById(R.id.bbt_listitem_cart_textview_discount);
        priceCutView = (TextView)findViewById(R.id.bbt_listitem_cart_textview_price_cut);
        headerLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (listener != null) {
                    listener.onDiscountClick(discountGroup);
                }
            }
        });
        itemsLayout = (LinearLayout)findViewById(R.id.bbt_listitem_cart_layout_discount_items);
    }

    public void bindData(DiscountGroup group, List<CartSku> cartSkus) {
        // Cleared first, so that repeated binds replace the item views instead of adding to them.
        itemsLayout.removeAllViews();
        this.discountGroup = group;
        if (group != null) {
            titleView.setText(group.title);
            descView.setText(group.desc);
            priceCutView.setText(group.content);
        } else {
            // A null group blanks the header texts; the items are still shown, without discount
            // text.
            titleView.setText(null);
            descView.setText(null);
            priceCutView.setText(null);
        }

        if (cartSkus != null) {
            for (CartSku sku : cartSkus) {
                // Null entries are skipped, so the number of item views can be lower than the list
                // size.
                if (sku != null) {
                    CartSkuView skuView = new CartSkuView(context);
                    skuView.setData(sku);
                    if (group != null) {
                        skuView.setDiscountText(group.title);
                    }
                    // Each of the item's three callbacks is passed to one DiscountListener method
                    // and is dropped while no listener is set.
                    skuView.setBBTCartListItemViewListener(new CartSkuView.CartSkuViewListener() {
                        @Override
                        public void onSelectionChanged(CartSku cartSku) {
                            if (listener != null) {
                                listener.onSkuClick(cartSku);
                            }
                        }

                        @Override
                        public void onDelete(CartSku cartSku) {
                            if (listener != null) {
                                listener.onSkuIncrease(cartSku);
                            }
                        }

                        @Override
                        public void onItemClick(CartSku cartSku) {
                            if (listener != null) {
                                listener.onSkuDecrease(cartSku);
                            }
                        }
                    });
                    itemsLayout.addView(skuView);
                }
            }
        }
    }

    public void setOnClickCartDiscountListener(DiscountListener listener) {
        this.listener = listener;
    }
}
