/*
 * Shows one shipment subgroup of an order. It displays brand, status and activity text, an
 * optional action button described by the group's first ExtBtn, tracking and confirm-receipt
 * buttons chosen by the group state, and a CartSkuView2 per sku. The bound group is kept in a
 * field because the tracking and confirm handlers are installed once at construction and must act
 * on whichever group is current. Every user action is forwarded, after a null check, to the public
 * OrderDetailSubGroupListener, and the CartSkuView2 callbacks are mapped onto this listener's
 * methods.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.ExtBtn;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.SkuGroup;

public class OrderDetailSubGroupView extends LinearLayout {
    private LinearLayout subSkuLayout;
    private TextView brandText;
    private TextView statusText;
    private TextView activityText;
    private TextView checkTransButton;
    private TextView confirmReceiveButton;
    private TextView orderStateButton;

    private Context context;
    /**
     * The group currently bound, null until setData. The construction-time handlers skip their
     * callback while it is null.
     */
    private SkuGroup group;

    /**
     * Read at click time, so it can be assigned before or after setData.
     */
    public OrderDetailSubGroupListener listener;

    public OrderDetailSubGroupView(Context context) {
        super(context);
        initViews(context);
    }

    public OrderDetailSubGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.view_orderdetail_sub_group, this);

        brandText = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_top_brand);
        statusText = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_top_status);
        activityText = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_top_fromcountry);

        subSkuLayout = (LinearLayout)findViewById(R.id.bbt_orderdetail_layout_sub_sku);

        checkTransButton = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_checktrans);
        checkTransButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null && group != null){
                    listener.onCheckTransClick(group);
                }
            }
        });

        confirmReceiveButton = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_confirm_recv);
        confirmReceiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if(listener != null && group != null){
                    listener.onConfirmReceiveClick(group);
                }
            }
        });

        // Gets no handler here; setData attaches one only when an ExtBtn with text is present.
        orderStateButton = (TextView)findViewById(R.id.bbt_orderdetail_textview_sub_order_state);
    }
    public void setData(final SkuGroup group) {
        // Stored before the null check, so binding null also turns off the tracking and confirm
        // callbacks. The sku list is cleared either way.
        this.group = group;
        subSkuLayout.removeAllViews();
        if(group != null){
            // The brand name is followed by a dash; a null name shows as null-.
            brandText.setText(group.name+"-");
            statusText.setText(group.groupStatShow);
            activityText.setText(group.activity);

            // Only the first ExtBtn is used. With a non-empty list whose first text is empty, the
            // button is hidden.
            if(group.extBtnList != null && group.extBtnList.size() > 0){
                final ExtBtn extBtn = group.extBtnList.get(0);
                if(!TextUtils.isEmpty(extBtn.text)) {
                    orderStateButton.setVisibility(VISIBLE);
                    orderStateButton.setText(extBtn.text);
                    // The handler captures this ExtBtn and passes its uri unchanged to onUriClick.
                    // When a later bind hides the button, the old handler stays attached but the
                    // view is GONE.
                    orderStateButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null){
                                listener.onUriClick(extBtn.uri);
                            }
                        }
                    });
                }else{
                    orderStateButton.setVisibility(GONE);
                }
            }else{
                orderStateButton.setVisibility(GONE);
            }

            // SENDED shows both tracking and confirm receipt, FINISHED shows tracking only, and
            // every other state, or no state, hides both.
            if(group.groupStat != null) {
                if (group.groupStat.equals("SENDED")) {
                    checkTransButton.setVisibility(VISIBLE);
                    confirmReceiveButton.setVisibility(VISIBLE);
                }else if (group.groupStat.equals("FINISHED")) {
                    checkTransButton.setVisibility(VISIBLE);
                    confirmReceiveButton.setVisibility(GONE);
                }else{
                    checkTransButton.setVisibility(GONE);
                    confirmReceiveButton.setVisibility(GONE);
                }
            }else{
                checkTransButton.setVisibility(GONE);
                confirmReceiveButton.setVisibility(GONE);
            }

            if(group.skuList != null){
                for(final CartSku sku : group.skuList){
                    // Null entries are skipped. Each remaining sku gets a new CartSkuView2 whose
                    // row tap goes to onSubSkuClick with that sku.
                    if(sku != null) {
                        CartSkuView2 subSkuView2 = new CartSkuView2(context);
                        subSkuView2.setData(sku);
                        subSkuView2.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onDebouncedClick(View v) {
                                if (listener != null) {
                                    listener.onSubSkuClick(sku);
                                }
                            }
                        });

                        // Maps the row's callbacks onto this listener. A size suggestion goes to
                        // onLinkClick with its uri, a refund goes to onSubSkuAction with the sku
                        // it reports, and sold out goes to onGroupIdSelect with the id of the
                        // group captured at bind time.
                        subSkuView2.setOnClickSubSkuViewListener(new CartSkuView2.OnSubSkuViewListener() {
                            @Override
                            public void onSizeSuggestionClick(String uri) {
                                if (listener != null) {
                                    listener.onLinkClick(uri);
                                }
                            }

                            @Override
                            public void onRefundClick(CartSku sku) {
                                if (listener != null) {
                                    listener.onSubSkuAction(sku);
                                }
                            }

                            @Override
                            public void onSoldOutClick() {
                                if (listener != null) {
                                    listener.onGroupIdSelect(group.groupId);
                                }
                            }
                        });
                        subSkuLayout.addView(subSkuView2);
                    }
                }
            }
        }
    }

    public interface OrderDetailSubGroupListener{
        void onSubSkuClick(CartSku sku);
        void onSubSkuAction(CartSku sku);
        void onUriClick(String uri);
        void onCheckTransClick(SkuGroup subGroup);
        void onConfirmReceiveClick(SkuGroup subGroup);
        void onGroupIdSelect(String id);
        void onLinkClick(String uri);
    }
}
