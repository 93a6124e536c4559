// Stand-in for a WebView JS bridge's WebView (com.github.lzyzsd.jsbridge.BridgeWebView), which
// can't be had: no registry serves it. Page and app call each other's handlers by name with JSON
// messages: the page sends through jsbridge:// URLs caught by the client (BridgeWebViewClient), the
// app sends through the script BridgeWebViewClient puts in each loaded page.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    static final String SCHEME = "jsbridge://";

    /** The page's side: WebViewJavascriptBridge.registerHandler(name, fn) and callHandler(name, data, fn). */
    static final String PAGE_SCRIPT = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var h={},cb={},n=0;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + SCHEME + "message/'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f)},0)}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(a,f){h[a]=f},"
            + "callHandler:function(a,d,f){var m={handlerName:a,data:d};"
            + "if(f){var id='cb_'+(++n);cb[id]=f;m.callbackId=id}send(m)},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var f=cb[m.responseId];"
            + "delete cb[m.responseId];if(f)f(m.responseData);return}"
            + "var r=function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d})};"
            + "var f=h[m.handlerName];if(f)f(m.data,r)}};"
            + "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'))})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private long lastCallbackId = 0;

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    /** Calls the page's handler; its answer reaches callback. */
    public void callHandler(String handlerName, String data, CallBackFunction callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callback != null) {
                String callbackId = "java_cb_" + (++lastCallbackId);
                callbacks.put(callbackId, callback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException ex) {
            return;
        }
        dispatch(message);
    }

    /** A message from the page: an answer to one of our calls, or a call of one of our handlers. */
    void handleMessage(String url) {
        JSONObject message;
        try {
            message = new JSONObject(Uri.decode(url.substring(url.indexOf('/', SCHEME.length()) + 1)));
        } catch (JSONException ex) {
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callback = callbacks.remove(responseId);
            if (callback != null) {
                callback.onCallBack(message.optString("responseData", null));
            }
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler != null) {
            handler.handler(message.optString("data", null), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    if (callbackId == null) {
                        return;
                    }
                    JSONObject response = new JSONObject();
                    try {
                        response.put("responseId", callbackId);
                        response.put("responseData", data);
                    } catch (JSONException ex) {
                        return;
                    }
                    dispatch(response);
                }
            });
        }
    }

    private void dispatch(JSONObject message) {
        // Sent at once. The library queues messages sent before the page finishes loading and
        // delivers them later, while here such a message meets a page without the bridge object
        // and the && guard makes it do nothing.
        evaluateJavascript("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._handleMessageFromNative("
                + message.toString() + ");", null);
    }
}
