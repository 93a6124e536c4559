/*
 * Shows orders in a two-tab, pull-to-refresh list whose rows can be opened, deleted, paid, tracked
 * or discussed with customer service. onCreate wires the tabs, the back button and the adapter
 * callbacks, then starts the first refresh. onRefresh and onLoadMore lead to loadOrderList and
 * loadMoreOrders. Both post to the order-list URL with the current orderType and hand the shared
 * orderList to refreshOrderViews. Row actions call queryGroupState or deleteOrder, or open a
 * context menu that leads to payOrder, whose outcome arrives in payCallback. EventBus events
 * reload the list after payment or clear a SKU's size-suggestion link.
 */
package com.baozi.bangbangtang.newusercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartPaySuccessActivity;
import com.baozi.bangbangtang.cart.BBTOrderDetailActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetOrderListData;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.OrderDetail;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.usercenter.OrderListAdapter;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.PayManager;
import com.baozi.bangbangtang.web.VcRouter;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing XListViewListener routes the list view's pull-down and scroll-to-end gestures into
 * onRefresh and onLoadMore.
 */
public class BBTOrderActivity extends BaseActivity implements XListView.XListViewListener {

    private View                productTabView;
    private View                lettoTabView;
    private View                underlineView;
    private View                backButton;
    private LinearLayout        emptyView;
    private XListView           orderListView;
    private OrderListAdapter    orderAdapter;
    /**
     * Last parsed response page; each successful load replaces it.
     */
    private GetOrderListData    orderListData;
    /**
     * Copied from the latest response's isEnd; while it is true, refreshOrderViews turns paging
     * off.
     */
    private boolean             orderListEnd = false;
    /**
     * Orders on screen: a first-page load replaces this list and loadMoreOrders appends to it,
     * while queryGroupState, deleteOrder and onEvent search it.
     */
    private List<OrderDetail>   orderList    = new ArrayList<>();
    private LinearLayout popLayout;
    private RelativeLayout popCloseButton;
    /**
     * Sent as orderType in every list request; the tabs switch it to NORMAL or CENT before
     * reloading.
     */
    private String orderType = "orderType";
    /**
     * Set from each successful first-page response.
     */
    private String askUrl;
    /**
     * Order whose pay row was tapped; onSubOrderClick sets it before the context menu opens, and
     * payOrder reads its orderId.
     */
    private OrderDetail selectedOrder;
    /**
     * Pay type last chosen in the context menu, passed to PayManager by payOrder.
     */
    private String payType;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        EventBus.getDefault().register(this);

