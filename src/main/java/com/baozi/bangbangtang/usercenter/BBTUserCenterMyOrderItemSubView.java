/*
 * Lists every SKU group of an order, one BBTUserCenterMyOrderItemSubGroupView per non-null group.
 * The first group goes to the group view from the inflated layout, and each later group to a new
 * group view added to groupsLayout. Each group view gets a listener that passes every callback on
 * to this view's public SubViewListener unchanged, except that onSkuClick also receives the order
 * being shown. The outer listener is read at click time, so it can be set before or after setData.
 */
package com.baozi.bangbangtang.usercenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;

public class BBTUserCenterMyOrderItemSubView extends LinearLayout {
    /**
     * The application context, not the one given to the constructor, is used both to inflate the
     * layout and to create the extra group views.
     */
    private Context context = AppContext.getInstance();

    /**
     * May be null, in which case every forwarded click is dropped.
     */
    public SubViewListener listener;

    private BBTUserCenterMyOrderItemSubGroupView firstGroupView;
    private LinearLayout groupsLayout;

    public BBTUserCenterMyOrderItemSubView(Context context) {
        super(context);
        initViews();
    }

    public BBTUserCenterMyOrderItemSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_usercenter_itemview_order_sub, this);
        firstGroupView = (BBTUserCenterMyOrderItemSubGroupView) findViewById(R.id.bbt_usercenter_myorder_view_sub_group_firstitem);
        groupsLayout = (LinearLayout) findViewById(R.id.bbt_usercenter_myorder_layout_sub_groups);
    }

    public void setData(final OrderDetail order) {
        // Group views added by an earlier bind are removed first; the first group view is rebound
        // in place.
        groupsLayout.removeAllViews();

        // With a null order or group list nothing more happens. firstGroupView keeps whatever it
        // last showed, since its visibility is never changed here.
        if (order != null && order.skuGroupList != null) {
            boolean firstGroup = true;
            for (final SkuGroup group : order.skuGroupList) {
                // Null groups are skipped and do not take the first slot. For [null, g1, g2], g1
                // goes to firstGroupView and g2 to a new view.
                if (group != null) {
                    if (firstGroup) {
                        firstGroupView.setData(group);
                        // The listener is assigned after setData, which works because the group
                        // view reads its listener field only when clicked.
                        firstGroupView.listener = new BBTUserCenterMyOrderItemSubGroupView.SubGroupListener() {
                            @Override
                            public void onCheckTransClick(SkuGroup skuGroup) {
                                if (listener != null) {
                                    listener.onCheckTransClick(skuGroup);
                                }
                            }

                            @Override
                            public void onConfirmReceiptClick(SkuGroup skuGroup) {
                                if (listener != null) {
                                    listener.onConfirmReceiptClick(skuGroup);
                                }
                            }

                            @Override
                            public void onSkuClick(CartSku sku) {
                                if (listener != null) {
                                    // The captured order is the one passed to this setData call,
                                    // so the caller gets the SKU together with its order.
                                    listener.onSkuClick(sku, order);
                                }
                            }

                            @Override
                            public void onGroupIdClick(String groupId) {
                                if (listener != null) {
                                    listener.onGroupIdClick(groupId);
                                }
                            }

                            @Override
                            public void onUriClick(String s) {
                                if (listener != null) {
                                    listener.onUriClick(s);
                                }
                            }

                            @Override
                            public void onSkuActionClick(String sizeGuideId) {
                                if (listener != null) {
                                    listener.onSkuActionClick(sizeGuideId);
                                }
                            }

                            @Override
                            public void onSkuDetailClick(String extId) {
                                if (listener != null) {
                                    listener.onSkuDetailClick(extId);
                                }
                            }
                        };
                        firstGroup = false;
                    }
                    else {
                        // New group views are built with the application context and get the same
                        // forwarding as the first one.
                        BBTUserCenterMyOrderItemSubGroupView groupView = new BBTUserCenterMyOrderItemSubGroupView(context);
                        groupView.setData(group);
                        groupView.listener = new BBTUserCenterMyOrderItemSubGroupView.SubGroupListener() {
                            @Override
                            public void onCheckTransClick(SkuGroup skuGroup) {
                                if (listener != null) {
                                    listener.onCheckTransClick(skuGroup);
                                }
                            }

                            @Override
                            public void onConfirmReceiptClick(SkuGroup skuGroup) {
                                if (listener != null) {
                                    listener.onConfirmReceiptClick(skuGroup);
                                }
                            }

                            @Override
                            public void onSkuClick(CartSku sku) {
                                if (listener != null) {
                                    listener.onSkuClick(sku, order);
                                }
                            }

                            @Override
                            public void onGroupIdClick(String groupId) {
                                if (listener != null) {
                                    listener.onGroupIdClick(groupId);
                                }
                            }

                            @Override
                            public void onUriClick(String s) {
                                if (listener != null) {
                                    listener.onUriClick(s);
                                }
                            }

                            @Override
                            public void onSkuActionClick(String sizeGuideId) {
                                if (listener != null) {
                                    listener.onSkuActionClick(sizeGuideId);
                                }
                            }

                            @Override
                            public void onSkuDetailClick(String extId) {
                                if (listener != null) {
                                    listener.onSkuDetailClick(extId);
                                }
                            }
                        };
                        groupsLayout.addView(groupView);
                    }
                }
            }
        }
    }

    /**
     * Mirrors SubGroupListener; only onSkuClick differs, by adding the OrderDetail.
     */
    public interface SubViewListener {
        void onSkuClick(CartSku sku, OrderDetail orderDetail);
        void onCheckTransClick(SkuGroup skuGroup);
        void onGroupIdClick(String groupId);
        void onConfirmReceiptClick(SkuGroup skuGroup);
        void onUriClick(String str);
        void onSkuActionClick(String sizeGuideId);
        void onSkuDetailClick(String extId);
    }
}
