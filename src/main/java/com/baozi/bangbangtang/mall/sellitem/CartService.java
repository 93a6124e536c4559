/*
 * Sends cart requests to the server: adding a SKU to the cart, buying at once, and checking stock.
 * Each request wraps a list of CartSku under the key "skuList" and serialises it with Gson. The
 * text is turned into a JSONObject and posted through the shared HttpRequestManager. Responses are
 * cast to BBTRespondData, where errno "0" means success. buyNow chains two calls: checkStock
 * first, then the confirm-order request, which runs only if the stock answer says available. Local
 * validation failures and network errors both reach callers as the code "-1".
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.CartCheckStock;
import com.baozi.bangbangtang.model.ConfirmOrder;
import com.baozi.bangbangtang.model.basic.CartSku;
import com.baozi.bangbangtang.util.ApiUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartService {

    /**
     * Created eagerly. The class keeps no fields besides this one, so each call carries its state
     * in parameters and closures.
     */
    private static CartService sharedInstance = new CartService();

    /**
     * addToCart reports through onSuccess. buyNow reports through onOrderReady and may call
     * onNotice before onError when stock is short. onError gets the server errno or "-1".
     */
    public interface CartActionCallback {

        public void onSuccess();

        public void onError(String errno);

        public void onNotice(String error);

        public void onOrderReady(ConfirmOrder order, List<CartSku> skus);

    }

    /**
     * Used by checkStock. onStockChecked gets the parsed stock result, and onStockError gets the
     * server errno or "-1".
     */
    public interface StockCheckCallback {

        public void onStockChecked(CartCheckStock cartCheckStock);

        public void onStockError(String errno);

    }

    public static CartService getInstance() {
        return sharedInstance;
    }

    public void addToCart(String skuId, int amount, final CartActionCallback callback) {
        // A non-positive amount or an empty SKU id fails at once with "-1" and sends no request.
        // For example, amount 0 gives onError("-1").
        if (amount <= 0 || skuId == null || skuId.length() == 0) {
            callback.onError("-1");
            return;
        }

        List<CartSku> skus = new ArrayList<CartSku>();
        CartSku sku = new CartSku();
        sku.skuId = skuId;
        sku.amount = amount;
        skus.add(sku);
        Map<String, Object> postParams = new HashMap<String, Object>();
        postParams.put("skuList", skus);
        // The map becomes a JSON object with one skuList array holding the single serialised
        // CartSku.
        String json = GsonHelper.toJson(postParams);
        JSONObject requestJsonObject = null;
        try {
            // The Gson text is parsed again into an org.json JSONObject because postRequest takes
            // that type.
            requestJsonObject = new JSONObject(json);
        } catch (Exception e) {

        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getAddCartUrl(), requestJsonObject, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRespond((BBTRespondData) response);
            }

            public void handleRespond(BBTRespondData pdata) {
                // Only errno "0" counts as success. Any other errno is passed on to onError
                // unchanged.
                if (pdata.errno.equals("0")) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else if (callback != null) {
                    callback.onError(pdata.errno);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures carry no server code, so they are reported as "-1".
                if (callback != null) {
                    callback.onError("-1");
                }
            }
        });
    }

    // 立即购买
    public void buyNow(String skuId, int amount, final CartActionCallback callback) {
        // Same input check as addToCart. A bad amount or SKU id fails with "-1" before any stock
        // check.
        if (amount <= 0 || skuId == null || skuId.length() == 0) {
            callback.onError("-1");
            return;
        }

        // Final, so the same one-item list serves as the stock-check body, the confirm-order body,
        // and the list returned in onOrderReady.
        final List<CartSku> skus = new ArrayList<CartSku>();
        CartSku item = new CartSku();
        item.skuId = skuId;
        item.amount = amount;
        skus.add(item);

        checkStock(skus, new StockCheckCallback() {
            @Override
            public void onStockChecked(CartCheckStock cartCheckStock) {
                // Only an available result goes on to the confirm-order request. Anything else
                // ends the flow without a second request.
                if (cartCheckStock.available) {
                    Map<String, Object> postParams = new HashMap<String, Object>();
                    postParams.put("skuList", skus);
                    String json = GsonHelper.toJson(postParams);
                    JSONObject requestJsonObject = null;
                    try {
                        requestJsonObject = new JSONObject(json);
                    } catch (Exception e) {

                    }
                    HttpRequestManager.getInstance().postRequest(ApiUrls.getConfirmOrderUrl(), requestJsonObject, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            handleRespond((BBTRespondData) response);
                        }

                        public void handleRespond(BBTRespondData pdata) {
                            if (pdata.errno.equals("0")) {
                                // The response data is parsed into a ConfirmOrder, which is handed
                                // to the caller together with the SKU list that was ordered.
                                ConfirmOrder confirmOrder = GsonHelper.fromJson(pdata.data, ConfirmOrder.class);
                                if (callback != null && confirmOrder != null) {
                                    callback.onOrderReady(confirmOrder, skus);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(pdata.errno);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                callback.onError("-1");
                            }
                        }
                    });
                } else {
                    // When stock is short, a non-empty notice goes to onNotice first.
                    // onError("-1") then always follows, so the caller sees both calls, in that
                    // order.
                    if (!TextUtils.isEmpty(cartCheckStock.notice) && callback != null) {
                        callback.onNotice(cartCheckStock.notice);
                    }
                    if (callback != null) {
                        callback.onError("-1");
                    }
                }
            }

            @Override
            public void onStockError(String errno) {
                // Stock-check failures end buyNow with the same code checkStock reported.
                if (callback != null) {
                    callback.onError(errno);
                }
            }
        });
    }

    public void checkStock(List<CartSku> skus, final StockCheckCallback callback) {
        // An empty list shows a toast asking the user to pick an item, then reports "-1" without a
        // request. The list itself must not be null.
        if (skus.size() <= 0) {
            // 没有选择
            Toast.makeText(AppContext.getInstance(),
                    AppContext.getInstance().getString(R.string.text_cart_select_sku),
                    Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onStockError("-1");
            }
        } else {
            JSONObject requestJsonObject = null;
            Map<String, Object> postParams = new HashMap<String, Object>();
            postParams.put("skuList", skus);
            String json = GsonHelper.toJson(postParams);
            try {
                requestJsonObject = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpRequestManager.getInstance().postRequest(ApiUrls.getCartCheckStockUrl(), requestJsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleRespond((BBTRespondData) response);
                }

                public void handleRespond(BBTRespondData pdata) {
                    // Success needs both errno "0" and non-null data. If parsing the data still
                    // yields null, the code passed to onStockError is that same "0".
                    if (pdata.errno.equals("0") && pdata.data != null) {
                        CartCheckStock cartCheckStock = GsonHelper.fromJson(pdata.data, CartCheckStock.class);
                        if (cartCheckStock != null) {
                            if (callback != null) {
                                callback.onStockChecked(cartCheckStock);
                            }
                        } else if (callback != null) {
                            callback.onStockError(pdata.errno);
                        }
                    } else {
                        if (callback != null) {
                            callback.onStockError(pdata.errno);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures are reported as "-1", the same code used for an empty
                    // selection.
                    if (callback != null) {
                        callback.onStockError("-1");
                    }
                }
            });
        }
    }
}
