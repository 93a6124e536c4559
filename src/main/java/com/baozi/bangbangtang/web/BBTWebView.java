/*
 * Extends the bridge web view with preset WebSettings and a WebChromeClient that route page events
 * to two optional listeners set after construction. A WebViewListener receives title changes,
 * loaded URLs, reloads, scroll and touch events, and supplies the Activity used to show JavaScript
 * alert and confirm dialogs. A CustomViewListener receives requests to show and hide fullscreen
 * custom views. Every forward checks its listener for null, so the view works with neither set,
 * though JavaScript dialogs then fall back to the WebView's own handling.
 */
package com.baozi.bangbangtang.web;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.baozi.bangbangtang.util.DeviceInfo;
import com.github.lzyzsd.jsbridge.BridgeWebView;

public class BBTWebView extends BridgeWebView {
	private WebViewListener webViewListener = null;
	private CustomViewListener customViewListener = null;

	public BBTWebView(Context context) {
		super(context);
		initSettings();
	}

	public BBTWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public BBTWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}

	/**
	 * Runs from every constructor. Wide viewport plus overview mode make a page lay out at its
	 * declared width and start zoomed out to fit the screen, while zoom stays possible with the
	 * on-screen zoom controls hidden.
	 */
	public void initSettings() {
		WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setSupportZoom(true);
		settings.setLoadWithOverviewMode(true);
		// setRenderPriority only has an effect on releases before API 18, so it is set only there.
		if (DeviceInfo.getSdkVersion() < 18) {
			settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		}
		setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (webViewListener != null) {
					webViewListener.onTitleChanged(title);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning false lets the WebView handle the alert itself; true is returned only
				// once a dialog is shown, and its OK button confirms the JsResult so the page's
				// alert call can return.
				boolean ret = false;
				if (webViewListener != null) {
					Activity activity = webViewListener.getActivity();
					if (activity != null) {
						new AlertDialog.Builder(activity)
								.setTitle("")
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												result.confirm();
											}
										}).setCancelable(false).create().show();
						ret = true;
					}
				}
				return ret;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				boolean ret = false;
				if (webViewListener != null) {
					Activity activity = webViewListener.getActivity();
					if (activity != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								activity);
						builder.setTitle("");
						builder.setMessage(message);
						builder.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								});
						builder.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.cancel();
									}
								});
						// Non-cancelable so the dialog can only close through OK or Cancel, each
						// of which resolves the JsResult; a back-press dismissal would leave it
						// unanswered.
						builder.setCancelable(false);
						builder.create();
						builder.show();
						ret = true;
					}
				}
				return ret;
			}
			
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback)
            {
            	if (customViewListener != null) {
                    customViewListener.onShowCustomView(view, callback);            		
            	}
            }

            @Override
            public void onHideCustomView()
            {
            	if (customViewListener != null) {
                    customViewListener.onHideCustomView();            		
            	}
            }
		});
	}

	/**
	 * The listener hears of the URL as soon as loading is started, not when the page finishes.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
		if (webViewListener != null) {
			webViewListener.onUrlLoaded(url);
		}
	}
	
    @Override
    public void reload()
    {
    	super.reload();
		if (webViewListener != null) {
			webViewListener.onReload();
		}
    }
	

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (webViewListener != null) {
			webViewListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The parent still handles the event first, but when a listener is set its return value
		// replaces the parent's, deciding whether the event counts as consumed.
		boolean ret = super.onTouchEvent(event);
		if (webViewListener != null) {
			ret = webViewListener.onTouchEventIntercept(event);
		}
		return ret;
	}

	public void setWebViewListener(WebViewListener listener) {
		webViewListener = listener;
	}

	/**
	 * Implemented by the host; when getActivity returns null, this view shows no JavaScript
	 * dialogs.
	 */
	public interface WebViewListener {
		public Activity getActivity();
		
		public void onTitleChanged(String title);

		public void onScrollChanged(int l, int t, int oldl, int oldt);
		
		public boolean onTouchEventIntercept(MotionEvent event);
		
		public void onUrlLoaded(String url);
		
		public void onReload();
	}
	
	public void setCustomViewListener(CustomViewListener listener) {
		customViewListener = listener;
	}
	
	public interface CustomViewListener {
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);
		public void onHideCustomView();
	}
}
