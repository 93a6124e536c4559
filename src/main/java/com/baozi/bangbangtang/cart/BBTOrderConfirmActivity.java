/*
 * Shows the order confirmation screen for a set of cart items and carries the order from quote
 * through payment. A ConfirmOrder quote from the launching intent fills the address view, goods
 * list, cost and deduction lists and total. fetchConfirmOrder requests a fresh quote whenever the
 * address, coupon or promotion changes. The fields addressId, couponId, promotionId and orderFlag
 * hold the current selections that these requests and submitOrder send. Tapping pay runs
 * submitOrder, which creates the order, may first collect a name and ID number and update the
 * address before resubmitting, and then hands the order id and chosen method to PayManager with
 * payCallback. Child screens report back through onActivityResult by result code, and a
 * finishConfirmActivity event on EventBus closes the screen.
 */
package com.baozi.bangbangtang.cart;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.adapter.OrderSkuAdapter;
import com.baozi.bangbangtang.adapter.PriceOptionAdapter;
import com.baozi.bangbangtang.cart.view.BBTCartPriceView;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTAddressItem;
import com.baozi.bangbangtang.common.BBTButton;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.view.BBTWareListview;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.ConfirmOrder;
import com.baozi.bangbangtang.model.basic.Address;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.Price;
import com.baozi.bangbangtang.model.basic.Promotion;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.usercenter.BBTAddAddressActivity;
import com.baozi.bangbangtang.usercenter.BBTSelectcouponActivity;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.PayManager;
import com.baozi.bangbangtang.web.VcRouter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTOrderConfirmActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable ConfirmOrder quote read in onCreate; when it is absent
     * the screen opens with no address, no price lists and no total.
     */
    public static final String EXTRA_ORDER_DATA = "data";

    /**
     * Intent extra key for the CartSku list; the same list goes into every quote and create order
     * body, and the coupon picker receives it under the literal key "skulist".
     */
    public static final String EXTRA_SKU_LIST = "skulist";

    /**
     * Request code used when the pay success screen is opened after a payment that reported no
     * url.
     */
    public static int REQUEST_CODE_PAY_SUCCESS = 8;

    /**
     * Compared against the result code, not the request code, in onActivityResult; a child that
     * returns 9 with an addressId extra triggers a new quote for that address.
     */
    public static int REQUEST_CODE_ADDRESS_PICKED = 9;

    //优惠卷列表RequestCode
    public static int REQUEST_CODE_COUPON = 1;

    /**
     * Result code that makes onActivityResult pass RESULT_OK to this screen's caller and close.
     */
    public static int REQUEST_CODE_FINISH = 2;

    public static int REQUEST_CODE_EXTRA = 3;

    /**
     * Request code for the address picker, which is opened only when the quote already has an
     * address.
     */
    public static int REQUEST_CODE_SELECT_ADDRESS = 0;

    /**
     * Request code for the add address screen, opened when there is no address yet.
     */
    public static int REQUEST_CODE_ADD_ADDRESS = 11;

    /**
     * Boolean extra; when true, onCreate or onNewIntent finishes the screen at once and onDestroy
     * then posts finishConfirmActivity.
     */
    public static String FINISH_CONFIRM_EXTRA = "finish_confirm";

    private BBTActionBar actionBar;

    private BBTAddressItem addressView;

    private BBTCartPriceView priceView;

    /**
     * Shows confirmOrder.costList through a PriceOptionAdapter that bindPrices builds anew on each
     * call.
     */
    private BBTWareListview costListView;

    /**
     * Shows confirmOrder.deductList; tapping a row opens the coupon picker or a promotion dialog,
     * depending on the row's priceType.
     */
    private BBTWareListview couponListView;

    /**
     * Set only in onCreate from the first quote, so later quotes leave the goods list as it was.
     */
    private List<SkuGroup> skuGroupList;

    private List<Price> costPriceList;

    private List<Price> deductPriceList;

    /**
     * Latest quote; replaced by each successful fetchConfirmOrder response and read by bindPrices
     * and by the coupon branch of onActivityResult.
     */
    private ConfirmOrder confirmOrder;

    /**
     * Result of the create order call; a non-empty orderId starts payment, otherwise its notice is
     * shown in a dialog.
     */
    private ConfirmOrder submittedOrder;

    private LinearLayout wechatLayout;

    private BBTButton wechatPayButton;

    private LinearLayout alipayLayout;

    private BBTButton alipayButton;

    private LinearLayout otherPayLayout;

    private TextView hintTextView;

    private ScrollView scrollView;

    /**
     * Chooses which promotion dialog a type 5 row opens: code entry when false, removal when true.
     * Set from the deduct rows on open and recomputed after each quote response.
     */
    private boolean promotionApplied = false;

    /**
     * Copied from FINISH_CONFIRM_EXTRA on creation and again on each new intent; onDestroy reads
     * it to decide whether to broadcast.
     */
    private boolean finishConfirm = false;

    /**
     * Used by the first pay call and by both onPayError paths, so a pay error always goes back
     * into PayManager with this same callback.
     */
    private PayManager.PayCallback payCallback = new PayManager.PayCallback() {

        @Override
        public void onPaySuccess(String url) {
        	dismissProgress();
            // Only whether url is null matters: any non-null url routes to
            // PayManager.finishPayUri, and null opens the local pay success screen with
            // REQUEST_CODE_PAY_SUCCESS.
            if(url != null) {
                VcRouter.routeUrl(PayManager.finishPayUri, BBTOrderConfirmActivity.this);
            }else {
                Intent intent = new Intent(BBTOrderConfirmActivity.this, BBTCartPaySuccessActivity.class);
                startActivityForResult(intent, REQUEST_CODE_PAY_SUCCESS);
            }
        }

        @Override
        public void onPayFailed() {
            dismissProgress();
            // The dialog is not cancelable, so the user has to pick retry or cancel; each choice
            // leads off this screen or into another pay attempt.
            AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderConfirmActivity.this);
            builder.setTitle(getString(R.string.text_pay_dialog_title)).setMessage(getString(R.string.text_pay_dialog_message));
            builder.setPositiveButton(getString(R.string.text_pay_dialog_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry always uses "alipay", whatever payMethod was selected. A second
                    // failure ends the screen with RESULT_OK. An error goes back through pay
                    // with the outer payCallback, so a later failure reopens this dialog.
                    PayManager.getInstance().pay("alipay", new PayManager.PayCallback() {
                        @Override
                        public void onPaySuccess(String uri) {
                            dismissProgress();
                            if (uri != null) {
                                VcRouter.routeUrl(PayManager.finishPayUri, BBTOrderConfirmActivity.this);
                            } else {
                                Intent intent = new Intent(BBTOrderConfirmActivity.this, BBTCartPaySuccessActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_PAY_SUCCESS);
                            }
                        }

                        @Override
                        public void onPayFailed() {
                            setResult(RESULT_OK);
                            BBTOrderConfirmActivity.this.finish();
                        }

                        @Override
                        public void onPayError(String error, String resultMessage) {
                            dismissProgress();
                            PayManager.getInstance().pay(BBTOrderConfirmActivity.this, error, resultMessage, payCallback);
                        }
                    });
                }
            });
            builder.setNegativeButton(getString(R.string.text_pay_dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Cancel routes to the order list screen and posts finishConfirmActivity,
                	// which this activity's onEvent answers by calling finish.
                	VcRouter.routeUrl("openvc://?vc=usercenterorderlisttvc", BBTOrderConfirmActivity.this);
                    BBTEvent event = new BBTEvent();
                    event.setEventType(BBTEvent.EventType.finishConfirmActivity);
                    EventBus.getDefault().post(event);
                }
            }).setCancelable(false);
            builder.show();
        }

        @Override
        public void onPayError(String error, String resultMessage) {
            // Passes the error and message back to PayManager together with this callback, so any
            // further result it reports through the callback comes back to these methods.
            dismissProgress();
            PayManager.getInstance().pay(BBTOrderConfirmActivity.this, error, resultMessage, payCallback);
        }
    };

    /**
     * Items to order, taken from EXTRA_SKU_LIST and never replaced; the buy button does nothing
     * while it is null.
     */
    private List<CartSku> skuList;

    /**
     * Current selections sent with each request. groupId and unitId come only from the intent; the
     * others are seeded from the first quote and rewritten by quote responses and the promotion
     * dialogs.
     */
    private String addressId, couponId, promotionId, orderFlag, groupId, noteText, unitId;

    /**
     * Address of the latest quote; the identity dialog in submitOrder writes the entered name and
     * cardId onto this object before updateAddress posts it.
     */
    private Address address;

    /**
     * Either "alipay" or "wxapppay", set by selectPayMethod; onCreate resets it to "alipay" on
     * each creation.
     */
    private String payMethod = "alipay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbtorder_confirm);

        scrollView = (ScrollView) findViewById(R.id.bbt_confirmorder_scrollview);

        Intent intent = getIntent();
        // Null when no order extra is given. Every use of confirmOrder in this method and in
        // bindPrices is guarded by a null check.
        confirmOrder = (ConfirmOrder) intent.getSerializableExtra(EXTRA_ORDER_DATA);
        finishConfirm = intent.getBooleanExtra(FINISH_CONFIRM_EXTRA, false);
        // Seeds the selections from the incoming quote. Rows of the same priceType overwrite each
        // other in order, so with two type 3 rows the second row's priceId becomes couponId.
        if (confirmOrder != null) {
            address = confirmOrder.address;
            skuGroupList = confirmOrder.skuGroupList;

            List<Price> deductList = confirmOrder.deductList;

            if (deductList != null && deductList.size() != 0) {
                for (int i = 0; i < deductList.size(); i++) {
                    Price price = deductList.get(i);
                    if (price.priceType == 3) {
                        couponId = price.priceId;
                    } else if (price.priceType == 5) {
                        promotionId = price.priceId;
                        // A type 5 row with an empty priceId still sets promotionId but leaves
                        // promotionApplied false.
                        if (!TextUtils.isEmpty(promotionId)) {
                            promotionApplied = true;
                        }
                    }
                }
            }

            if (confirmOrder.address != null) {
                addressId = confirmOrder.address.addressId;
            }
            if (confirmOrder.orderFlag != null){
                orderFlag = confirmOrder.orderFlag;
            }
        }
        // Unchecked cast of the extra; when the extra is missing skuList is null and the buy
        // listener skips submitOrder.
        skuList = (List<CartSku>) intent.getSerializableExtra(EXTRA_SKU_LIST);
        // groupId and unitId are forwarded unchanged to every quote request, and left out of the
        // body when empty.
        groupId = getIntent().getStringExtra("groupId");
        unitId = getIntent().getStringExtra("unitId");

        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_confirmorder);
        addressView = (BBTAddressItem) findViewById(R.id.bbt_orderconfirm_address);
        addressView.setAddressData(address);
        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an address, open the picker and pass orderFlag when it is known; without
                // one, open the add address screen. Both results arrive in onActivityResult.
                if (null != address) {
                    Intent intent = new Intent(BBTOrderConfirmActivity.this, BBTCartSelectAddressActivity.class);
                    if (null != orderFlag) {
                        intent.putExtra("orderFlag", orderFlag);
                    }
                    startActivityForResult(intent, REQUEST_CODE_SELECT_ADDRESS);
                }else{
                    Intent intent = new Intent(BBTOrderConfirmActivity.this, BBTAddAddressActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_ADD_ADDRESS);
                }
            }
        });
        priceView = (BBTCartPriceView) findViewById(R.id.bbt_confirmorder_price);
        priceView.setBuyBtnData(getString(R.string.text_order_pay));
        // 点击支付
        priceView.setBuyListener(new BBTCartPriceView.BuyListener() {
            @Override
            public void onBuyClick() {
                // Uses the field values as they stand now, which the latest quote response may
                // have replaced since the screen opened.
                if (null != skuList) {
                    submitOrder(addressId, couponId, skuList, orderFlag, promotionId);
                }
            }
        });
        actionBar.setBackButtonImage(R.drawable.ic_actionbar_back);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setTopTitle(getString(R.string.text_order_confirm));
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar back button reports RESULT_OK to the caller before closing.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });

        BBTWareListview orderGoodsList = (BBTWareListview) findViewById(R.id.bbt_orderconfirm_goodlist);
        // Built once from the first quote's groups; without a quote, skuGroupList is null and that
        // null goes to the adapter.
        OrderSkuAdapter orderSkuAdapter = new OrderSkuAdapter(this, skuGroupList);

        orderGoodsList.setAdapter(orderSkuAdapter);

        costListView = (BBTWareListview) findViewById(R.id.bbt_orderconfirm_pricelist);
        couponListView = (BBTWareListview) findViewById(R.id.bbt_orderconfirm_couponlist);

        couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Price price = (Price) parent.getItemAtPosition(position);

                // Type 3 rows open the coupon picker with the item list and, when present, groupId
                // under the key "groudId"; onActivityResult handles result code
                // REQUEST_CODE_COUPON by requesting a quote with the returned couponId.
                if (price.priceType == 3) {
                    Intent intent = new Intent(BBTOrderConfirmActivity.this, BBTSelectcouponActivity.class);
                    intent.putExtra("skulist", (Serializable) skuList);
                    if(!TextUtils.isEmpty(groupId)) {
                        intent.putExtra("groudId", groupId);
                    }
                    startActivityForResult(intent, REQUEST_CODE_COUPON);

                }

                if (price.priceType == 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderConfirmActivity.this);
                    // No promotion in effect: ask for a code and exchange it through
                    // exchangePromotion; an empty code only shows a toast and sends nothing.
                    if (!promotionApplied) {
                        final View exchangeView = LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.view_coupon_exchange, null);
                        builder.setTitle(getString(R.string.text_dialog_youhui_title));
                        builder.setView(exchangeView);
                        builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText couponEditText = (EditText) exchangeView.findViewById(R.id.bbt_coupon_excahge_edittext);
                                String couponCode = couponEditText.getText().toString();
                                if (!TextUtils.isEmpty(couponCode)) {
                                    exchangePromotion(couponCode);
                                } else {
                                    Toast.makeText(AppContext.getInstance(), getString(R.string.text_cart_promotion_exchange_edit_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } else {
                        builder.setMessage(getString(R.string.text_dialog_youhui_message));
                        builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removal sends "-1" as promotionId. If the response carries no
                                // type 5 row, promotionId stays "-1", which the response handler
                                // counts as no promotion, so promotionApplied stays false.
                                promotionApplied = false;
                                promotionId = "-1";
                                fetchConfirmOrder(addressId, couponId, skuList, promotionId, groupId, unitId);
                            }
                        });
                    }
                    // A null listener means cancel only closes the dialog and leaves the
                    // selections unchanged.
                    builder.setNegativeButton(getString(R.string.text_dialog_cancel), null);
                    builder.show();
                }
            }
        });

        // Needs priceView, costListView and couponListView looked up first, since bindPrices
        // writes to all three.
        bindPrices();

        wechatLayout = (LinearLayout) findViewById(R.id.bbt_orderconfirm_layout_wechat);
        wechatLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Selects "wxapppay" and marks the wechat button.
                selectPayMethod(false);
            }
        });

        wechatPayButton = (BBTButton) findViewById(R.id.bbt_orderconfirm_wechat_pay_btn);
        wechatPayButton.setSelected(false);

        alipayLayout = (LinearLayout) findViewById(R.id.bbt_orderconfirm_layout_alipay);
        alipayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                selectPayMethod(true);
            }
        });
        alipayButton = (BBTButton) findViewById(R.id.bbt_orderconfirm_alipay_btn);
        alipayButton.setSelected(true);
        // Alipay is preselected on each creation, even when the stored preference shows the wechat
        // row first.
        payMethod = "alipay";

        otherPayLayout = (LinearLayout) findViewById(R.id.bbt_orderconfirm_payway_other_layout);
        // Reveals the wechat row and hides this one; payMethod does not change until a payment row
        // is tapped.
        otherPayLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                wechatLayout.setVisibility(View.VISIBLE);
                otherPayLayout.setVisibility(View.GONE);
            }
        });

        // isAliPayWay is saved by submitOrder from the method of the last created order: false
        // shows the wechat row directly, true keeps it behind the other row.
        if (!SettingsStore.getInstance().isAliPayWay()) {
            wechatLayout.setVisibility(View.VISIBLE);
            otherPayLayout.setVisibility(View.GONE);
        } else {
            wechatLayout.setVisibility(View.GONE);
            otherPayLayout.setVisibility(View.VISIBLE);
        }

        // Registering before the possible early finish keeps onDestroy's unregister matched by a
        // register in every path.
        EventBus.getDefault().register(this);

        // With the flag set the screen closes right after setup, and onDestroy then posts
        // finishConfirmActivity.
        if (finishConfirm) {
            finish();
        }

        // Scrolls the scroll view back to the top 100 ms after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 100);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch.
        setIntent(intent);
        if (intent != null) {
            // Only the finish flag is read from a new intent; the quote, items and selections from
            // the first launch stay as they are.
            finishConfirm = intent.getBooleanExtra(FINISH_CONFIRM_EXTRA, false);

            if (finishConfirm) {
                finish();
            }
        }
    }

    /**
     * Keeps the two buttons' selected state and payMethod in step: true picks "alipay", false
     * picks "wxapppay".
     */
    private void selectPayMethod(boolean useAlipay) {
        if (useAlipay) {
            alipayButton.setSelected(true);
            wechatPayButton.setSelected(false);
            payMethod = "alipay";
        } else {
            alipayButton.setSelected(false);
            wechatPayButton.setSelected(true);
            payMethod = "wxapppay";
        }
    }


    /**
     * Builds new adapters for both price lists and rebinds the total from confirmOrder; with no
     * quote it changes nothing.
     */
    private void bindPrices() {
        if (confirmOrder != null) {


            PriceOptionAdapter deductPriceAdapter = new PriceOptionAdapter(this, confirmOrder.deductList);
            couponListView.setAdapter(deductPriceAdapter);

            PriceOptionAdapter costPriceAdapter = new PriceOptionAdapter(this, confirmOrder.costList);
            costListView.setAdapter(costPriceAdapter);

            priceView.bindTitle(confirmOrder.totalPrice.content, confirmOrder.totalPrice);
            priceView.setmActivityViewData(confirmOrder.totalPrice.activity);

        }
    }

    /**
     * Requests a fresh quote for the given selections. The call returns at once; on errno "0" the
     * response replaces confirmOrder, updates the selection fields and rebinds the address view
     * and prices.
     */
    private void fetchConfirmOrder(String addressId, String couponId, List<CartSku> skuList, String promotionId, String groupId, String unitId) {
        // Null or empty ids are left out of the body, while skuList is always added; the group id
        // goes under the key "groudId", the same key the coupon picker receives.
        Map<String, Object> createOrder = new HashMap<>();
        if (!TextUtils.isEmpty(addressId)) {
            createOrder.put("addressId", addressId);
        }
        if (!TextUtils.isEmpty(couponId)) {
            createOrder.put("couponId", couponId);
        }
        if (!TextUtils.isEmpty(promotionId)) {
            createOrder.put("promotionId", promotionId);
        }
        if(!TextUtils.isEmpty(groupId)) {
            createOrder.put("groudId", groupId);
        }
        if(!TextUtils.isEmpty(unitId)) {
            createOrder.put("unitId", unitId);
        }
        createOrder.put("skuList", skuList);
        // The map is turned into JSON text by GsonHelper and parsed back into a JSONObject for the
        // request; if that parse fails, dataObject stays null and null is posted.
        String jsonString = GsonHelper.toJson(createOrder);
        JSONObject dataObject = null;

        try {
            dataObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The couponId parameter shadows the field, so it is copied here for the response to store
        // the requested coupon into the field.
        final String requestedCouponId = couponId;
        Response.Listener responseListener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                // Any other errno leaves confirmOrder, the selections and the views unchanged.
                if (respondData.errno.equals("0")) {
                    try {
                        confirmOrder = GsonHelper.fromJson(respondData.data, ConfirmOrder.class);
                        if (confirmOrder != null) {

                            // orderFlag is overwritten even with null, whereas onCreate takes only
                            // a non-null flag.
                            orderFlag = confirmOrder.orderFlag;

                            // 设置地址
                            address = confirmOrder.address;
                            // A response without an address clears the address id, as on open.
                            BBTOrderConfirmActivity.this.addressId = confirmOrder.address != null ? confirmOrder.address.addressId : null;

                            List<Price> deductList = confirmOrder.deductList;
                            BBTOrderConfirmActivity.this.couponId = requestedCouponId;

                            // The requested couponId is kept unless a row in the response replaces
                            // it. With no deduct rows, the previous promotionId is kept.
                            if (deductList != null && deductList.size() != 0) {
                                for (int i = 0; i < deductList.size(); i++) {
                                    Price price = deductList.get(i);
                                    if (price.priceType == 3) {
                                        BBTOrderConfirmActivity.this.couponId = price.priceId;
                                    } else if (price.priceType == 5) {
                                        BBTOrderConfirmActivity.this.promotionId = price.priceId;
                                    }
                                }
                            }

                            // A promotion counts as applied only when promotionId is non-empty and
                            // not "-1". A type 5 row in this response sets the id; without one,
                            // the id held from before decides.
                            if (!TextUtils.isEmpty(BBTOrderConfirmActivity.this.promotionId) && !BBTOrderConfirmActivity.this.promotionId.equals("-1")) {
                                promotionApplied = true;
                            } else {
                                promotionApplied = false;
                            }

                            // The address view follows the response, including a quote with no
                            // address.
                            addressView.setAddressData(confirmOrder.address);

                            bindPrices();

                        }
                    } catch (Exception e) {
                        // A parse or binding error is logged; fields already written before the
                        // error keep their new values.
                        Log.e("volley", "exception = " + e.toString());
                    }
                }
            }
        };

        // A network error leaves the screen on its current quote and selections.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        HttpRequestManager.getInstance().postRequest(ApiUrls.getConfirmOrderUrl(), dataObject, responseListener, errorListener);

    }

    /**
     * Creates the order from the given selections, then asks for identity details, starts payment
     * or shows the server's notice, depending on the response. Without an address id it only shows
     * a warning dialog and sends nothing.
     */
    protected void submitOrder(String id, String couponId, List<CartSku> skuList, String orderFlag, String promotionId) {

        if (null != id) {
            Map<String, Object> createOrder = new HashMap<String, Object>();
            // Unlike the quote request, couponId and promotionId go into the map even when null;
            // orderFlag is added only when known.
            createOrder.put("addressId", id);
            createOrder.put("couponId", couponId);
            createOrder.put("skuList", skuList);
            createOrder.put("promotionId", promotionId);

            if (orderFlag != null){
                createOrder.put("orderFlag", orderFlag);
            }

            String jsonString = GsonHelper.toJson(createOrder);
            JSONObject dataObject = null;
            try {
                dataObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Response.Listener responseListener = new Response.Listener<BBTRespondData>() {
                @Override
                public void onResponse(BBTRespondData respondData) {
                    // Errno "204011" opens IdentityDialog prefilled with the address name; OK
                    // writes the entered name and ID number onto address and calls updateAddress,
                    // whose response submits the order again.
                    if (respondData.errno.equals("204011")) {
                        final IdentityDialog dialog = new IdentityDialog(BBTOrderConfirmActivity.this);
                        dialog.setRecipientName(address.name);
                        dialog.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String inputName = dialog.getRecipientName();
                                String IDNumber = dialog.getIdNumber();
                                address.name = inputName;
                                address.cardId = IDNumber;
                                updateAddress(address);
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                        // Toggles the soft keyboard 500 ms after the dialog is shown.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                InputMethodManager imm = (InputMethodManager) getSystemService(BBTOrderConfirmActivity.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                }
                            }
                        }, 500);

                    } else if (respondData.errno.equals("0")) {
                        // 提交订单成功后
                        submittedOrder = GsonHelper.fromJson(respondData.data, ConfirmOrder.class);

                        // Saves the method of this order as the preference onCreate reads:
                        // "wxapppay" stores false, any other value true.
                        if (payMethod.equals("wxapppay")) {
                            SettingsStore.getInstance().setAliPayWay(false);
                        } else {
                            SettingsStore.getInstance().setAliPayWay(true);
                        }

                        if (submittedOrder != null) {
                            // A null or empty orderId means no payment starts; the notice from the
                            // response is shown instead.
                            if (submittedOrder.orderId != null && submittedOrder.orderId.length() != 0) {
                                BBTOrderConfirmActivity self = BBTOrderConfirmActivity.this;
                                // Progress (not cancelable) shows while paying; the payCallback
                                // paths call dismissProgress.
                                showLoading(false);
                                PayManager.getInstance().pay(submittedOrder.orderId, payMethod, self, payCallback);
                            } else {
                                // 弹出提示信息
                                AlertDialog.Builder builder = new AlertDialog.Builder(BBTOrderConfirmActivity.this);
                                builder.setTitle( getString(R.string.text_dialog_title)).setMessage(submittedOrder.notice).setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                            }

                        }
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only shows a toast; the buy button stays active, so the user
                    // can submit again.
                    Toast.makeText(AppContext.getInstance(), getString(R.string.text_toast_network_error), Toast.LENGTH_SHORT).show();
                }
            };

            HttpRequestManager.getInstance().postRequest(ApiUrls.getCreateOrderUrl(), dataObject, responseListener, errorListener);

        } else {
            // 弹窗提示
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog's only button closes it; the user then taps the address row to pick or
            // add an address.
            builder.setTitle(getString(R.string.text_dialog_warning_title)).setMessage(getString(R.string.text_dialog_warning_message)).setPositiveButton(R.string.text_dialog_warning_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Posts the address fields, including the freshly entered name and cardId, to the update
     * endpoint; its response resubmits the order.
     */
    protected void updateAddress(Address address) {
        JSONObject updateAddressData = new JSONObject();
        try {
            updateAddressData.put("addressId", address.addressId);
            updateAddressData.put("name", address.name);
            updateAddressData.put("mobile", address.mobile);
            updateAddressData.put("province", address.province);
            updateAddressData.put("city", address.city);
            updateAddressData.put("district", address.district);
            updateAddressData.put("location", address.location);
            updateAddressData.put("cardId", address.cardId);
            updateAddressData.put("frontPic", address.frontPicUrl);
            updateAddressData.put("backPic", address.backPicUrl);
            updateAddressData.put("isDefault", address.isDefault);
            updateAddressData.put("orderFlag", address.orderFlag);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The response resubmits without reading its errno. Each branch below passes the current
        // addressId, couponId, skuList, orderFlag and promotionId, with null wherever the field is
        // null.
        Response.Listener updateAddressResponseListener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {

                // 更新地址完成后需要重新提交订单
                if (couponId == null) {
                    if (orderFlag != null){
                        submitOrder(addressId, null, skuList, orderFlag, promotionId);
                    }else{
                        submitOrder(addressId, null, skuList, null, promotionId);
                    }
                } else {
                    if (orderFlag != null){
                        submitOrder(addressId, couponId, skuList, orderFlag, promotionId);
                    }else{
                        submitOrder(addressId, couponId, skuList, null, promotionId);
                    }
                }
            }
        };

        Response.ErrorListener updateAddressErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };

        // On a network error nothing is resubmitted and the order stays uncreated.
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateAddressUrl(), updateAddressData, updateAddressResponseListener, updateAddressErrorListener);
    }

    /**
     * Trades a typed promotion code for a promotion id; on success it sets promotionId and
     * promotionApplied, requests a new quote with that id and shows a success toast.
     */
    protected void exchangePromotion(String couponCode) {

        JSONObject exchangePromotionData = new JSONObject();
        try {
            exchangePromotionData.put("promotionCode", couponCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Response.Listener exchangePromotionResponseListener = new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                if (respondData.errno.equals("0")) {
                    // Parsed with GsonHelper.getGson(), not GsonHelper.fromJson as elsewhere. A null result
                    // is treated like a failed exchange.
                    Promotion promotion = GsonHelper.getGson().fromJson(respondData.data, Promotion.class);
                    if (promotion != null) {
                        promotionId = promotion.promotionId;
                        promotionApplied = true;
                        // The current address and coupon go along, so the new quote reflects the
                        // promotion on top of the existing selections.
                        fetchConfirmOrder(addressId, couponId, skuList, promotionId, groupId, unitId);
                        Toast.makeText(AppContext.getInstance(), getString(R.string.text_cart_promotion_exchange_ok), Toast.LENGTH_SHORT).show();

                    } else {
                        // A null promotion and a non-zero errno show the same cancel toast and
                        // leave promotionId unchanged.
                        Toast.makeText(AppContext.getInstance(), getString(R.string.text_cart_promotion_exchange_cancel), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AppContext.getInstance(), getString(R.string.text_cart_promotion_exchange_cancel), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A network error shows nothing and keeps the previous promotion state.
        Response.ErrorListener exchangePromotionErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        };
        HttpRequestManager.getInstance().postRequest(ApiUrls.getExchangePromotionUrl(), exchangePromotionData, exchangePromotionResponseListener, exchangePromotionErrorListener);
    }

    /**
     * Receives BBTEvent posts: the three wechat pay outcomes only hide the progress shown during
     * payment, and finishConfirmActivity closes the screen. Other event types are ignored.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if(event.getEventType() == BBTEvent.EventType.WXPaySucceed) {
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.WXPayFailed ||
                event.getEventType() == BBTEvent.EventType.WXPayCanceled) {
            dismissProgress();
        } else if (event.getEventType() == BBTEvent.EventType.finishConfirmActivity) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes with the finish animation; unlike the action bar back button, no result is set.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches on resultCode, with the REQUEST_CODE constants used as result values;
        // requestCode is not read. Example: a child returns 9 with addressId "a1", so a quote is
        // requested for "a1" with the current coupon and promotion.
        if (resultCode == REQUEST_CODE_ADDRESS_PICKED) {
            if (data != null){
                String addressId = data.getStringExtra("addressId");
                if (addressId != null ) {
                    fetchConfirmOrder(addressId, couponId, skuList, promotionId, groupId, unitId);
                }
            }
        }else if(resultCode == REQUEST_CODE_COUPON){
            // Without data, the current couponId is requested again; with data but no couponId
            // extra, null is passed and the quote is requested with no coupon.
            String pickedCouponId = couponId;
            if (data != null) {
                pickedCouponId = data.getStringExtra("couponId");
            }
            // fetchConfirmOrder returns before its response arrives, so the next two lines show
            // the totals already held. The response rebinds them through bindPrices.
            fetchConfirmOrder(addressId, pickedCouponId, skuList, promotionId, groupId, unitId);
            if (confirmOrder != null) {
                priceView.bindTitle(confirmOrder.totalPrice.content,confirmOrder.totalPrice);
                priceView.setmActivityViewData(confirmOrder.totalPrice.activity);
            }
        }else if(resultCode == REQUEST_CODE_FINISH) {
            // Passes RESULT_OK on to this screen's caller before closing.
            setResult(RESULT_OK);
            finish();
        }else if (resultCode == RESULT_OK){
            // Uses the returned addressId, or the current one when data is null; a data intent
            // without the extra gives null, which the quote request leaves out.
            String pickedAddressId = addressId;
            if (data != null){
                pickedAddressId = data.getStringExtra("addressId");
            }
            fetchConfirmOrder(pickedAddressId, couponId, skuList, promotionId, groupId, unitId);
        }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the finish flag closed the screen, finishConfirmActivity is posted before
        // unregistering, so every registered subscriber receives it, this instance included.
        if (finishConfirm) {
            BBTEvent bbtEvent = new BBTEvent();
            bbtEvent.setEventType(BBTEvent.EventType.finishConfirmActivity);
            EventBus.getDefault().post(bbtEvent);
        }
        EventBus.getDefault().unregister(this);
    }

}
