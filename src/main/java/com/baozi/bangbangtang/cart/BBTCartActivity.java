/*
 * Shopping-cart screen that, when a login token exists, pulls the cart from the server on
 * pull-to-refresh and shows it in the list, the price bar and the coupon banner. Each select,
 * remove or clear-sold-out action is posted as a cart update, and the server's response replaces
 * the cached cartData, which is then re-rendered. Checkout runs in order: a stock check, then a
 * confirm-order request, then the order-confirm screen. EventBus events for login and logout
 * re-run the login check, and payment or confirm-screen events reload the cart.
 */
package com.baozi.bangbangtang.cart;

import android.animation.AnimatorInflater;
import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.view.BBTCartPriceView;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.BBTShowView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.login.BBTLoginActivity;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.mall.sellitem.CartService;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CartCheckStock;
import com.baozi.bangbangtang.model.CartData;
import com.baozi.bangbangtang.model.ConfirmOrder;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.model.basic.DiscountGroup;
import com.baozi.bangbangtang.model.basic.Recommend;
import com.baozi.bangbangtang.model.basic.SkuGroup;
import com.baozi.bangbangtang.model.basic.TextStruct;
import com.baozi.bangbangtang.thirdparty.xlistview.XListView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.web.VcRouter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's own onBuyClick is empty; checkout runs through the anonymous BuyListener set on
 * priceView in onCreate.
 */
