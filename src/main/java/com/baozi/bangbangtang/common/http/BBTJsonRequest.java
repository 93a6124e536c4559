/*
 * A Volley JSON request that adds the app's client headers each time it is sent. getHeaders copies
 * the WebView cookies for the request URL into a Cookie header. It then adds a client-info string,
 * a request id and the PageRouter stack path. The header builders are public static methods and
 * need no request instance. The header map belongs to the request and is refilled each time Volley
 * asks for headers.
 */
package com.baozi.bangbangtang.common.http;

import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.common.PageRouter;
import com.baozi.bangbangtang.util.BBTEncodeUtil;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BBTJsonRequest extends JsonObjectRequest {
    private Map<String, String> headers;
    public static String trHeader = "X-BBT-TR";
    public static String clientHeader = "X-BBT-CLIENT";
    public static String ridHeader = "X-BBT-RID";

    public BBTJsonRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = new HashMap<String, String>(5);
        // Sets a 20-second timeout with no retries and a backoff multiplier of 1, so a timed-out
        // request goes straight to the error listener.
        this.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1));
    }

    public void setCookie(String _cookie) {
        // Overwrites any earlier Cookie header. loadCookies calls this only when the store has
        // cookies for the URL, so a cookie set by hand stays when the store has none.
        headers.put("Cookie", _cookie);
    }

    @SuppressWarnings("deprecation")
    private void loadCookies(String _url) {
        if (_url == null || _url.length() <= 0)
            return;
        // CookieSyncManager is created before CookieManager is read, which older Android releases
        // require.
        CookieSyncManager.createInstance(AppContext.getInstance()
                .getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // 通过url将该url下的cookie返回；
        String str = cookieManager.getCookie(_url);
        if (str != null && str.length() > 0) {
            this.setCookie(str);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Volley calls getHeaders at send time, so cookies and the time-based values are taken
        // then, not when the request was built.
        loadCookies(getUrl());
        headers.put(BBTJsonRequest.clientHeader,
                BBTJsonRequest.buildSystemInfo());
        headers.put(BBTJsonRequest.ridHeader, BBTJsonRequest.buildRequestId());
        headers.put(BBTJsonRequest.trHeader, BBTJsonRequest.buildSessionToken());
        return headers;
    }

    public static String buildSystemInfo() {
        // One timestamp in seconds is reused for ts, timeMachine and the encoded bbtid, so all
        // three agree.
        int timestamp = BBTUtil.getCurrentTimeSeconds();
        String strDeviceId = DeviceInfo.getDeviceId();
        String encodeString = strDeviceId
                + String.format("%d", timestamp);
        String strEncStr = BBTEncodeUtil.getInstance().getURLEncodeString(
                encodeString);
        Log.i("encodestr", strEncStr);
        // Example: release 9, model X1, version name 2.0, device id abc and ts 100 give
        // sysv=android9&hw=X1&version=android2.0&openudid=abc&ts=100&bbtid=(encoded
        // abc100)&timeMachine=100. The word android is joined straight onto the release and
        // version values, with no separator.
        return "sysv=android"
                + BBTUtil.urlEncode(android.os.Build.VERSION.RELEASE) + "&hw="
                + BBTUtil.urlEncode(android.os.Build.MODEL) + "&version="
                + "android"
                + BBTUtil.urlEncode(DeviceInfo.getVersionName())
                + "&openudid=" + DeviceInfo.getDeviceId() + "&ts=" + timestamp
                + "&bbtid=" + strEncStr + "&timeMachine=" + timestamp;
    }

    public static String buildRequestId() {
        // The id is the MD5 of the device id followed by the current seconds, e.g. the MD5 of
        // "abc100". Two requests from one device within the same second therefore get the same id.
        return BBTUtil.md5(DeviceInfo.getDeviceId()
                + BBTUtil.getCurrentTimeSeconds());
    }

    public static String buildSessionToken() {
        return PageRouter.getInstance().getStackPath();
    }
}
