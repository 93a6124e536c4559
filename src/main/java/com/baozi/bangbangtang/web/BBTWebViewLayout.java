/*
 * Wraps a bridge-enabled BBTWebView in a pull-to-refresh frame with an error view, and hands page
 * events and JavaScript bridge calls to one WebViewLayoutListener set by the host. loadUrl tags
 * http(s) URLs with an app marker and request headers before loading. The web client toggles the
 * error view, ends the refresh when a page finishes and routes tapped links through the listener
 * or VcRouter. A click timestamp is shared by link taps and the bbtopen handler, and login or
 * logout events restart the refresh only while the view is attached.
 */
package com.baozi.bangbangtang.web;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTEvent;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.PageRouter;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.http.BBTJsonRequest;
import com.baozi.bangbangtang.model.OpenChatVcData;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.DeviceInfo;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.JsonArray;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own error-view retry listener and as the BBTWebView listener, so retry, title, URL
 * and reload signals all reach the host through the single listener field.
 */
public class BBTWebViewLayout extends LinearLayout implements BBTWebErrorView.OnRetryClickListener, BBTWebView.WebViewListener {

    private Context mContext;

    private BBTWebView webView;
    private BBTWebErrorView errorView;
    private PtrClassicFrameLayout ptrLayout;

    private boolean refreshEnabled = true;

    /**
     * Host callback target; every handler and callback that forwards to it does nothing while it
     * is null, so bridge calls made before setOnWebViewLayoutListener are dropped.
     */
    private WebViewLayoutListener listener;

    /**
     * Last http or https URL passed to loadUrl, kept without the isapp suffix; onRetryClick
     * reloads this value.
     */
    private String url;

    public BBTWebViewLayout(Context context) {
        super(context);
        init(context);
    }

