// Stand-in for a WebView JS bridge's WebViewClient
// (com.github.lzyzsd.jsbridge.BridgeWebViewClient), which can't be had: no registry serves it. It
// puts the bridge script in each loaded page and hands the page's jsbridge:// messages to the
// bridge WebView (BridgeWebView).
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(BridgeWebView.SCHEME)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(BridgeWebView.PAGE_SCRIPT, null);
    }
}
