/*
 * Hosts a BBTWebViewLayout and acts as its listener, turning page requests that arrive through the
 * JavaScript bridge into native actions: action bar buttons, share screens, routing to other
 * pages, refresh control and fullscreen custom views. The URL and title arrive as intent extras,
 * and onCreate sets up the action bar before registering itself with the layout. Pull-to-refresh
 * reloads the original URL, and an automatic refresh follows each resume unless the page suspended
 * it. When the app goes to the background, a page that opted in can leave a resume address, which
 * is saved if the app stays away ten seconds.
 */
package com.baozi.bangbangtang.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.cart.BBTOrderConfirmActivity;
import com.baozi.bangbangtang.chat.CustomerServiceChat;
import com.baozi.bangbangtang.common.BBTActionBar;
import com.baozi.bangbangtang.common.BBTOutsideCallMessage;
import com.baozi.bangbangtang.common.BBTShareViewActivity;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.JsonHelper;
import com.baozi.bangbangtang.common.OutsideCallQueue;
import com.baozi.bangbangtang.common.SessionManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.common.http.BBTJsonRequest;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.ShareToWXFriendData;
import com.baozi.bangbangtang.model.ShareToWXTimeLineData;
import com.baozi.bangbangtang.model.UpdateSyncData;
import com.baozi.bangbangtang.util.BBTUpdateSyncManager;
import com.baozi.bangbangtang.util.ShareHelper;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBTWebViewActivity extends BaseActivity implements BBTWebViewLayout.WebViewLayoutListener {

	public static final String URL_KEY = "url";
	public static final String TITLE_KEY = "title";
	public String url;
	public String title;
	public BBTActionBar actionBar;
	public BBTWebViewLayout webLayout;
	/**
	 * Built by onFeedbackEvent as an openvc link wrapping a page URL, and stored as the resume URI
	 * only by the delayed check in onAppInBackground.
	 */
	private String resumeOpenUrl;
	/**
	 * Set in onCreate; when true, the right button holds sharing from the start, so
	 * showShareButton reveals the second right button instead.
	 */
	private boolean showShopCart = false;	
	/**
	 * Toggled by the page through forbidAutoRefresh; when true, onResume skips its delayed
	 * refresh.
	 */
	public boolean refreshSuspended = false;
	/**
	 * Set from the needPageResume field in onLoadFinished; it gates both the resume-info request
	 * and the delayed save in onAppInBackground.
	 */
	private boolean pageResumeEnabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbtweb_view);

		SessionManager.getInstance().setClientCookies(
				BBTJsonRequest.buildSystemInfo());

		Bundle args = getIntent().getExtras();
		if (args != null) {
			url = args.getString(URL_KEY);
			title = args.getString(TITLE_KEY);
		}

		actionBar = (BBTActionBar) findViewById(R.id.bbt_actionbar_webview);
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		actionBar.setRightButton2Visible(View.INVISIBLE);
		actionBar.setTopTitle(title);
		actionBar.setLeftBtnVisible(View.INVISIBLE);
		actionBar.setRightButtonImage(R.drawable.ic_share_n);
		actionBar
				.setBackButtonListener(new android.view.View.OnClickListener() {
					public void onClick(View v) {
						// Hides the soft keyboard first, if a decor view exists, so it does not
						// stay up over the previous screen after finish.
						View view = BBTWebViewActivity.this.getWindow()
								.peekDecorView();
						if (view != null) {
							InputMethodManager inputmanger = (InputMethodManager) BBTWebViewActivity.this
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputmanger
									.hideSoftInputFromWindow(view.getWindowToken(),
											0);
						}
						// Reports REQUEST_CODE_FINISH as the result code to whichever activity
						// started this one for a result.
						setResult(BBTOrderConfirmActivity.REQUEST_CODE_FINISH);
						finish();
						
						overridePendingTransition(R.anim.activity_finish,
								R.anim.activity_finish_exit);
					}
				});

		actionBar.setRightButtonVisible(View.GONE);
		// Shop-cart pages show the share button at once; other pages keep it invisible until the
		// page calls showShareButton or setNavigationButtons.
		if (isShopCartUrl(url)) {
			showShopCart = true;
			showShopCartButton();
		} else {
			showShopCart = false;
			actionBar
					.setRightButtonListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Asks the page for its share details through the bridge handler
							// getshareinfo; the JSON string it returns is parsed in openShareView.
							webLayout.callJavascript("getshareinfo", null,
									new CallBackFunction() {
										public void onCallBack(
												String candidateProperty) {
											Log.d("onCallBack",
													candidateProperty);
											openShareView(candidateProperty);
										}
									});
						}
					});
			actionBar.setRightButtonVisible(View.INVISIBLE);
		}
		webLayout = (BBTWebViewLayout) findViewById(R.id.bbt_web_layout);
		webLayout.setOnWebViewLayoutListener(this);
	}

	/**
	 * Maps the page's share JSON onto ShareData and opens the share screen; when JsonHelper
	 * returns no map, nothing opens, and missing keys simply leave their fields null.
	 */
	public void openShareView(String candidateProperty) {
		Map<String, String> jsonMap = JsonHelper
				.parseToStringMap(candidateProperty);
		if (jsonMap != null) {
			ShareData sharedata = new ShareData();
			sharedata.share_title = jsonMap.get("title");
			sharedata.wap_url = jsonMap.get("url");
			sharedata.share_text = jsonMap.get("content");
			sharedata.image_url = jsonMap.get("pic");
			sharedata.QRUrl = jsonMap.get("QRUrl");
			sharedata.itemName = jsonMap.get("itemname");
			sharedata.itemBrand = jsonMap.get("itembrand");
			sharedata.itemPrice = jsonMap.get("itemprice");
			sharedata.share_onsuccess = jsonMap.get("shareonsuccess");
			Intent intent = new Intent(AppContext.getInstance(),
					BBTShareViewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putSerializable("data", sharedata);
			intent.putExtras(mBundle);

			// A non-empty QRUrl selects flag 7 instead of 5: for example {"title":"A","QRUrl":"q"}
			// gives 7, while a missing or empty QRUrl gives 5.
			if (sharedata.QRUrl != null && sharedata.QRUrl.length() > 0) {
				intent.putExtra("flag", 7);
			} else {
				intent.putExtra("flag", 5);
			}
			// The activity is started from the application context, which requires
			// FLAG_ACTIVITY_NEW_TASK because that context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			AppContext.getInstance().startActivity(intent);
			overridePendingTransition(R.anim.activity_popup,
					R.anim.activity_popup_exit);
		}
	}

	public void reloadWebView() {
		webLayout.refreshComplete();
	}

	@Override
	public void onPause() {
		webLayout.pauseWebView();
		super.onPause();
	}

	@Override
	public void onResume() {
		webLayout.resumeWebView();
		// The refresh runs 100 ms after resume, and is skipped if the page has suspended auto
		// refresh through forbidAutoRefresh by then.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!refreshSuspended) {
					webLayout.refreshComplete();
				}
			}
		}, 100);

		BBTOutsideCallMessage message = OutsideCallQueue.getInstance()
				.poll();
		OutsideCallQueue.getInstance().offer(message);
		super.onResume();
	}

	/**
	 * Resets the configuration to defaults on every call, so settings such as the system font
	 * scale do not change this activity's resources.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	public void openBbtPage(String openUri, CallBackFunction callback) {
		VcRouter.routeQuery(openUri, this);
	}

	@Override
	public void onPageTitleChanged(String title) {
		actionBar.setTopTitle(title);
	}

	@Override
	public void onUrlIntercepted(String url) {

	}

	@Override
	public void onNetworkRetry() {

	}

	@Override
	public Activity getHostActivity() {
		return this;
	}

	/**
	 * Only visibility changes here. In shop-cart mode the right button is already shown for
	 * sharing, so the second right button is revealed; otherwise the share button hidden in
	 * onCreate appears.
	 */
	@Override
	public void showShareButton(String shareContent, CallBackFunction callback) {
		if (showShopCart) {
			actionBar.setRightButton2Visible(View.VISIBLE);
		} else {
			actionBar.setRightButtonVisible(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(String url) {
		return VcRouter.routeUrl(url, this);
	}

	/**
	 * Pull-to-refresh always reloads the URL this activity was opened with, not a page the user
	 * may have navigated to since.
	 */
	@Override
	public void onRefreshStart() {
		webLayout.loadUrl(url);
	}

	@Override
	public void popPage() {
		finish();
	}

	@Override
	public void recommendItem(String pageData) {
	}

	@Override
	public void addToItemBox(String pageData) {

	}

	@Override
	public void createItemBox() {

	}

	@Override
	public void postLook() {

	}

	@Override
	public void setUserCenterTitle(String titleStr) {

	}

	/**
	 * Expects a JSON array of objects with icon and funcname strings and an optional funcparam.
	 * share_icon binds the right button, while cart_icon and trash_icon both bind the second right
	 * button, so the later of those entries wins. A JSONException, such as a missing icon, ends
	 * the loop and keeps the buttons set by earlier entries.
	 */
	@Override
	public void setNavigationButtons(String result) {

		try {
			JSONArray jsonbtns = new JSONArray(result);
			for (int i = 0; i < jsonbtns.length(); i++) {
				JSONObject jsonbtn = (JSONObject) jsonbtns.get(i);
				final String icon = jsonbtn.getString("icon");
				final String funcname = jsonbtn.getString("funcname");
				// Final so the click listeners can capture it; it is null when the entry has no
				// funcparam, as in [{"icon":"share_icon","funcname":"share"}].
				final String funcparam;

				if (jsonbtn.has("funcparam")) {
					funcparam = jsonbtn.getString("funcparam");
				} else {
					funcparam = null;
				}

				// 分享按钮
				if (icon.equals("share_icon")) {
					actionBar.setRightButtonImage(R.drawable.ic_share_n);
					actionBar
							.setRightButtonListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									webLayout.callJavascript(funcname, null,
											new CallBackFunction() {
												public void onCallBack(String data) {
													Log.d("data", data);
												}
											});
								}
							});
					actionBar.setRightButtonVisible(View.VISIBLE);
				}

				// 购物车按钮
				if (icon.equals("cart_icon")) {
					actionBar.setRightButton2Image(R.drawable.cart_icon);
					actionBar
							.setRightButton2Listener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									webLayout.callJavascript(funcname,
											funcparam, new CallBackFunction() {
												public void onCallBack(String data) {

												}
											});
								}
							});
					actionBar.setRightButton2Visible(View.VISIBLE);
				}

				// 垃圾桶按钮
				if (icon.equals("trash_icon")) {
					actionBar.setRightButton2Image(R.drawable.ic_trashicon);
					actionBar
							.setRightButton2Listener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									webLayout.callJavascript(funcname,
											funcparam, new CallBackFunction() {
												public void onCallBack(String data) {

												}
											});
								}
							});
					actionBar.setRightButton2Visible(View.VISIBLE);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads recommendId from the JSON and opens the share screen with flag 10; invalid JSON or a
	 * missing key is logged, and nothing opens.
	 */
	@Override
	public void shareQRCard(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// 推荐码ID
			String recommendId = (String) jsonObject.get("recommendId");
			Intent intent = new Intent(this, BBTShareViewActivity.class);
			intent.putExtra("flag", 10);
			intent.putExtra("recommendId", recommendId);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_popup,
					R.anim.activity_popup_exit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void shareItemBoxQRCard(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String boxId = (String) jsonObject.get("boxId");
			Intent intent = new Intent(this, BBTShareViewActivity.class);
			intent.putExtra("flag", 11);
			intent.putExtra("boxId", boxId);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_popup,
					R.anim.activity_popup_exit);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void forbidAutoRefresh(String result) {
		// Only the exact string true suspends auto refresh; null or any other value resumes it.
		if (result != null && result.equals("true")) {
			refreshSuspended = true;
		} else {
			refreshSuspended = false;
		}
	}
	
	/**
	 * For sharetype image only imageurl is needed; for web a thumbnil is required, and title,
	 * describe and jumpurl are copied. Unknown types, a null sharetype or unparsed JSON share
	 * nothing, and the callback is then not invoked here.
	 */
	@Override
	public void shareToWxTimeline(String json, CallBackFunction callback) {
		ShareToWXTimeLineData obj = GsonHelper.fromJson(json,
				ShareToWXTimeLineData.class);

		if ((obj != null) && (obj.sharetype != null)) {
			if (obj.sharetype.equals("image")) {
				if (obj.imageurl != null) {
					ShareData shareData = new ShareData();
					shareData.image_url = obj.imageurl;
					ShareHelper.getInstance().shareToWeixinCircle(this,
							shareData, callback);
				}
			} else if (obj.sharetype.equals("web")) {
				ShareData shareData = new ShareData();
				shareData.share_title = obj.title;
				shareData.share_text = obj.describe;
				shareData.wap_url = obj.jumpurl;

				if (obj.thumbnil != null) {
					shareData.image_url = obj.thumbnil;
					ShareHelper.getInstance().shareToWeixinCircle(this,
							shareData, callback);
				}
			}
		}
	}
	
	/**
	 * Like shareToWxTimeline but goes to shareToWeixin. It also accepts sharetype mini, which
	 * shares without any null check, using imageurl and the miniprogram id and path.
	 */
	@Override
	public void shareToWxFriend(String json, CallBackFunction callback) {
		ShareToWXFriendData obj = GsonHelper.fromJson(json,
				ShareToWXFriendData.class);

		if ((obj != null) && (obj.sharetype != null)) {
			if (obj.sharetype.equals("image")) {
				if (obj.imageurl != null) {
					ShareData shareData = new ShareData();
					shareData.image_url = obj.imageurl;
					ShareHelper.getInstance().shareToWeixin(this, shareData,
							callback);
				}
			} else if (obj.sharetype.equals("web")) {
				ShareData shareData = new ShareData();
				shareData.share_title = obj.title;
				shareData.share_text = obj.describe;
				shareData.wap_url = obj.jumpurl;

				if (obj.thumbnil != null) {
					shareData.image_url = obj.thumbnil;
					ShareHelper.getInstance().shareToWeixin(this, shareData,
							callback);
				}
			} else if (obj.sharetype.equals("mini")) {
				ShareData shareData = new ShareData();
				shareData.share_title = obj.title;
				shareData.share_text = obj.describe;
				shareData.wap_url = obj.jumpurl;
				shareData.image_url = obj.imageurl;
				shareData.miniprogramid = obj.miniprogramid;
				shareData.miniprogrampath = obj.miniprogrampath;
				ShareHelper.getInstance().shareToWeixin(this, shareData,
						callback);
			}
		}
	}
	
    @Override
    public void openKeyboard()
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    	// SHOW_FORCED makes the keyboard appear even when no focused text field has requested it.
    	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    /**
     * An empty payload changes nothing, so the refresh setting and pageResumeEnabled keep their
     * previous values. Otherwise refresh stays enabled unless forbiddenrefresh is the string true,
     * and needPageResume turns resume on for the string true or a positive integer. For example,
     * {"needPageResume":2,"forbiddenrefresh":"true"} enables page resume and disables refresh.
     */
    @Override
    public void onLoadFinished(String recvData) {
    	boolean refreshEnabled = true;
    		
    	if (!TextUtils.isEmpty(recvData)) {
			try {
				JSONObject jsonObj = new JSONObject(recvData);
				Object tempObj = jsonObj.opt("forbiddenrefresh");
				String forbiddenStr = "";
				if (tempObj instanceof String) {
					forbiddenStr = (String) tempObj;
				}
				
				// A value of any other type, or no key at all, leaves pageResumeEnabled as it was
				// after an earlier load.
				Object resumeObj = jsonObj.opt("needPageResume");
				if (resumeObj instanceof String) {
					if (resumeObj.equals("true")) {
						pageResumeEnabled = true;
					} else {
						pageResumeEnabled = false;
					}
				} else if (resumeObj instanceof Integer) {
					if ((Integer) resumeObj > 0) {
						pageResumeEnabled = true;
					} else {
						pageResumeEnabled = false;
					}
				}
				
				if (!TextUtils.isEmpty(forbiddenStr)) {
					if (tempObj.equals("true")) {
						refreshEnabled = false;
					}
				}

				if (refreshEnabled) {
					webLayout.setIsRefresh(true);
				} else {
					webLayout.setIsRefresh(false);
				}
				
				Log.d("forbiddenrefresh", forbiddenStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
    
    @Override
    public void onFeedbackEvent(String url) {
    	resumeOpenUrl = "openvc://?vc=webvc&url=" + url;
    }
    
	@Override
	public void openChatPage(String openUri, String title) {
		CustomerServiceChat.startChatWithOrder(this, openUri, title);
	}
	
	@Override
	public void showInputBar(String data) {}

	@Override
	public void updateUserInfo(String data) {}

	@Override
    public void updateFeedItem(String data) {}

	@Override
	public void addFlag(String data, CallBackFunction callback) {}

	@Override
	public void showPicBrowser(String data) {}

	@Override
	public void showMediaBrowser(String data) {}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Matches by substring against the shop-cart URL list in the update-sync data: with the list
	 * [/cart], the URL m/cart?id=1 matches. A null URL, missing data or an empty list all give
	 * false.
	 */
	private boolean isShopCartUrl(String pageUrl) {
		boolean showShopCart = false;

		if (pageUrl != null) {
			UpdateSyncData data = BBTUpdateSyncManager.getInstance()
					.getUpdateSyncData();
			if ((data != null) && (data.showShopCartUrlArray != null)) {
				List<String> urlList = data.showShopCartUrlArray;
				if (urlList != null && urlList.size() > 0) {
					for (int i = 0; i < urlList.size(); i++) {
						String url = urlList.get(i);
						if (pageUrl.indexOf(url) != -1) {
							showShopCart = true;
							break;
						}
					}
				}
			}
		}

		return showShopCart;
	}
	
	/**
	 * Makes the right button a visible share button and hides the second one until showShareButton
	 * or setNavigationButtons reveals it.
	 */
	private void showShopCartButton() {
		actionBar.setRightButtonVisible(View.VISIBLE);
		actionBar
				.setRightButtonListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {

						webLayout
								.callJavascript(
										"getshareinfo",
										null,
										new CallBackFunction() {

											public void onCallBack(
													String candidateProperty) {
												openShareView(candidateProperty);
											}
										});
					}
				});
		actionBar.setRightButton2Visible(View.INVISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onAppInBackground() {
		super.onAppInBackground();
		
		// The page is asked for its resume URL only when it opted in. The reply arrives
		// asynchronously and, if it holds a string webViewResumeUrl, replaces resumeOpenUrl; any
		// parse error is swallowed.
		if (pageResumeEnabled) {
			webLayout.callJavascript("getWebViewResumeInfo", null,
					new CallBackFunction() {

						public void onCallBack(final String candidateProperty) {
							try {
								Object tempObj = null;
								JSONObject jsonObj = new JSONObject(
										candidateProperty);
								tempObj = jsonObj.opt("webViewResumeUrl");
								if (tempObj instanceof String) {
									String resumeUrl = (String) tempObj;
									onFeedbackEvent(resumeUrl);
								}
							} catch (Exception e) {
							}
						}
					});
		}

		// After ten seconds, if the app is still in the background and resume is still enabled,
		// the current resumeOpenUrl is stored; this may be null, or an earlier value if no reply
		// arrived.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (pageResumeEnabled && !isAppInForeground()) {
					SettingsStore.getInstance().setResumeUri(resumeOpenUrl);
				}
			}
		}, 10 * 1000);
	}
	
	/**
	 * Non-null exactly while a custom view is shown fullscreen; fullscreenContainer is set and
	 * cleared alongside it.
	 */
	private View customView;
	private FrameLayout fullscreenContainer;
	private WebChromeClient.CustomViewCallback customViewCallback;
	protected static final FrameLayout.LayoutParams FULL_SCREEN_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	
	@Override
	public void onCustomViewShown(View view, WebChromeClient.CustomViewCallback callback) {
		showFullscreenView(view, callback);
	}

	@Override
	public void onCustomViewHidden() {
		hideFullscreenView();
	}

	private void showFullscreenView(View view,
			WebChromeClient.CustomViewCallback callback) {
		// Only one custom view is shown at a time: a second request is refused at once by telling
		// its callback the view is hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// The view goes into a black container added over the whole decor view, and the status bar
		// is hidden by setting FLAG_FULLSCREEN.
		FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenContainer(BBTWebViewActivity.this);
		fullscreenContainer.addView(view, FULL_SCREEN_PARAMS);
		decorView.addView(fullscreenContainer, FULL_SCREEN_PARAMS);
		customView = view;
		setFullscreenFlag(false);
		customViewCallback = callback;
	}

	private void hideFullscreenView() {
		// Hide and remove the fullscreen view from the displayed view hierarchy
		if (customView != null) {
			setFullscreenFlag(true);
			FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
			decorView.removeView(fullscreenContainer);
			fullscreenContainer = null;
			customView = null;
			// The stored callback is told only after the view has been removed, and then the
			// layout is made visible again.
			customViewCallback.onCustomViewHidden();
			webLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setFullscreenFlag(boolean withStatusBar) {
		// With FLAG_FULLSCREEN as the mask, setFlags sets that flag when withStatusBar is false
		// and clears it when it is true.
		int bit = (withStatusBar ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(bit, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	static class FullscreenContainer extends FrameLayout {
		public FullscreenContainer(Context context) {
			super(context);
			setBackgroundColor(context.getResources().getColor(
					android.R.color.black));
		}

		/**
		 * Consumes every touch, so nothing beneath the fullscreen container, such as the web
		 * layout, receives it.
		 */
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
}