        underlineView = findViewById(R.id.bbt_order_list_actionbar_underline);
        productTabView = findViewById(R.id.bbt_order_list_actionbar_title_product);
        productTabView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
                // Both alignment rules are cleared first: if ALIGN_LEFT and ALIGN_RIGHT were both
                // set, RelativeLayout would stretch the underline across the whole title layout
                // instead of placing it under one tab.
                layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_LEFT,
                        R.id.bbt_order_list_actionbar_titlelayout);
                underlineView.setLayoutParams(layoutParams);
                // Set before autoRefresh so the reload requests the newly selected tab's orders.
                orderType = "NORMAL";
                orderListView.autoRefresh();
            }
        });

        lettoTabView = findViewById(R.id.bbt_order_list_actionbar_title_leto);
        lettoTabView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) underlineView
                        .getLayoutParams();
                // Mirror of the product tab: the underline moves to the right edge of the title
                // layout and the list reloads with orderType CENT.
                layoutParams.removeRule(RelativeLayout.ALIGN_RIGHT);
                layoutParams.removeRule(RelativeLayout.ALIGN_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_RIGHT,
                        R.id.bbt_order_list_actionbar_titlelayout);
                underlineView.setLayoutParams(layoutParams);
                orderType = "CENT";
                orderListView.autoRefresh();
            }
        });

        backButton = findViewById(R.id.bbt_order_list_actionbar_back_btn);
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(final View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        // Shown by refreshOrderViews whenever there are no orders to list.
        emptyView = (LinearLayout) findViewById(R.id.bbt_order_nothing);

        orderListView = (XListView) findViewById(R.id.bbt_order_listview);
        // Pull-down reloads the first page and reaching the end loads the next; refreshOrderViews
        // later turns load-more off once the server reports the end.
        orderListView.setPullRefreshEnable(true);
        orderListView.setPullLoadEnable(true);
        orderListView.setAutoLoadEnable(true);
        orderListView.setXListViewListener(this);
        // The adapter starts without data; the first response fills it through refreshOrderViews.
        orderAdapter = new OrderListAdapter(this, null, new OrderListAdapter.OrderActionListener() {
            @Override
            public void onMainOrderClick(OrderDetail orderDetail) {

            }

            @Override
            public void onContactClick() {
                CustomerServiceChat.startChatWithOrder(BBTOrderActivity.this, null, null);
            }

            @Override
            public void onSkuGroupClick(final SkuGroup group) {

                // Only groups that carry a tracking link react to a tap.
                if (group.trackingUrl != null) {
                    VcRouter.routeUrl(group.trackingUrl, BBTOrderActivity.this);
                }
            }

            @Override
            public void onSkuGroupAction(final SkuGroup a) {
                // A group without groupId gets no dialog; confirming calls queryGroupState, which
                // also requires the groupId.
                if (a.groupId != null) {
                    new AlertDialog.Builder(BBTOrderActivity.this).setTitle(R.string.text_dialog_title)
                                                                  .setMessage(R.string.text_order_list_message)
                                                                  .setPositiveButton(R.string.text_dialog_ok,
                                                                          new DialogInterface.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(final DialogInterface dialog,
                                                                                      final int which) {
                                                                                  queryGroupState(a);
                                                                              }
                                                                          })
                                                                  .setNegativeButton(R.string.text_dialog_cancel,
                                                                          new DialogInterface.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(final DialogInterface dialog,
                                                                                      final int which) {
                                                                                  dialog.dismiss();
                                                                              }
                                                                          })
                                                                  .show();
                }
            }

            @Override
            public void onSkuClick(final CartSku sku, OrderDetail orderDetail) {
                Intent intent = new Intent(BBTOrderActivity.this, BBTOrderDetailActivity.class);
                // The detail screen is keyed by the parent order's id, so every SKU in one order
                // opens the same page.
                intent.putExtra("orderid", orderDetail.orderId);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
            }

            @Override
            public void onSubOrderClick(OrderDetail order) {
                // selectedOrder must be set before the menu opens, because the menu's item handler
                // pays for whatever order it holds.
                selectedOrder = order;
                showContextMenu(orderListView);
            }

            @Override
            public void onOrderDetailAction(final OrderDetail order) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderActivity.this);
                builder.setTitle(getString(R.string.text_dialog_warning_title));
                builder.setMessage(getString(R.string.text_dialog_warning_delete_message));
                // Deletion only runs after confirmation; the negative button gets a null listener,
                // so it just closes the dialog.
                builder.setPositiveButton(getString(R.string.text_dialog_warning_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                deleteOrder(order);
                            }
                        });
                builder.setNegativeButton(getString(R.string.text_login_button_cancel), null);
                builder.show();
            }

            @Override
            public void onOrderNoClick(String orderNo) {
                CustomerServiceChat.startChatWithOrder(BBTOrderActivity.this, orderNo, null);
            }

            @Override
            public void onLogisticsClick(String netUrl) {
                // Empty or null links are ignored for logistics and pay; onConfirmClick routes its
                // link without that check.
                if(!TextUtils.isEmpty(netUrl)){
                    VcRouter.routeUrl(netUrl,BBTOrderActivity.this);
                }
            }

            @Override
            public void onPayClick(String netUrl) {
                if(!TextUtils.isEmpty(netUrl)){
                    VcRouter.routeUrl(netUrl,BBTOrderActivity.this);
                }
            }

            @Override
            public void onConfirmClick(String netUrl) {
                VcRouter.routeUrl(netUrl,BBTOrderActivity.this);
            }
        });
        orderListView.setAdapter(orderAdapter);
        // Starts the first refresh, which reaches onRefresh and so loadOrderList; the tabs reuse
        // the same entry point.
        orderListView.autoRefresh();

        popLayout = (LinearLayout) findViewById(R.id.bbt_order_pop_layout);
        popCloseButton = (RelativeLayout) findViewById(R.id.bbt_order_pop_close_btn);
        // Closing only hides the pop layout; it stays in the view hierarchy.
        popCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Every call overwrites the resources' configuration with a default one (setToDefaults, which
     * sets font scale 1) before returning it. Text and dimensions are therefore resolved as if no
     * user font scaling were set.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onRefresh() {
        loadOrderList();
    }

    @Override
    public void onLoadMore() {
        loadMoreOrders();
    }

    /**
     * Fetches the first page: boundaryId "0", 10 orders, current orderType. A reply with errno "0"
     * and parsed data replaces orderList rather than appending to it, and stores the end flag and
     * askUrl. On any other reply the old list stays, but refreshOrderViews still runs.
     */
    private void loadOrderList() {
        JSONObject params = new JSONObject();
        try {
            params.put("boundaryId", "0");
            params.put("num", 10);
            params.put("orderType", orderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getOrderListUrl(), params, new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData bbtRespondData) {
                if (bbtRespondData.errno.equals("0") && bbtRespondData.data != null) {
                    orderListData = GsonHelper.fromJson(bbtRespondData.data, GetOrderListData.class);
                    if (orderListData != null) {
                        orderList = orderListData.orderList;
                        orderListEnd = orderListData.isEnd;
                        askUrl = orderListData.askUrl;
                        // orderMsgBoundaryId is persisted in SettingsStore on every successful
                        // first-page load.
                        SettingsStore.getInstance().setOrderMsgId(orderListData.orderMsgBoundaryId);
                        orderListView.stopRefresh();
                    }
                }
                refreshOrderViews();
                // stopRefresh is reached on every success path, and the error listener calls it
                // too, so the refresh indicator never stays spinning.
                orderListView.stopRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                orderListView.stopRefresh();
            }
        });

    }

    /**
     * Pushes orderList into the adapter and toggles the empty view: a null or empty list gives the
     * adapter a fresh empty list and shows emptyView. Load-more is enabled exactly when
     * orderListEnd is false. For example, a page with isEnd true hides the footer until a later
     * response returns isEnd false.
     */
    private void refreshOrderViews() {
        if (orderList != null && orderList.size() > 0) {
            orderAdapter.setOrderDetails(orderList);
            orderAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            orderAdapter.setOrderDetails(new ArrayList<OrderDetail>());
            orderAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }

        if (orderListEnd) {
            orderListView.setPullLoadEnable(false);
        } else {
            orderListView.setPullLoadEnable(true);
        }
    }

    /**
     * Next page: boundaryId, num and the current orderType are sent. If there is no last item, or it has no sortId,
     * boundaryId is left out of the request.
     */
    private void loadMoreOrders() {
        JSONObject params = new JSONObject();
        try {
            if (orderList != null) {
                // The last shown order is the paging cursor: with 10 orders loaded, the 10th
                // order's sortId becomes boundaryId for the next 10.
                OrderDetail listItem = BBTUtil.getListItem(orderList, orderList.size() - 1);
                if (listItem != null && listItem.sortId != null) {
                    params.put("boundaryId", listItem.sortId);
                }
            }
            params.put("num", 10);
            params.put("orderType", orderType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getOrderListUrl(), params, new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData bbtRespondData) {
                if (bbtRespondData.errno.equals("0") && bbtRespondData.data != null) {
                    orderListData = GsonHelper.fromJson(bbtRespondData.data, GetOrderListData.class);
                    if (orderListData != null) {
                        // A null list, as left by a first page whose orderList was null, is
                        // replaced with an empty one so the new page can be appended.
                        if (orderList == null) {
                            orderList = new ArrayList<>();
                        }
                        // New orders go after the current ones; a page without orderList still
                        // updates the end flag.
                        if (orderListData.orderList != null) {
                            orderList.addAll(orderListData.orderList);
                        }
                        orderListEnd = orderListData.isEnd;
                        refreshOrderViews();
                        orderListView.stopLoadMore();
                    }
                }
                // Reached after every response, successful or not, so the footer's loading state
                // always ends; the error listener does the same for failed requests.
                orderListView.stopLoadMore();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                orderListView.stopLoadMore();
            }
        });
    }

    /**
     * Asks the server for one group's state and writes it into every loaded order that contains
     * that group. The match uses List.indexOf, which relies on SkuGroup's equals, and the adapter
     * is redrawn for each hit. Errors are ignored and the list stays as it was.
     */
    private void queryGroupState(final SkuGroup group) {
        if (group.groupId != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("groupId", group.groupId);

            JSONObject params = new JSONObject(paramMap);
            HttpRequestManager.getInstance().postRequest(ApiUrls.getReceiveGroupUrl(), params,
                    new Response.Listener<BBTRespondData>() {
                        @Override
                        public void onResponse(BBTRespondData response) {
                            if (response.errno.equals("0")
                                    && response.data != null && response.data.isJsonObject()) {
                                // state is read from the object in data and stored on the group as
                                // a string.
                                JsonElement state = response.data.getAsJsonObject().get("state");
                                if (orderList != null && orderList.size() > 0) {
                                    for (OrderDetail order : orderList) {
                                        List<SkuGroup> skuGroups = order.skuGroupList;
                                        if (skuGroups == null) {
                                            continue;
                                        }
                                        int index = skuGroups.indexOf(group);
                                        if (index != -1) {
                                            SkuGroup newGroup = skuGroups.get(index);
                                            newGroup.groupStat = state.getAsString();
                                            orderAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Posts the order id to the delete URL. On errno "0" with data, it removes that same
     * OrderDetail from orderList and redraws. A null order or one without an id sends nothing, and
     * failures leave the list unchanged.
     */
    public void deleteOrder(final OrderDetail order) {
        if (order != null && order.orderId != null) {
            HashMap<String, String> paramMap = new HashMap<>();
            paramMap.put("orderId", order.orderId);
            JSONObject params = new JSONObject(paramMap);
            HttpRequestManager.getInstance().postRequest(ApiUrls.getDeleteOrderUrl(), params,
                    new Response.Listener<BBTRespondData>() {

                        @Override
                        public void onResponse(BBTRespondData response) {
                            if (response.errno.equals("0") && response.errno.equals("0")
                                    && response.data != null) {
                                orderList.remove(order);
                                orderAdapter.notifyDataSetChanged();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
        }
    }

    /**
     * Registers, opens and unregisters in one step, so the list view carries the context-menu
     * registration only while this menu is being opened.
     */
    private void showContextMenu(View view) {
        this.registerForContextMenu(view);
        this.openContextMenu(view);
        this.unregisterForContextMenu(view);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Item id 0 is WeChat and id 1 is Alipay; onContextItemSelected maps these ids to pay
        // types.
        menu.add(0, 0, 0, getResources().getString(R.string.text_pay_wechat));
        menu.add(0, 1, 0, getResources().getString(R.string.text_pay_alipay));
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any id other than 0 is treated as Alipay, e.g. id 1 gives "alipay".
        String attr = item.getItemId() == 0 ? "wxapppay" : "alipay";
        payOrder(attr);
        return super.onContextItemSelected(item);
    }


    /**
     * Remembers the chosen pay type, shows a loading state and starts payment for selectedOrder.
     * PayManager reports back through payCallback, and each of its three branches dismisses that
     * progress.
     */
    public void payOrder(String payType) {
        this.payType = payType;
        showLoading(false);
        PayManager.getInstance().pay(selectedOrder.orderId, this.payType, this, payCallback);
    }

    private PayManager.PayCallback payCallback = new PayManager.PayCallback() {
        @Override
        public void onPaySuccess(String redirectVc) {
            dismissProgress();
            // A redirect link from the payment result wins; without one, the local success screen
            // opens with request code 8.
            if (redirectVc != null) {
                VcRouter.routeUrl(redirectVc, BBTOrderActivity.this);
            } else {
                Intent intent = new Intent(BBTOrderActivity.this, BBTCartPaySuccessActivity.class);
                startActivityForResult(intent, 8);
            }
        }

        @Override
        public void onPayFailed() {
            dismissProgress();
            AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderActivity.this);
            builder.setTitle(getString(R.string.text_pay_dialog_title))
                    .setMessage(getString(R.string.text_pay_dialog_message));
            builder.setPositiveButton(getString(R.string.text_pay_dialog_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Retrying calls PayManager with "alipay" and a callback whose only
                            // non-empty branch, onPayError, hands the alert text back to
                            // PayManager together with payCallback.
                            PayManager.getInstance().pay("alipay", new PayManager.PayCallback() {
                                @Override
                                public void onPaySuccess(String redirectVc) {
                                }

                                @Override
                                public void onPayFailed() {
                                }

                                @Override
                                public void onPayError(String alertTitle, String alertMsg) {
                                    PayManager.getInstance().pay(BBTOrderActivity.this, alertTitle, alertMsg, payCallback);
                                }
                            });
                        }
                    });
            builder.setNegativeButton(getString(R.string.text_pay_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Cancelling leaves for the order view through VcRouter instead of
                            // retrying.
                            VcRouter.routeUrl("openvc://?vc=orderVc", BBTOrderActivity.this);
                        }
                    });
            builder.show();
        }

        @Override
        public void onPayError(String alertTitle, String alertMsg) {
            dismissProgress();
            // The alert title and message go back to PayManager along with payCallback, so
            // whatever follows arrives in this same callback.
            PayManager.getInstance().pay(BBTOrderActivity.this, alertTitle, alertMsg, payCallback);
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so events only arrive while this
     * screen exists. A WeChat pay success or a finished confirm screen reloads the first page. A
     * WeChat failure or cancel only clears the progress that payOrder showed.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.WXPaySucceed
                || event.getEventType() == BBTEvent.EventType.finishConfirmActivity) {
            loadOrderList();
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.WXPayFailed
                || event.getEventType() == BBTEvent.EventType.WXPayCanceled) {
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.updateOrderSizeState) {
            // For updateOrderSizeState, the heading carries the order id and the footer the SKU
            // id. Every SKU in that order with a matching skuId loses its sizeSugUrl.
            String orderId = event.getHeading();
            // An empty or null order id skips the search entirely.
            if (!TextUtils.isEmpty(orderId)) {
                for (OrderDetail od : orderList) {
                    if (od != null) {
                        if (od.orderId.equals(orderId)) {
                            int i = orderList.indexOf(od);
                            if (i != -1) {
                                OrderDetail order = orderList.get(i);
                                if (order != null && order.skuGroupList != null
                                        && order.skuGroupList.size() > 0) {
                                    for (SkuGroup so : order.skuGroupList) {
                                        if (so != null && so.skuList != null
                                                && so.skuList.size() > 0) {
                                            String skuId = event.getFooter();
                                            for (CartSku co : so.skuList) {
                                                if (co != null) {
                                                    if (co.skuId.equals(skuId)) {
                                                        // Clearing sizeSugUrl is the whole update; the
                                                        // adapter is handed the same list and redrawn for
                                                        // each match.
                                                        co.sizeSugUrl = null;
                                                        orderAdapter.setOrderDetails(orderList);
                                                        orderAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
