/*
 * Hosts the mall home page as a web view inside a fragment, under an action bar whose right button
 * opens the cart. The fragment registers itself as the web view's listener. Link loads and
 * page-open requests go to native screens through VcRouter, chat requests open customer service,
 * and a refresh reloads a freshly read home URL. Most other listener callbacks have empty bodies.
 * The web view is paused and resumed along with the fragment.
 */
package com.baozi.bangbangtang.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTCartActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.web.BBTWebViewLayout;
import com.baozi.bangbangtang.web.VcRouter;

public class MallHomeFragment extends BaseFragment implements BBTWebViewLayout.WebViewLayoutListener
{
	private BBTActionBar actionBar;

	public BBTWebViewLayout webView;
	/**
	 * Read once when the fragment is created and re-read on each refresh; the shown code loads it
	 * only in onRefreshStart.
	 */
	public String homeUrl = ApiUrls.getMobileHomePageUrl();

	@Override
	public View onCreateView(
		LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
	)
	{
		ViewGroup rootLayout = (ViewGroup)inflater
			.inflate(R.layout.fragment_bbtmall_home, container, false);
		actionBar = (BBTActionBar)rootLayout.findViewById(R.id.bbt_actionbar_mallhome);
        actionBar.setTopImage(R.drawable.ic_actionbar_mallhome_logo);
        actionBar.setRightButtonImage(R.drawable.ic_actionbar_cart_black);
        // INVISIBLE keeps the back button's space in the bar, while GONE on the second right
        // button removes its space.
        actionBar.setBackbuttonVisible(View.INVISIBLE);
        actionBar.setRightButtonVisible(View.VISIBLE);
        actionBar.setRightButton2Visible(View.GONE);
        actionBar.setRightButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// getActivity is null once the fragment is detached, so a tap arriving after that
				// does nothing.
				Activity activity = getActivity();
				if (activity != null) {
					Intent intent = new Intent(activity, BBTCartActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				}
			}
		});
        initWebView(rootLayout);
		return rootLayout;
	}
	
	public void initWebView(ViewGroup rootView)
	{
		webView = (BBTWebViewLayout)rootView.findViewById(R.id.bbt_mallhome_webview); 
		// Set before any load so that refresh, routing and bridge callbacks reach this fragment.
		webView.setOnWebViewLayoutListener(this);
		Handler handler = new Handler();
		// The Handler is bound to the thread running onCreateView, so refreshComplete runs there
		// 100 ms later. webView is read from the field at that moment.
		handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                webView.refreshComplete();
            }
        }, 100);
	}

	@Override
	public void onPause()
	{
		// Null until onCreateView has run.
		if (webView != null) {
			webView.pauseWebView();
		}
		super.onPause();
	}

	@Override
	public void onResume()
	{
		if (webView != null) {
			webView.resumeWebView();
		}
		super.onResume();
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url)
	{
		// The router's boolean is returned unchanged to the web view layout; a detached fragment
		// passes a null activity.
		return VcRouter.routeUrl(url, getActivity());
	}

	@Override
	public void openBbtPage(String urlPath, com.github.lzyzsd.jsbridge.CallBackFunction callback)
	{
        // The bridge callback is not called, so the page gets no reply from here.
        VcRouter.routeQuery(urlPath, getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPageTitleChanged(String title) {

	}

	@Override
	public void onLoadFinished(String url) {

	}

	@Override
	public void onUrlIntercepted(String url) {

	}

	@Override
	public void onNetworkRetry() {

	}

	@Override
	public void onCustomViewShown(View customView, WebChromeClient.CustomViewCallback customViewCallback) {

	}

	@Override
	public void popPage() {

	}

	@Override
	public void shareToWxFriend(String encodedInfo, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

	}

	@Override
	public void recommendItem(String encodedInfo) {

	}

	@Override
	public void shareToWxTimeline(String encodedInfo, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

	}

	@Override
	public void addToItemBox(String url) {

	}

	@Override
	public void createItemBox() {

	}

	@Override
	public void forbidAutoRefresh(String rawUrl) {

	}

	@Override
	public void onCustomViewHidden() {

	}

	@Override
	public void shareQRCard(String encodedInfo) {

	}

	@Override
	public void shareItemBoxQRCard(String encodedInfo) {

	}

	@Override
	public void showShareButton(String encodedInfo, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {
		// Only makes the right button visible again; the share info and the callback are unused.
		actionBar.setRightButtonVisible(View.VISIBLE);
	}

	@Override
	public void showInputBar(String url) {

	}

	@Override
	public void openChatPage(String urlPath, String itemInfo)
	{
        FragmentActivity activity = getActivity();
        // Chat starts only when the host is a BaseActivity; any other host, or none, drops the
        // request.
        if (activity instanceof BaseActivity) {
            CustomerServiceChat.startChatWithOrder(
                (BaseActivity)activity, urlPath, itemInfo);
        }
	}

	@Override
	public void setUserCenterTitle(String title) {

	}

	@Override
	public void setNavigationButtons(String encodedInfo) {

	}

	@Override
	public void updateUserInfo(String encodedInfo) {

	}

	@Override
	public void updateFeedItem(String encodedInfo) {

	}

	@Override
	public void onRefreshStart() {
		// Re-read before loading so that a changed home address takes effect on refresh.
		homeUrl = ApiUrls.getMobileHomePageUrl();
		webView.loadUrl(homeUrl);
	}

	@Override
	public void showPicBrowser(String encodedInfo) {

	}

	@Override
	public void showMediaBrowser(String encodedInfo) {

	}

	@Override
	public void addFlag(String userInfo, com.github.lzyzsd.jsbridge.CallBackFunction jsCallback) {

	}

	@Override
	public Activity getHostActivity()
	{
		// Null when the fragment is not attached.
		return getActivity();
	}

	@Override
	public void openKeyboard() {

	}

	@Override
	public void onFeedbackEvent(String previousPage) {

	}

	@Override
	public void postLook() {

	}
}
