/*
 * Shows the shipping-address block of an order detail and reports taps on its help and address
 * areas through an OrderDetailHeaderListener. The layout and both debounced handlers are set up
 * once at construction; setData only fills the four text fields.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTTextView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Address;

public class OrderDetailHeaderView extends LinearLayout{
    private BBTTextView nameText;
    private BBTTextView addressText;
    private BBTTextView phoneText;
    private BBTTextView identText;
    private LinearLayout helpLayout;
    private LinearLayout addressLayout;

    private OrderDetailHeaderListener listener;

    public OrderDetailHeaderView(Context context) {
        super(context);
        initViews(null, 0);
    }

    public OrderDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs, 0);
    }

    public OrderDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs, defStyle);
    }

    /**
     * Inflates through the application context from AppContext. The handlers read the listener
     * when tapped, so it may be set later or left null, and while it is null taps do nothing.
     */
    private void initViews(AttributeSet attrs, int defStyle){
        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
        inflater.inflate(R.layout.view_bbtorder_detail_header, this);

        helpLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_layout_help);
        helpLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null){
                    listener.onHelpClick();
                }
            }
        });

        addressLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_layout_address);
        addressLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null){
                    listener.onAddressClick();
                }
            }
        });

        nameText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_name);
        addressText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_address);
        phoneText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_phone);
        identText = (BBTTextView)findViewById(R.id.bbt_orderdetail_textview_ident);
    }

    /**
     * A null address leaves the previous text. The address line joins province, city, district and
     * location with no separator. Under Java string concatenation, any null part appears as the
     * text null.
     */
    public void setData(Address address){
        if(address != null){
            nameText.setText(address.name);
            addressText.setText(address.province + address.city + address.district + address.location);
            phoneText.setText(address.mobile);
            identText.setText(address.cardId);
        }
    }

    public void setOnClickOrderDetailListener(OrderDetailHeaderListener listener){
        this.listener = listener;
    }

    public interface OrderDetailHeaderListener{
        void onHelpClick();
        void onAddressClick();
    }
}
