/*
 * Routes page navigations in the bridge-enabled web view: a URL goes first to the JS bridge, then,
 * unless a tapped anchor produced it, to VcRouter, and the web view loads it itself only when the
 * router returns true. A load error on the page being shown replaces it with a blank page.
 */
package com.baozi.bangbangtang.web;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

public class BBTWebViewClient extends BridgeWebViewClient {
    private Context context;

    private static boolean isLoading = false;

    public static final String ABOUT_BLANK = "about:blank";
    public String currentUrl;

    public BBTWebViewClient(Context context, BBTWebView webView) {
        super(webView);
        this.context = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Set before the bridge check, so currentUrl also holds URLs the bridge consumes.
        currentUrl = url;
        boolean isShouldInterceptUrl = false;
        // A true result means the bridge handled the URL, so the router is not asked.
        if (super.shouldOverrideUrlLoading(view, url)) return true;
        // Stays -1 when there is no view or hit-test result; -1 then takes the routeUrl branch.
        int type = -1;
        if (view != null) {
            WebView.HitTestResult hr = view.getHitTestResult();
            if (hr != null) {
                type = hr.getType();
            }
        }
        // Tapped anchors return false, so the web view loads them itself.
        if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            return isShouldInterceptUrl;
        }
        if (type == WebView.HitTestResult.UNKNOWN_TYPE) {
            isShouldInterceptUrl = !isAllowedInActivity(url);
        } else {
            isShouldInterceptUrl = !isAllowedUrl(url);
        }
        return isShouldInterceptUrl;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        Log.d("onReceivedHttpError", " = " + request.toString());
    }

    // 解决空白页问题
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        String url = webView.getUrl();
        // Errors for other resources of the page leave it as it is.
        if (url != null && url.equals(failingUrl)) {
            webView.loadUrl(ABOUT_BLANK);
        }
    }
    public boolean isAllowedInActivity(String url) {
        if (context instanceof Activity)
            return VcRouter.routeOpenVc(url, (Activity)context);
        else
            return VcRouter.routeOpenVc(url, null);
    }

    public boolean isAllowedUrl(String url){
        return VcRouter.routeUrl(url, null);
    }
}
