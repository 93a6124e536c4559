/*
 * Shows one group of an order's SKUs with a header, an optional link button, tracking and
 * confirm-receipt actions, and a row per SKU. The header holds the name, status and activity. The
 * link button comes from the group's first ExtBtn, and the actions are chosen by groupStat.
 * setData binds a SkuGroup, reusing the layout's first SKU row and appending new rows for the
 * rest. Every click is forwarded to the public SubGroupListener, including the status, size-guide
 * and extra-button actions of the SKU rows. The listener is read at click time, so it may be
 * assigned after setData.
 */
package com.baozi.bangbangtang.usercenter;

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

public class BBTUserCenterMyOrderItemSubGroupView extends LinearLayout {
    /**
     * Kept from the constructor and used to create the extra SKU rows.
     */
    private Context context;

    public SubGroupListener listener;

    private TextView brandText;
    private TextView statusText;
    private TextView countryText;
    private TextView orderStateText;
    private BBTUserCenterMyOrderItemMainSkuView firstSkuView;
    private LinearLayout skuLayout;
    private TextView checkTransText;
    private TextView confirmRecvText;

    private SkuGroup group;

    public BBTUserCenterMyOrderItemSubGroupView(Context context) {
        super(context);
        initViews(context);
    }

    public BBTUserCenterMyOrderItemSubGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_usercenter_itemview_order_sub_group, this);

        brandText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_top_brand);
        statusText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_top_status);
        countryText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_top_fromcountry);
        firstSkuView = (BBTUserCenterMyOrderItemMainSkuView) findViewById(R.id.bbt_usercenter_myorder_layout_order_sub_sku_firstitem);
        skuLayout = (LinearLayout) findViewById(R.id.bbt_usercenter_myorder_layout_order_sub_sku_layout);

        checkTransText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_checktrans);
        // Tracking clicks go through DebouncedClickListener's onDebouncedClick, while
        // confirm-receipt uses a plain OnClickListener. Both ignore clicks while no group is
        // bound.
        checkTransText.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                if (listener != null && group != null) {
                    listener.onCheckTransClick(group);
                }
            }
        });
        confirmRecvText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_confirm_recv);
        confirmRecvText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && group != null) {
                    listener.onConfirmReceiptClick(group);
                }
            }
        });

        orderStateText = (TextView) findViewById(R.id.bbt_usercenter_myorder_textview_sub_order_state);
    }

    public void setData(final SkuGroup skuGroup) {
        // The group is stored before the null check. setData(null) therefore makes the action
        // buttons ignore clicks, but the header texts, link button and first SKU row keep showing
        // the previous group.
        group = skuGroup;
        skuLayout.removeAllViews();
        if (group != null) {
            // The SKU row callbacks are renamed on the way out. The status button reports the
            // group's groupId through onGroupIdClick, the size-guide button maps to
            // onSkuActionClick, and the extra button maps to onSkuDetailClick. Each added row
            // below repeats the same mapping.
            firstSkuView.setListener(new BBTUserCenterMyOrderItemMainSkuView.SkuActionListener() {
                @Override
                public void onStatusButtonClick() {
                    if (listener != null) {
                        listener.onGroupIdClick(skuGroup.groupId);
                    }
                }

                @Override
                public void onSizeGuideClick(String sizeGuideId) {
                    if (listener != null) {
                        listener.onSkuActionClick(sizeGuideId);
                    }
                }

                @Override
                public void onExtButtonClick(String extId) {
                    if (listener != null) {
                        listener.onSkuDetailClick(extId);
                    }
                }
            });
            // A "-" is appended to the name, and countryText shows the activity field.
            brandText.setText(group.name +"-");
            statusText.setText(group.groupStatShow);
            countryText.setText(group.activity);

            // Only the first ExtBtn is used. It is shown only when its text is non-empty, and a
            // click passes its uri on unchanged.
            if (group.extBtnList != null && group.extBtnList.size() > 0) {
                final ExtBtn btn = group.extBtnList.get(0);
                if (!TextUtils.isEmpty(btn.text)) {
                    orderStateText.setVisibility(View.VISIBLE);
                    orderStateText.setText(btn.text);

                    orderStateText.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUriClick(btn.uri);
                            }
                        }
                    });
                } else {
                    orderStateText.setVisibility(View.GONE);
                }
            }
            else {
                orderStateText.setVisibility(View.GONE);
            }

            // SENDED shows both tracking and confirm receipt, and FINISHED shows tracking only.
            // Any other status, or a null one, hides both.
            if (group.groupStat != null) {
                if (group.groupStat.equals("SENDED")) {
                    checkTransText.setVisibility(View.VISIBLE);
                    confirmRecvText.setVisibility(View.VISIBLE);
                }
                else if (group.groupStat.equals("FINISHED")) {
                    checkTransText.setVisibility(View.VISIBLE);
                    confirmRecvText.setVisibility(View.GONE);
                }
                else {
                    checkTransText.setVisibility(View.GONE);
                    confirmRecvText.setVisibility(View.GONE);
                }
            }
            else {
                checkTransText.setVisibility(View.GONE);
                confirmRecvText.setVisibility(View.GONE);
            }

            // Null SKUs are skipped without using up the first row. For [null, s1, s2], s1 fills
            // firstSkuView and s2 gets a new row.
            if (group.skuList != null) {
                boolean firstSku = true;
                for (final CartSku sku : group.skuList) {
                    if (sku != null) {
                        if (firstSku) {
                            firstSkuView.setData(sku);
                            firstSkuView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onSkuClick(sku);
                                    }
                                }
                            });
                            firstSku = false;
                        }
                        else {
                            // Rows after the first are created on every bind; the removeAllViews
                            // call at the top of setData drops those from the previous bind.
                            BBTUserCenterMyOrderItemMainSkuView skuView = new BBTUserCenterMyOrderItemMainSkuView(context);
                            skuView.setData(sku);
                            skuView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.onSkuClick(sku);
                                    }
                                }
                            });
                            skuView.setListener(new BBTUserCenterMyOrderItemMainSkuView.SkuActionListener() {
                                @Override
                                public void onStatusButtonClick() {
                                    if (listener != null) {
                                        listener.onGroupIdClick(skuGroup.groupId);
                                    }
                                }

                                @Override
                                public void onSizeGuideClick(String sizeGuideId) {
                                    if (listener != null) {
                                        listener.onSkuActionClick(sizeGuideId);
                                    }
                                }

                                @Override
                                public void onExtButtonClick(String extId) {
                                    if (listener != null) {
                                        listener.onSkuDetailClick(extId);
                                    }
                                }
                            });
                            skuLayout.addView(skuView);
                        }
                    }
                }
                // Hidden only when the list held no non-null SKU. With a null skuList, the first
                // row keeps its previous data and visibility.
                firstSkuView.setVisibility(firstSku ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Implemented by BBTUserCenterMyOrderItemSubView, which forwards each call and adds the order
     * to onSkuClick.
     */
    public interface SubGroupListener {
        void onSkuClick(CartSku sku);
        void onCheckTransClick(SkuGroup skuGroup);
        void onGroupIdClick(String groupId);
        void onConfirmReceiptClick(SkuGroup skuGroup);
        void onUriClick(String uri);
        void onSkuActionClick(String sizeGuideId);
        void onSkuDetailClick(String extId);
    }
}