public class BBTCartActivity extends BaseActivity implements BBTCartPriceView.BuyListener,XListView.XListViewListener{
    private BBTActionBar actionBar;
    private BBTCartListView cartListView;
    private BBTShowView showView;
    private BBTCartPriceView priceView;
    private LinearLayout soldOutTipLayout;
    /**
     * Last cart snapshot from the server; null until the first accepted load or update. Responses
     * replace it whole, while a failed stock check overwrites only its group list and total.
     */
    private CartData cartData;
    private LinearLayout couponMessageLayout;
    private TextView couponMessageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        // Registration is paired with the unregister in onDestroy, so onEvent gets events only
        // while the activity exists.
        EventBus.getDefault().register(this);
        actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_cart);
        actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
        actionBar.setRightButtonVisible(View.INVISIBLE);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setTopTitle(getApplicationContext().getText(R.string.text_cart_title));
        actionBar.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_finish, R.anim.activity_finish_exit);
            }
        });
        cartListView = (BBTCartListView) findViewById(R.id.bbt_cart_list);
        showView = (BBTShowView) findViewById(R.id.bbt_cart_show);

        couponMessageLayout = (LinearLayout) findViewById(R.id.bbt_cart_coupon_message_layout);
        couponMessageView = (TextView) findViewById(R.id.bbt_cart_coupon_message_view);
        // The coupon banner animates with a scale animator when refreshCartUi toggles its
        // visibility between VISIBLE and GONE.
        LayoutTransition transition = new LayoutTransition();
        transition.setAnimator(LayoutTransition.APPEARING, AnimatorInflater.loadAnimator(this, R.animator.animator_scale));
        transition.setAnimator(LayoutTransition.DISAPPEARING, AnimatorInflater.loadAnimator(this, R.animator.animator_scale));
        couponMessageLayout.setLayoutTransition(transition);

        cartListView.resetData();
        cartListView.setBBTCartListCallBack(new BBTCartListView.CartListCallback() {
            @Override
            public void onSkuClick(CartSku cartSku) {
                // Sends only the clicked sku, in whatever state it holds now; the server reply
                // then rebuilds the whole cart through cartData.
                List<CartSku> list = new ArrayList<CartSku>(1);
                list.add(cartSku);
                updateCartSkus(list);
            }

            @Override
            public void onGroupCheck(final SkuGroup group, boolean selected) {
                // Sold-out skus are neither toggled nor sent. In a group of 3 with one sold out,
                // the other 2 are flipped and posted. If every sku is sold out the list is empty
                // and updateCartSkus returns without a request.
                if (group != null && group.skuList != null) {
                    List<CartSku> list = new ArrayList<CartSku>(group.skuList.size());
                    for (int i = 0; i < group.skuList.size(); i++) {
                        CartSku sku = group.skuList.get(i);
                        if (!sku.soldOut) {
                            sku.selected = selected;
                            list.add(sku);
                        }
                    }
                    updateCartSkus(list);
                }
            }

            @Override
            public void onSkuRemove(final CartSku sku) {
                // The update is sent only when the user confirms; cancel does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(BBTCartActivity.this).setTitle(getString(R.string.text_dialog_title))
                        .setMessage(getString(R.string.text_cart_remove_sku));
                builder.setPositiveButton(getString(R.string.text_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<CartSku> list = new ArrayList<CartSku>();
                        list.add(sku);
                        updateCartSkus(list);
                    }
                });
                builder.setNegativeButton(getString(R.string.text_dialog_cancel), null).show();
            }

            @Override
            public void onSkuCountChange(CartSku sku) {
                // A count change opens the item page through an openvc route carrying the sku's
                // itemId, so no count is changed here.
                VcRouter.routeUrl("openvc://?vc=sellitemvc&itemid=" + sku.itemId,BBTCartActivity.this);
            }

            @Override
            public void onGroupClick(SkuGroup group) {
                VcRouter.routeUrl(group.uri, BBTCartActivity.this);
            }

            @Override
            public void onBannerClick(String uri) {
                VcRouter.routeUrl(uri, BBTCartActivity.this);
            }

            @Override
            public void onDiscountClick(DiscountGroup group) {
                VcRouter.routeUrl(group.discountUrl, BBTCartActivity.this);
            }

            @Override
            public void onGroupDelete(final SkuGroup group) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BBTCartActivity.this);
                builder.setTitle(null).setMessage(R.string.text_cart_clear_soldout_alert);
                builder.setPositiveButton(R.string.text_cart_clear_soldout_alert_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The amounts are zeroed on the group's own sku objects and that same list
                        // is posted, so the local objects stay changed even if the request fails.
                        if (group != null && group.skuList != null) {
                            // an amount of 0 removes the sku from the cart
                            for (CartSku sku : group.skuList) {
                                sku.amount = 0;
                            }
                            updateCartSkus(group.skuList);
                        }
                    }
                }).setNegativeButton(R.string.text_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        cartListView.setBackgroundColor(getResources().getColor(R.color.bbt_color_listview_bg));
        // Pull-to-refresh reaches onRefresh and so loadCartData. Load-more is disabled and
        // onLoadMore is empty.
        cartListView.setPullRefreshEnable(true);
        cartListView.setPullLoadEnable(false);
        cartListView.setAutoLoadEnable(true);
        cartListView.setXListViewListener(this);

        soldOutTipLayout = (LinearLayout) findViewById(R.id.bbt_soldout_tip_layout);

        priceView = (BBTCartPriceView) findViewById(R.id.bbt_cart_price);
        priceView.setBuyListener(new BBTCartPriceView.BuyListener() {
            @Override
            public void onBuyClick() {
                // The selection is read from cartData at click time, so it reflects the last
                // server response.
                List<CartSku> list = getSelectedSkus();
                checkoutSkus(list);
            }
        });
        updateLoginView();
    }

    /**
     * Collects selected skus across all groups. It returns an empty list, never null, when there
     * is no data, and it expects every group's skuList to be non-null.
     */
    private List<CartSku> getSelectedSkus() {
        List<CartSku> list = new ArrayList<CartSku>();
        if (cartData != null && cartData.skuGroupList != null) {
            for (int i = 0; i < cartData.skuGroupList.size(); i++) {
                SkuGroup group = cartData.skuGroupList.get(i);
                for (int j = 0; j < group.skuList.size(); j++) {
                    CartSku sku = group.skuList.get(j);
                    if (sku.selected) {
                        list.add(sku);
                    }
                }
            }
        }
        return list;
    }

    /**
     * With no token it shows the empty state with a login button and hides the price bar and the
     * list with INVISIBLE. With a token it shows both and starts the list's auto refresh.
     */
    private void updateLoginView() {
        String token = SettingsStore.getInstance().getAccessToken();
        if (token == null) {
            showView.setVisibility(View.VISIBLE);
            showView.setTopTiltleText(getString(R.string.text_cart_nothing));
            showView.setImageViewImage(R.drawable.ic_carticon_empty_cartage);
            showView.setButtonText(getString(R.string.text_message_nothing_button));
            showView.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BBTLoginActivity.start(BBTCartActivity.this);
                }
            });
            priceView.setVisibility(View.INVISIBLE);
            cartListView.setVisibility(View.INVISIBLE);
        } else {
            showView.setVisibility(View.GONE);
            priceView.setVisibility(View.VISIBLE);
            cartListView.setVisibility(View.VISIBLE);
            cartListView.autoRefresh();
        }
    }

    /**
     * Ends both the header and footer indicators. Every load and update path calls it, success or
     * failure, so the spinner never stays on.
     */
    private void stopListRefresh() {
        cartListView.stopRefresh();
        cartListView.stopLoadMore();
    }

    /**
     * The order goes in a bundle under "data" and the skus as a Serializable extra under
     * "skulist". The list from getSelectedSkus is an ArrayList, so the cast holds. The request
     * code is 0, and a RESULT_OK is handled in onActivityResult.
     */
    private void startConfirmOrder(ConfirmOrder order, List<CartSku> skuList) {
        Intent intent = new Intent(this, BBTOrderConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", order);
        intent.putExtra("skulist", (Serializable) skuList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
    }

    @Override
    public void onBuyClick() {
    }

    /**
     * Posts with a null body. The response is used only when errno is "0" and data is non-null.
     */
    private void loadCartData() {
        String url = ApiUrls.getCartUrl();
        HttpRequestManager.getInstance().postRequest(url, (JSONObject) null, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BBTRespondData) o);
            }

            private void handleResponse(BBTRespondData r) {
                // Parse exceptions are only logged, so the screen keeps the previous cart, but the
                // refresh indicator is still stopped below.
                if (r.errno.equals("0") && r.data != null) {
                    try {
                        cartData = GsonHelper.fromJson(r.data, CartData.class);
                        refreshCartUi();
                        updateSoldOutTip();
                    } catch (Exception e) {
                        Log.e("volley", "exception = " + e.toString());
                    }
                }
                stopListRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopListRefresh();
            }
        });
    }

    // shows the sold-out tip only once, when the cart contains a non-empty sold-out group
    private void updateSoldOutTip() {
        // Once the flag is set, later calls skip the whole block and leave the tip's visibility as
        // it is. A shown tip stays until it is tapped.
        final SettingsStore store = SettingsStore.getInstance();
        if (!store.isOpenedCart() && cartData != null && cartData.skuGroupList != null) {
            boolean soldout = false;
            for (SkuGroup group : cartData.skuGroupList) {
                if (group.soldOut && group.skuList != null && group.skuList.size() > 0) {
                    soldout = true;
                    break;
                }
            }
            if (soldout) {
                store.setOpenedCart(true);
                soldOutTipLayout.setVisibility(View.VISIBLE);
                soldOutTipLayout.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // The list position counts header views. With 1 header and a sold-out
                        // index of 4 it scrolls to position 5.
                        int head = cartListView.getHeaderViewsCount();
                        int index = cartListView.getItemSoldOutIndex();
                        cartListView.smoothScrollToPosition(head + index);
                        soldOutTipLayout.setVisibility(View.GONE);
                    }
                });
            } else {
                soldOutTipLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty input sends nothing. sortFlag is added only when cartData has a non-empty one.
     */
    private void updateCartSkus(final List<CartSku> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Map<String, Object> items = new HashMap<String, Object>();
        items.put("skuList", list);
        if (cartData != null && cartData.sortFlag != null && cartData.sortFlag.length() > 0) {
            items.put("sortFlag", cartData.sortFlag);
        }
        // The map goes to a JSON string through Gson and then into a JSONObject. If that parse
        // fails, jsonObject stays null and the request is still sent.
        String s = GsonHelper.toJson(items);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getUpdateCartUrl(), jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BBTRespondData) o);
            }

            private void handleResponse(BBTRespondData r) {
                // Unlike loadCartData, errno is not checked here; any non-null data replaces
                // cartData.
                if (r.data != null) {
                    try {
                        cartData = GsonHelper.fromJson(r.data, CartData.class);
                        refreshCartUi();
                        updateSoldOutTip();
                    } catch (Exception e) {
                        Log.e("volley", "exception = " + e.toString());
                    }
                }
                stopListRefresh();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopListRefresh();
            }
        });
    }

    /**
     * Posts the chosen skus and opens the confirm screen only when errno is "0" and the parsed
     * order has a non-null skuGroupList; otherwise it just hides the loading indicator.
     */
    private void requestConfirmOrder(final List<CartSku> skuList) {
        Map<String, Object> items = new HashMap<String, Object>();
        items.put("skuList", skuList);
        String s = GsonHelper.toJson(items);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each response path calls dismissProgress to close this indicator.
        showLoading(true);
        HttpRequestManager.getInstance().postRequest(ApiUrls.getConfirmOrderUrl(), jsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((BBTRespondData) o);
            }

            private void handleResponse(BBTRespondData r) {
                dismissProgress();
                if (r.errno.equals("0")) {
                    try {
                        ConfirmOrder confirmOrder = GsonHelper.fromJson(r.data, ConfirmOrder.class);
                        if (confirmOrder != null && confirmOrder.skuGroupList != null) {
                            startConfirmOrder(confirmOrder, skuList);
                        }
                    } catch (Exception e) {
                        Log.e("volley", "exception = " + e.toString());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgress();
                // The error path also stops the list refresh; the success path does not.
                stopListRefresh();
            }
        });
    }

    /**
     * An empty selection shows a toast and makes no request. Otherwise the stock check runs first,
     * and only an available result leads to requestConfirmOrder, which shows its own loading
     * indicator.
     */
    private void checkoutSkus(final List<CartSku> skuList) {
        if (skuList.size() <= 0) {
            Toast.makeText(this, getString(R.string.text_cart_select_sku), Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading(true);
        CartService.getInstance().checkStock(skuList, new CartService.StockCheckCallback() {
            @Override
            public void onStockChecked(CartCheckStock stock) {
                dismissProgress();
                if (stock.available) {
                    requestConfirmOrder(skuList);
                } else {
                    // cartData is non-null here, because getSelectedSkus returns skus only when
                    // cartData exists. The stock response's groups and total replace the cart's
                    // before re-rendering, and its notice is shown only when non-empty.
                    cartData.skuGroupList = stock.skuGroupList;
                    cartData.totalPrice = stock.totalPrice;
                    refreshCartUi();
                    if (!TextUtils.isEmpty(stock.notice)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BBTCartActivity.this);
                        builder.setMessage(stock.notice).setPositiveButton(R.string.text_confirm, null);
                        builder.show();
                    }
                }
            }

            @Override
            public void onStockError(String message) {
                dismissProgress();
            }
        });
    }

    /**
     * Does nothing until cartData holds a group list. Then, in order, it updates the coupon
     * banner, the empty state, the price bar (total and selected count) and finally the list
     * binding.
     */
    private void refreshCartUi() {
        if (cartData == null || cartData.skuGroupList == null) {
            return;
        }

        if (cartData.couponRecommend != null) {
            couponMessageLayout.setVisibility(View.VISIBLE);
            couponMessageView.setText(buildCouponMessage(cartData.couponRecommend));
            couponMessageView.setFocusable(true);
            couponMessageView.requestFocus();
        } else {
            couponMessageLayout.setVisibility(View.GONE);
        }

        // An empty cart shows the empty state with its button hidden, unlike the logged-out state,
        // which has a login button.
        if (cartData.skuGroupList.size() == 0) {
            showView.setVisibility(View.VISIBLE);
            showView.setTopTiltleText(getString(R.string.text_order_sku_nothing));
            showView.setImageViewImage(R.drawable.ic_carticon_empty_cartage);
            showView.hideButton();
        } else {
            showView.setVisibility(View.GONE);
        }
        List<CartSku> list = getSelectedSkus();
        // getSelectedSkus always returns a list, so the price bar is always rebound here.
        if (list != null) {
            priceView.bindPrice(cartData.totalPrice, list.size());
        }
        cartListView.bindData(cartData);
    }

    @Override
    public void onRefresh() {
        loadCartData();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Both login and logout re-run updateLoginView, which picks the empty state or the list. A
     * WeChat payment success or a finished confirm screen reloads the cart.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.login) {
            updateLoginView();
        } else if (event.getEventType() == BBTEvent.EventType.logout) {
            updateLoginView();
        } else if (event.getEventType() == BBTEvent.EventType.WXPaySucceed || event.getEventType() == BBTEvent.EventType.finishConfirmActivity) {
            loadCartData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK, whatever the request code, re-runs updateLoginView, which refreshes the
        // list when a token exists.
        if (resultCode == RESULT_OK) {
            updateLoginView();
        }
    }

    // highlights the "red" text parts of the coupon recommendation
    private SpannableStringBuilder buildCouponMessage(Recommend recommend){
        // With no recommendation it returns null, though refreshCartUi calls this only when one
        // exists.
        if (recommend == null){
            return null;
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(recommend.content);

        if (recommend.textStruct != null && recommend.textStruct.size() != 0) {
            for (int i = 0; i < recommend.textStruct.size(); i++) {
                // Each struct needs a non-null element. Only those marked "red" get a span; the
                // others leave the text plain.
                if (recommend.textStruct.get(i).element.equals("red")){
                    final TextStruct ts = recommend.textStruct.get(i);
                    int start = 0 + recommend.textStruct.get(i).offset;
                    Log.d("ssb length","="+ssb.length());
                    // BBTUtil.adjustTextRange maps the struct's offset and len onto the built
                    // string and returns the start and count actually used.
                    BBTUtil.TextRange range = BBTUtil.adjustTextRange(ssb.toString(), new BBTUtil.TextRange(start, ts.len));
                    start = range.start;
                    final int end = range.start + range.count;
                    // A span is set only when end does not pass the text length. For 10
                    // characters, start 6 and count 4 give end 10 and are applied, but count 5
                    // gives end 11 and is skipped.
                    if (end - 1 < ssb.length()) {
                        // The click handler is empty, so the span only draws the text in red
                        // without an underline.
                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(getResources().getColor(R.color.bbt_color_red));
                                ds.setUnderlineText(false);
                            }
                        };
                        ssb.setSpan(span, start, end, 0);
                    }
                }
            }
        }
        return ssb;
    }
}
