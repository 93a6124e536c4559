// Stand-in for a WebView JS bridge's WebViewClient (BridgeWebViewClient, called by its obfuscated
// name com.github.a.a.d), which can't be had: no registry serves it. It puts the bridge script in
// each loaded page and hands the page's jsbridge:// messages to the bridge WebView (c).
package com.github.a.a;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class d extends WebViewClient {

    private final c webView;

    public d(c webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith(c.SCHEME)) {
            webView.handleMessage(url);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.evaluateJavascript(c.PAGE_SCRIPT, null);
    }
}
