/*
 * Handles payment of an order through one shared instance. pay with an order id stores the order
 * and activity, then asks the pay-sign API for a signature; a good response stores finishPayUri
 * and, for "wxapppay" with a signature, sends a PayReq to the Weixin app. Server errors go to
 * onPayError, while network errors, other pay types and a failed send go to onPayFailed. The alert
 * overload retries with the stored order and pay type, so the order-id overload must have run
 * first.
 */
package com.baozi.bangbangtang.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.WxAppPaySign;
import com.baozi.bangbangtang.model.basic.OrderPaySign;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：向服务器取订单的支付签名，再用微信（"wxapppay"）或支付宝（"alipay"）支付。
 * 微信的结果由wxapi/WXPayEntryActivity收到；finishPayUri是支付完成后要打开的页面。
 */
public class PayManager {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String PAY_TYPE_WEIXIN = "wxapppay";

    /**
     * Static so the screen that receives the payment result can read it after this call has
     * returned.
     */
    public static String finishPayUri;

    private static PayManager instance = new PayManager();

    /**
     * Kept from the last call so a retry can pay the same order again.
     */
    private String orderId;
    private String payType;
    private Activity activity;

    public interface PayCallback {
        void onPaySuccess(String uri);

        void onPayFailed();

        void onPayError(String alertTitle, String alertMsg);
    }

    public static PayManager getInstance() {
        return instance;
    }

    public void pay(String orderId, String payType, Activity activity, PayCallback callback) {
        this.orderId = orderId;
        this.activity = activity;
        pay(payType, callback);
    }

    /**
     * 用payType重新支付上一个订单
     */
    public void pay(final String payType, final PayCallback callback) {
        this.payType = payType;
        JSONObject params = new JSONObject();
        try {
            params.put("orderId", orderId);
            params.put("payType", payType);
        } catch (JSONException e) {
            // With non-null string keys put does not throw here; a failure would only be printed.
            e.printStackTrace();
        }
        HttpRequestManager.getInstance().postRequest(ApiUrls.getPaySignUrl(), params, new Response.Listener<BBTRespondData>() {
            @Override
            public void onResponse(BBTRespondData respondData) {
                // A non-"0" errno or missing data shows the server's errmsg under the pay dialog
                // title.
                if (!"0".equals(respondData.errno) || respondData.data == null) {
                    callback.onPayError(activity.getString(R.string.text_pay_dialog_title), respondData.errmsg);
                    return;
                }
                OrderPaySign paySign = GsonHelper.fromJson(respondData.data, OrderPaySign.class);
                finishPayUri = paySign.finishPayUri;
                if (PAY_TYPE_WEIXIN.equals(payType) && paySign.wxapppaySign != null) {
                    payWithWeixin(paySign.wxapppaySign, callback);
                } else {
                    // 支付宝客户端和SDK都没有，支付无人应答，订单未支付
                    callback.onPayFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures report a plain failure, not an alert.
                callback.onPayFailed();
            }
        });
    }

    /**
     * 支付出错：提示错误，继续支付时用原来的方式重新支付
     */
    public void pay(Activity activity, String alertTitle, String alertMsg, final PayCallback callback) {
        this.activity = activity;
        new AlertDialog.Builder(activity)
                .setTitle(alertTitle)
                .setMessage(alertMsg)
                .setPositiveButton(activity.getString(R.string.text_pay_dialog_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retries the order stored by the earlier pay call with the same pay type.
                        pay(payType, callback);
                    }
                })
                .setNegativeButton(activity.getString(R.string.text_dialog_cancel), null)
                .show();
    }

    /**
     * 微信未安装时发不出请求，订单未支付
     */
    private void payWithWeixin(WxAppPaySign sign, PayCallback callback) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WX_APP_ID);
        // The app must be registered with the Weixin SDK before sendReq.
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = sign.partnerId;
        req.prepayId = sign.prepayId;
        // The sign's package_ field fills packageValue.
        req.packageValue = sign.package_;
        req.nonceStr = sign.nonceStr;
        req.timeStamp = sign.timeStamp;
        req.sign = sign.sign;
        // A true return only means the request was handed over; success is reported later by the
        // Weixin result screen.
        if (!api.sendReq(req)) {
            callback.onPayFailed();
        }
    }
}
