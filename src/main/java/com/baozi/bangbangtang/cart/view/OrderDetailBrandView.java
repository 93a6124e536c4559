/*
 * Shows one brand group in an order detail: the brand icon and name on top, then one
 * OrderDetailSkuView per sku, all rebuilt on every setData call. Taps on the brand header or on a
 * sku row are debounced and forwarded to the public listener field. While that field is null, the
 * taps are ignored.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.util.ImageHelper;

public class OrderDetailBrandView extends LinearLayout {
    private ViewGroup brandLayout;
    private ImageView brandImage;
    private TextView brandName;
    private View splitLine;
    private LinearLayout skuListLayout;
    private Context context;

    /**
     * Public so the owner can assign it directly. It is read at click time, so setting it after
     * setData still takes effect.
     */
    public OrderDetailBrandListener listener;

    public OrderDetailBrandView(Context context) {
        super(context);
        initViews(context);
    }

    public OrderDetailBrandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.listitemview_orderdetail, this);

        brandLayout = (ViewGroup) findViewById(R.id.bbt_listitem_order_detail_layout_brand);
        brandImage = (ImageView)findViewById(R.id.bbt_orderdetail_imageview_brand);
        brandName = (TextView)findViewById(R.id.bbt_orderdetail_textview_brand);
        splitLine = findViewById(R.id.bbt_orderdetail_brand_split_Line);
        skuListLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_layout_main_list);
    }

    /**
     * Clears the old sku rows before the null check. A null group therefore leaves an empty list,
     * while the brand icon and name keep their previous values.
     */
    public void setData(final SkuGroup group) {
        skuListLayout.removeAllViews();
        if(group != null){
            ImageHelper.displayImage(group.iconUrl, brandImage);
            brandName.setText(group.name);
            brandLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if(listener != null){
                        listener.onBrandClick(group);
                    }
                }
            });
            if(group.skuList != null){
                // Each sku gets a new OrderDetailSkuView, built with this view's context, and a
                // handler that captures that sku. A null list adds no rows.
                for(final CartSku sku : group.skuList){
                    OrderDetailSkuView skuView = new OrderDetailSkuView(context);
                    skuView.setData(sku);
                    skuView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if(listener != null){
                                listener.onSkuClick(sku);
                            }
                        }
                    });
                    skuListLayout.addView(skuView);
                }
            }
        }
    }

    public interface OrderDetailBrandListener{
        void onSkuClick(CartSku sku);
        void onOrderDetailClick(OrderDetail orderGroup);
        void onOrderDetailAction(OrderDetail orderGroup);
        void onBrandClick(SkuGroup group);
    }
}