    public BBTWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Inflates the layout and wires the views in order: the error view and web view must be found
     * before the web client refers to them, and the bridge handlers are registered once the web
     * view exists.
     */
    public void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_webview_layout, this);
        errorView = (BBTWebErrorView) findViewById(R.id.bbt_webview_errorview);
        errorView.setOnClickWebErrorViewListener(this);
        webView = (BBTWebView) findViewById(R.id.bbt_webview_mainweb);
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webView.setWebViewListener(this);
        webView.setCustomViewListener(new BBTWebView.CustomViewListener() {

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (listener != null) {
                    listener.onCustomViewShown(view, callback);
                }
            }

            @Override
            public void onHideCustomView() {
                if (listener != null) {
                    listener.onCustomViewHidden();
                }
            }
        });
        // The anonymous client reads errorView, ptrLayout, listener and lastClickTime from the
        // enclosing layout, so these callbacks act on the layout's current state each time they
        // run.
        webView.setWebViewClient(new BBTWebViewClient(context, webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A load of about:blank shows the error view over the page; any other URL,
                // including null, hides it again.
                if (url != null && url.equals("about:blank")) {
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    errorView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the refresh header whether the load came from a pull, from autoRefresh or
                // from a plain link.
                BBTWebViewLayout.this.ptrLayout.refreshComplete();

                // Sends the PageRouter stack path to the page's setrefer handler after every
                // finished load; the page's reply is not read.
                webView.callHandler("setrefer", PageRouter.getInstance().getStackPath(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }

            @Override
            public boolean isAllowedUrl(String url) {
                // taps closer than MIN_CLICK_INTERVAL ms to the previous one are swallowed
                long currentClickTime = Calendar.getInstance().getTimeInMillis();
                // Uses strict greater-than: with MIN_CLICK_INTERVAL 1300, a tap at 1000 ms then
                // one at 2300 ms gives 1300, not more, so it is held back; one at 2301 ms passes.
                // lastClickTime starts at 0, so the first tap always passes.
                boolean isLastTime = currentClickTime - lastClickTime > MIN_CLICK_INTERVAL;
                if (isLastTime) {
                    lastClickTime = currentClickTime;
                    // A passing tap is decided by the listener when one is set, otherwise by
                    // VcRouter.routeUrl with no extra argument.
                    return listener != null ? listener.shouldOverrideUrlLoading(url) : VcRouter.routeUrl(url, null);
                }
                // A tap inside the interval returns true without consulting the listener or router
                // and without moving lastClickTime.
                return true;
            }
        });

        registerJsHandlers();

        ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.bbt_webview_layout_ptr);
        // The handler lets a pull start only when pull-to-refresh is on and the web view is
        // scrolled to its top, so pulling down mid-page scrolls the content instead.
        ptrLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return BBTWebViewLayout.this.ptrLayout.isPullToRefresh() && PtrDefaultHandler.checkContentCanBePulledDown(frame, webView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (listener != null) {
                    listener.onRefreshStart();
                }
            }
        });

        // Finger travel is damped by 1.7, a release refreshes only past 1.2 times the header
        // height, and the header stays visible while refreshing until onPageFinished closes it.
        ptrLayout.setResistance(1.7f);
        ptrLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrLayout.setDurationToClose(200);
        ptrLayout.setDurationToCloseHeader(1000);
        // Applies the field's default of true; setIsRefresh changes it later.
        ptrLayout.setPullToRefresh(refreshEnabled);
        ptrLayout.setKeepHeaderWhenRefresh(true);
    }

    /**
     * Only http and https URLs get the app marker and headers; anything else, null included, goes
     * to the web view unchanged and leaves the url field as it was.
     */
    public void loadUrl(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            this.url = url;

            int index = url.lastIndexOf("?");
            String fullUrl;
            if (index == -1) {
                fullUrl = url + "?isapp=android" + BBTUtil.urlEncode(DeviceInfo.getVersionName());
            } else {
                fullUrl = url + "&isapp=android" + BBTUtil.urlEncode(DeviceInfo.getVersionName());
            }

            webView.loadUrl(fullUrl, getHeader());
        } else {
            webView.loadUrl(url);
        }

        if (listener != null) {
            // Reports the requested URL, not the suffixed one, and does so for non-http URLs too.
            listener.onUrlIntercepted(url);
        }
    }

    /**
     * Most handlers pass the raw data string straight to the listener; the ones given a callback
     * leave answering the page to the listener, and the rest never call it back.
     */
    private void registerJsHandlers() {
        webView.registerHandler("showsharebtn", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.showShareButton(data, callback);
                }
            }
        });

        webView.registerHandler("bbtopen", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                // Shares lastClickTime and the 1300 ms window with isAllowedUrl, so a link tap
                // also holds back a bbtopen call made within that time, and the reverse.
                long currentClickTime = Calendar.getInstance().getTimeInMillis();
                boolean isLastTime = currentClickTime - lastClickTime > MIN_CLICK_INTERVAL;
                if (isLastTime) {
                    lastClickTime = currentClickTime;
                    if (listener != null) {
                        listener.openBbtPage(data, callback);
                    }
                }
            }
        });

        // Answers the page with a JSON array of handler names it may call; setusercentertitle and
        // popWebView are registered below but not named here.
        webView.registerHandler("currentVersionHandler", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                JsonArray result = new JsonArray();
                result.add("bbtopen");
                result.add("showsharebtn");
                result.add("getuserid");
                result.add("finishWebView");
                result.add("recommenditem");
                result.add("addtoitembox");
                result.add("createitembox");
                result.add("openfollowlist");
                result.add("postlook");
                result.add("setnavigationbuttons");
                result.add("shareRecommendQRCard");
                result.add("shareItemBoxQRCard");
                result.add("forbidAutoRefresh");
                result.add("sharetowxtimeline");
                result.add("sharetowxfriend");
                result.add("openkeyboard");
                result.add("openchatvc");
                result.add("showinputbar");
                result.add("updatefeeditem");
                result.add("updateuserinfo");
                result.add("loadFinished");
                result.add("addFlag");
                result.add("showpicbrowser");
                result.add("showmediabrowser");
                callback.onCallBack(GsonHelper.toJson(result));
            }
        });

        webView.registerHandler("getuserid", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                // Answers synchronously with the stored user id as a plain string, not JSON.
                String userId = SettingsStore.getInstance().getUserId();
                callback.onCallBack(userId);
            }
        });

        // The page closes itself through the advertised finishWebView; popWebView stays for pages
        // that call the older name.
        BridgeHandler finishHandler = new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.popPage();
                }
            }
        };
        webView.registerHandler("popWebView", finishHandler);
        webView.registerHandler("finishWebView", finishHandler);

        webView.registerHandler("recommenditem", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    // The JSON is expected to carry an itemId field, and only that value reaches
                    // the listener.
                    BBTRecommendItemData _data = GsonHelper.fromJson(data, BBTRecommendItemData.class);
                    listener.recommendItem(_data.itemId);
                }
            }
        });

        webView.registerHandler("addtoitembox", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    BBTAddToItemBoxData _data = GsonHelper.fromJson(data, BBTAddToItemBoxData.class);
                    listener.addToItemBox(_data.itemId);
                }
            }
        });

        webView.registerHandler("createitembox", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.createItemBox();
                }
            }
        });

        webView.registerHandler("postlook", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.postLook();
                }
            }
        });

        webView.registerHandler("setusercentertitle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.setUserCenterTitle(data);
                }
            }
        });

        webView.registerHandler("setnavigationbuttons", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.setNavigationButtons(data);
                }
            }
        });

        webView.registerHandler("shareRecommendQRCard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.shareQRCard(data);
                }
            }
        });

        webView.registerHandler("shareItemBoxQRCard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.shareItemBoxQRCard(data);
                }
            }
        });

        webView.registerHandler("forbidAutoRefresh", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.forbidAutoRefresh(data);
                }
            }
        });

        webView.registerHandler("sharetowxtimeline", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.shareToWxTimeline(data, callback);
                }
            }
        });

        webView.registerHandler("sharetowxfriend", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.shareToWxFriend(data, callback);
                }
            }
        });

        webView.registerHandler("addFlag", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.addFlag(data, callback);
                }
            }
        });

        webView.registerHandler("openkeyboard", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.openKeyboard();
                }
            }
        });

        webView.registerHandler("showinputbar", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.showInputBar(data);
                }
            }
        });

        webView.registerHandler("updatefeeditem", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.updateFeedItem(data);
                }
            }
        });

        webView.registerHandler("updateuserinfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.updateUserInfo(data);
                }
            }
        });

        // Opens a chat for an order or an item depending on trackType: orderTrack passes only
        // orderId, itemTrack passes only itemId, and empty data, an empty trackType or any other
        // value does nothing.
        webView.registerHandler("openchatvc", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                try {
                    if (!TextUtils.isEmpty(data)) {
                        OpenChatVcData openChatVcData = GsonHelper.fromJson(data, OpenChatVcData.class);
                        if (openChatVcData != null) {
                            if (!TextUtils.isEmpty(openChatVcData.trackType)) {
                                if (openChatVcData.trackType.equals("orderTrack")) {
                                    String orderId = openChatVcData.orderId;
                                    if (listener != null) {
                                        listener.openChatPage(orderId, null);
                                    }
                                } else if (openChatVcData.trackType.equals("itemTrack")) {
                                    String itemId = openChatVcData.itemId;
                                    if (listener != null) {
                                        listener.openChatPage(null, itemId);
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse or listener failures are printed and swallowed, so the page gets no
                    // reply either way.
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("loadFinished", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.onLoadFinished(data);
                }
            }
        });

        webView.registerHandler("showpicbrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.showPicBrowser(data);
                }
            }
        });

        webView.registerHandler("showmediabrowser", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction callback) {
                if (listener != null) {
                    listener.showMediaBrowser(data);
                }
            }
        });
    }

    /**
     * Stores the flag and applies it to the pull frame at once; checkCanDoRefresh reads the
     * frame's setting on every pull.
     */
    public void setIsRefresh(boolean refreshEnabled) {
        this.refreshEnabled = refreshEnabled;
        ptrLayout.setPullToRefresh(this.refreshEnabled);
    }

    /**
     * Forwards the host's lifecycle to the web view; the host is expected to call this and
     * resumeWebView from its own pause and resume.
     */
    public void pauseWebView() {
        webView.onPause();
    }

    public void resumeWebView() {
        webView.onResume();
    }

    /**
     * Builds a fresh map on each load, so every http(s) load carries a new request id along with
     * the client system info.
     */
    private Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<String, String>();
        header.put(BBTJsonRequest.clientHeader, BBTJsonRequest.buildSystemInfo());
        header.put(BBTJsonRequest.ridHeader, BBTJsonRequest.buildRequestId());
        return header;
    }

    /**
     * Calls autoRefresh, which drops the header and runs onRefreshBegin and therefore
     * listener.onRefreshStart; the header closes when the next page load finishes.
     */
    public void refreshComplete() {
        ptrLayout.autoRefresh();
    }

    public int getScrollOffset() {
        return webView.getScrollY();
    }

    public void scrollToTop() {
        webView.scrollTo(0, 0);
    }

    /**
     * Calls a handler on the page through the bridge; callback receives the page's reply.
     */
    public void callJavascript(String functionName, String params, CallBackFunction callback) {
        webView.callHandler(functionName, params, callback);
    }

    public void setOnWebViewLayoutListener(WebViewLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Host side of the layout: bridge calls, page events and pull-to-refresh start are delivered
     * here, and getHostActivity supplies the Activity the web view asks for.
     */
    public interface WebViewLayoutListener {
        boolean shouldOverrideUrlLoading(String url);

        void popPage();

        void onUrlIntercepted(String url);

        void onPageTitleChanged(String title);

        void showShareButton(String data, CallBackFunction callback);

        void openBbtPage(String data, CallBackFunction callback);

        void recommendItem(String data);

        void createItemBox();

        void addToItemBox(String data);

        void postLook();

        void setUserCenterTitle(String data);

        void onRefreshStart();

        void onNetworkRetry();

        void forbidAutoRefresh(String data);

        void onCustomViewShown(View view, WebChromeClient.CustomViewCallback callback);

        void onCustomViewHidden();

        void setNavigationButtons(String data);

        void shareQRCard(String data);

        void shareItemBoxQRCard(String data);

        void shareToWxTimeline(String data, CallBackFunction callback);

        void shareToWxFriend(String data, CallBackFunction callback);

        void addFlag(String data, CallBackFunction callback);

        void openKeyboard();

        void showInputBar(String data);

        void updateFeedItem(String data);

        void updateUserInfo(String data);

        void openChatPage(String orderId, String itemId);

        void onLoadFinished(String data);

        void showPicBrowser(String data);

        void showMediaBrowser(String data);

        void onFeedbackEvent(String data);

        Activity getHostActivity();
    }

    /**
     * Runs only between attach and detach, while registered with EventBus; login and logout both
     * restart the refresh so the page reloads for the new user state, and other event types are
     * ignored.
     */
    @Subscribe
    public void onEvent(BBTEvent event) {
        if (event.getEventType() == BBTEvent.EventType.login) {
            refreshComplete();
        } else if (event.getEventType() == BBTEvent.EventType.logout) {
            refreshComplete();
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    @Override
    public boolean onTouchEventIntercept(MotionEvent ev) {
        return true;
    }

    @Override
    public void onTitleChanged(String title) {
        if (listener != null) {
            listener.onPageTitleChanged(title);
        }
    }

    @Override
    public void onUrlLoaded(String url) {
        if (listener != null) {
            listener.onUrlIntercepted(url);
        }
    }

    /**
     * A reload request from the web view becomes onNetworkRetry on the host, not a direct reload
     * here.
     */
    @Override
    public void onReload() {
        if (listener != null) {
            listener.onNetworkRetry();
        }
    }

    /**
     * Returns null when no listener is set.
     */
    @Override
    public Activity getActivity() {
        if (listener != null) {
            return listener.getHostActivity();
        }
        return null;
    }

    /**
     * Calls the page's JS handler with data; callback gets the handler's answer.
     */
    public void callJsHandler(String handlerName, String data, CallBackFunction callback) {
        webView.callHandler(handlerName, data, callback);
    }

    /**
     * Reloads the stored bare URL with a plain loadUrl, without the isapp suffix or the extra
     * headers; if no http(s) URL was loaded yet, url is still null.
     */
    @Override
    public void onRetryClick() {
        // reload page
        webView.loadUrl(url);
    }

    /**
     * Time of the last accepted tap, written by isAllowedUrl and the bbtopen handler.
     */
    private long lastClickTime = 0l;

    /**
     * Minimum gap in milliseconds; a tap must come more than this long after the last accepted
     * one.
     */
    public static final int MIN_CLICK_INTERVAL = 1300;

    /**
     * Gson target for the recommenditem payload; only itemId is read.
     */
    static class BBTRecommendItemData implements Serializable {
        public String itemId;
    }

    /**
     * Gson target for the addtoitembox payload; only itemId is read.
     */
    static class BBTAddToItemBoxData implements Serializable {
        public String itemId;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration must be paired with the unregister in onDetachedFromWindow; otherwise
        // EventBus would still hold this view and deliver events to it after removal.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
}
