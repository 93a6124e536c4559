/*
 * Shows the goods-finding web page in a tab fragment under an action bar with a cart button and a
 * search bar. onCreateView builds the action bar, then initWebView finds the BBTWebViewLayout and
 * makes this fragment its listener. The layout calls back into onRefreshStart to load the page,
 * and links or page URIs it reports go to VcRouter with the host activity. onPause and onResume
 * pause and resume the web view, and refresh either ends the refresh state or scrolls back to the
 * top.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.mall.search.BBTSearchSugActivity;
import com.baozi.bangbangtang.mall.search.SearchBarView;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.BBTWebViewLayout;
import com.baozi.bangbangtang.web.VcRouter;

public class AssortmentFragment extends BaseFragment implements BBTWebViewLayout.WebViewLayoutListener {

    /**
     * Null until initWebView runs from onCreateView, which is why onPause, onResume and refresh
     * check it before use.
     */
    public BBTWebViewLayout webViewLayout;
    private BBTActionBar actionBar;
    /**
     * Set when the fragment is constructed and fetched again from ApiUrls on every onRefreshStart,
     * so it holds the URL most recently asked for.
     */
    public String assortmentUrl = ApiUrls.getMobileFindGoodsUrl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //init view
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_bbt_assortment, container, false);

        actionBar = (BBTActionBar) rootView.findViewById(R.id.bbt_actionbar_assortment);
        //ActionBar 右边按钮为购物车
        actionBar.setRightButtonImage(R.drawable.ic_actionbar_cart_black);
        //隐藏返回按钮
        actionBar.setBackbuttonVisible(View.GONE);
        // The cart button is made visible here, while the back button and the second right button
        // are hidden.
        actionBar.setRightButtonVisible(View.VISIBLE);
        //隐藏右边外拓按钮
        actionBar.setRightButton2Visible(View.GONE);
        //设置右边按钮跳转
        actionBar.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so a tap then does
                // nothing instead of starting the cart screen.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, BBTCartActivity.class));
                    activity.overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
                }
            }
        });

        // The search bar only fills the top area; taps there are caught by the top layout listener
        // below, which opens the suggestion screen.
        SearchBarView searchBarView = new SearchBarView(getActivity());
        searchBarView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        actionBar.setTopCustomView(searchBarView);
        actionBar.setTopLayoutListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sugIntent = new Intent(getActivity(), BBTSearchSugActivity.class);
                startActivity(sugIntent);
                // Passing 0 for both animations makes the switch to the suggestion screen happen
                // with no transition.
                getActivity().overridePendingTransition(0, 0);
            }
        });

        initWebView(rootView);
        return rootView;
    }

    /**
     * 初始化WebView
     *
     * @param rootView
     */
    public void initWebView(ViewGroup rootView) {
        webViewLayout = (BBTWebViewLayout) rootView.findViewById(R.id.bbt_assortment_webview);
        webViewLayout.setOnWebViewLayoutListener(this);

        // The Handler is bound to the thread calling initWebView, so refreshComplete runs 100 ms
        // later on that thread, after onCreateView has returned the root view.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                webViewLayout.refreshComplete();
            }
        }, 100);

    }

    @Override
    public void onPause() {
        // The web view is paused first, then the page's closesearchpanel handler is called over
        // the JS bridge; the reply string is only logged.
        if (webViewLayout != null) {
            webViewLayout.pauseWebView();
            webViewLayout.callJavascript("closesearchpanel", null, new com.github.lzyzsd.jsbridge.CallBackFunction() {
                @Override
                public void onCallBack(String s) {
                    Log.d("onCallBack", s);
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (webViewLayout != null) {
            webViewLayout.resumeWebView();
        }
        super.onResume();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void openBbtPage(String bbtPageUri, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {
        // jsCallback is never invoked, so the page gets no answer; the URI is only passed to
        // VcRouter.routeQuery.
        VcRouter.routeQuery(bbtPageUri, getActivity());
    }

    @Override
    public void onCustomViewHidden() {

    }

    @Override
    public void openKeyboard() {

    }

    @Override
    public void onUrlIntercepted(String url) {

    }

    @Override
    public void shareToWxTimeline(String shareData, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void shareToWxFriend(String shareData, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void addFlag(String data, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

    }

    @Override
    public void showShareButton(String type, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {
        // This only shows the action bar's right button, which onCreateView set to the cart icon;
        // the type argument is ignored.
        actionBar.setRightButtonVisible(View.VISIBLE);
    }

    @Override
    public void openChatPage(String orderId, String orderType) {
        BaseActivity activity = null;
        FragmentActivity fragmentActivity = getActivity();
        // The chat starts only when the host is a BaseActivity; any other host, or a null
        // activity, leaves the call doing nothing.
        if (fragmentActivity instanceof BaseActivity) {
            activity = (BaseActivity) fragmentActivity;
            CustomerServiceChat.startChatWithOrder(activity, orderId, orderType);
        }
    }

    @Override
    public void onPageTitleChanged(String title) {
    }

    @Override
    public void updateUserInfo(String data) {

    }

    @Override
    public void onCustomViewShown(View view, WebChromeClient.CustomViewCallback customViewCallback) {

    }

    @Override
    public void onRefreshStart() {
        // The URL is fetched again from ApiUrls on each refresh instead of reusing the field, then
        // loaded into the layout.
        assortmentUrl = ApiUrls.getMobileFindGoodsUrl();
        webViewLayout.loadUrl(assortmentUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // The boolean from VcRouter.routeUrl goes straight back to the layout as this method's
        // result.
        return VcRouter.routeUrl(url, getActivity());
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void refresh() {

        if (webViewLayout != null) {
            // An offset of 0 means the page is already at the top, so only the refresh state is
            // ended; otherwise the page is scrolled up and the refresh state is left untouched.
            int offset = webViewLayout.getScrollOffset();
            if (offset == 0) {
                webViewLayout.refreshComplete();
            } else {
                webViewLayout.scrollToTop();
            }
        }

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void popPage() {

    }

    @Override
    public void recommendItem(String data) {

    }

    @Override
    public void addToItemBox(String data) {

    }

    @Override
    public void createItemBox() {

    }

    @Override
    public void postLook() {

    }

    @Override
    public void setUserCenterTitle(String title) {

    }

    @Override
    public void setNavigationButtons(String data) {

    }

    @Override
    public void shareQRCard(String data) {

    }

    @Override
    public void shareItemBoxQRCard(String data) {

    }

    @Override
    public void forbidAutoRefresh(String data) {

    }

    @Override
    public void onLoadFinished(String url) {

    }

    @Override
    public void onFeedbackEvent(String action) {

    }

    @Override
    public void showInputBar(String action) {

    }

    @Override
    public void updateFeedItem(String data) {

    }

    @Override
    public void onNetworkRetry() {

    }

    @Override
    public void showPicBrowser(String data) {

    }

    @Override
    public void showMediaBrowser(String data) {

    }
}
