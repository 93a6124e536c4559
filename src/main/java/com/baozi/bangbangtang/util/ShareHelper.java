/*
 * Shares content to WeChat chat and Moments through the UMeng social SDK, and reports the outcome
 * either by toast or through a JS bridge callback. shareByType rewrites a ShareData's title and
 * text according to a share-type constant and the platform. shareWithMedia then builds a link or
 * image payload, shares it, and finishes the activity when the share ends. The other three entry
 * points build their payload directly and report to a CallBackFunction or post to a server URL.
 * The one shared instance keeps the current activity, ShareData and type in fields that the
 * callbacks read, so a second call overwrites what a pending share still uses.
 */
package com.baozi.bangbangtang.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.common.GsonHelper;
import com.baozi.bangbangtang.common.HttpRequestManager;
import com.baozi.bangbangtang.common.SettingsStore;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.model.SharePicBackData;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import org.json.JSONObject;

public class ShareHelper {

	// 配图分享
	public static final int SHARE_TYPE_OUTFIT = 0;
	// 个人主页
	public static final int SHARE_TYPE_HOMEPAGE = 1;
	// I挑货
	public static final int SHARE_TYPE_PRODUCT = 2;
	// 话题
	public static final int SHARE_TYPE_TOPIC = 3;
	// 活动
	public static final int SHARE_TYPE_ACTIVITY = 4;

	public static final int SHARE_TYPE_PLAIN_5 = 5;
	public static final int SHARE_TYPE_PLAIN_6 = 6;
	public static final int SHARE_TYPE_PLAIN_7 = 7;

	public static final int SHARE_TYPE_RECOMMEND_8 = 8;
	public static final int SHARE_TYPE_ALBUM_9 = 9;
	public static final int SHARE_TYPE_RECOMMEND_10 = 10;
	public static final int SHARE_TYPE_ALBUM_11 = 11;
	/**
	 * The single instance returned by getInstance. Its fields carry state from a share call to
	 * that share's callbacks.
	 */
	private static ShareHelper INSTANCE = new ShareHelper(
			AppContext.getInstance());
	private ShareData shareData;
	private ProgressDialog progressDialog;
	/**
	 * Set by each entry point and read by the callbacks for toasts and for finishing the screen. A
	 * later call replaces it for any callbacks still pending.
	 */
	private Activity activity;
	/**
	 * Only shareByType sets this. The Moments result branch in shareWithMedia reads it to decide
	 * whether to report the share to the server.
	 */
	private int shareType;

	public ShareHelper(Context context) {

	}

	public static ShareHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Changes the passed ShareData in place, so calling twice with the same object wraps the title
	 * and text twice. An unknown share type shares nothing. Any platform other than WEIXIN or
	 * WEIXIN_CIRCLE also shares nothing, because shareWithMedia handles only those two.
	 */
	public void shareByType(Activity activity, int shareType,
			ShareData shareData, SHARE_MEDIA platform) {
		this.activity = activity;
		this.shareType = shareType;
		this.shareData = shareData;
		switch (shareType) {
		case SHARE_TYPE_OUTFIT:

			// For chat, the text and title are wrapped in fixed phrases around the original
			// values. For Moments, both are cleared, so the card carries only the link or image.
			if (platform == SHARE_MEDIA.WEIXIN) {
				shareData.setShare_text("快来看" + shareData.getShare_text() + "的LOOK");
				shareData.setShare_title("哈哈这个太萌了！我是" + shareData.getShare_title()
						+ "，我的萌照都在棒棒糖！");
			} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				shareData.setShare_text("");
				shareData.setShare_title("");
			}

			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_PRODUCT:
			shareData.setShare_text("商品名(" + shareData.getShare_text() + ")");
			shareData.setShare_title("我在棒棒糖挑了个萌物【商品名（"
					+ shareData.getShare_title() + "）】！据说全世界最时尚的童装都在棒棒糖！");
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_TOPIC:
			shareData.setShare_text("这个好有意思→#" + shareData.getShare_text() + "#");
			shareData.setShare_title("#" + shareData.getShare_title()
					+ "#我在棒棒糖发现了这个话题，据说全世界最时尚的童装都在棒棒糖！");
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_HOMEPAGE:
			shareData.setShare_text(shareData.getShare_text() + "的个人主页");
			shareData.setShare_title("我是" + shareData.getShare_title()
					+ "，我的萌照都在棒棒糖，快来看看吧~");
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_ACTIVITY:
			// Activity shares replace both fields with fixed texts and discard whatever the caller
			// supplied.
			shareData.setShare_text("棒棒糖-发现全世界的时尚童装");
			shareData.setShare_title("棒棒糖的活动天然萌，快来看~");
			shareWithMedia(shareData, platform);
			break;
		// Types 5 to 7 send the caller's text and title unchanged.
		case SHARE_TYPE_PLAIN_5:
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_PLAIN_6:
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_PLAIN_7:
			shareWithMedia(shareData, platform);
			break;
		// Types 8 to 11 rewrite only for chat, and are sent unchanged to Moments.
		case SHARE_TYPE_RECOMMEND_8:
			if (platform == SHARE_MEDIA.WEIXIN) {
				shareData.setShare_title(shareData.getShare_title() + "←推荐这个给你看！");
				shareData.setShare_text("快来看" + shareData.getShare_text() + "的推荐");
			}
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_RECOMMEND_10:
			if (platform == SHARE_MEDIA.WEIXIN) {
				shareData.setShare_title(shareData.getShare_title() + "←推荐这个给你看！");
				shareData.setShare_text("快来看" + shareData.getShare_text() + "的推荐");
			}
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_ALBUM_9:
			if (platform == SHARE_MEDIA.WEIXIN) {
				shareData.setShare_title(shareData.getShare_title() + "←推荐这个给你看！");
				shareData.setShare_text("快来看" + shareData.getShare_text() + "的专辑");
			}
			shareWithMedia(shareData, platform);
			break;
		case SHARE_TYPE_ALBUM_11:
			if (platform == SHARE_MEDIA.WEIXIN) {
				shareData.setShare_title(shareData.getShare_title() + "←推荐这个给你看！");
				shareData.setShare_text("快来看" + shareData.getShare_text() + "的专辑");
			}
			shareWithMedia(shareData, platform);
			break;
		default:
			break;
		}

	}

	/**
	 * image_bitmaps takes priority over image_url. With neither, image stays null and the share
	 * goes out with no thumbnail or image.
	 */
	private void shareWithMedia(final ShareData shareData, SHARE_MEDIA platform) {
		UMImage image = null;
		if (shareData.image_bitmaps != null) {
			image = new UMImage(activity, shareData.image_bitmaps);
		} else if (shareData.image_url != null) {
			image = new UMImage(activity, shareData.getImage_url());
		}

		// Only sets the message. Nothing here shows the dialog, and each callback below dismisses
		// it.
		getProgressDialog(activity).setMessage("加载中");

		UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				// Dismissed as soon as the SDK starts the share, before any result arrives.
				dismissProgressDialog();
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				dismissProgressDialog();
				// The server is told about a share only for a Moments result of type 5, 7, 8, 9,
				// 10 or 11 whose ShareData has a share_onsuccess URL. Every other success just
				// shows a toast.
				if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
					boolean resourceVisible = shareType == SHARE_TYPE_PLAIN_5
							|| shareType == SHARE_TYPE_PLAIN_7
							|| shareType == SHARE_TYPE_RECOMMEND_8
							|| shareType == SHARE_TYPE_ALBUM_9
							|| shareType == SHARE_TYPE_ALBUM_11
							|| shareType == SHARE_TYPE_RECOMMEND_10;
					if (resourceVisible) {
						if (ShareHelper.this.shareData != null && ShareHelper.this.shareData.share_onsuccess != null) {
							// Appends shareTo=wxFriends with & or ? depending on whether the URL
							// already has a query: /s?id=3 becomes /s?id=3&shareTo=wxFriends, and
							// /s becomes /s?shareTo=wxFriends. The stored field itself is changed,
							// so a repeated result on the same ShareData appends the parameter
							// again.
							if (ShareHelper.this.shareData.share_onsuccess.contains("?")) {
								ShareHelper.this.shareData.share_onsuccess = ShareHelper.this.shareData.share_onsuccess + "&shareTo=wxFriends";
							} else {
								ShareHelper.this.shareData.share_onsuccess = ShareHelper.this.shareData.share_onsuccess + "?shareTo=wxFriends";
							}
							HttpRequestManager.getInstance().postRequest(
									ShareHelper.this.shareData.share_onsuccess,
									(JSONObject) null,
									new Response.Listener<BBTRespondData>() {

										@Override
										public void onResponse(
												BBTRespondData response) {
											handleRespond(response);
										}

										public void handleRespond(
												BBTRespondData response) {
											// errno "0" with data means the server accepted the
											// report. A logged-in reply with a message shows that
											// message, and any other accepted reply shows the
											// generic success toast. A non-zero errno shows no
											// toast.
											if (response.errno.equals("0")
													&& response.data != null) {
												SharePicBackData shareBack = GsonHelper
														.fromJson(
																response.data,
																SharePicBackData.class);
												if (shareBack.isLogin
														&& !TextUtils
																.isEmpty(shareBack.shareMsg)) {
													Toast.makeText(activity,
															shareBack.shareMsg,
															Toast.LENGTH_SHORT)
															.show();
												} else {
													Toast.makeText(activity,
															" 分享成功啦",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									}, new Response.ErrorListener() {

										// A failed report still shows success to the user, because
										// the share itself went through.
										@Override
										public void onErrorResponse(
												VolleyError error) {
											Toast.makeText(activity,
													" 分享成功啦",
													Toast.LENGTH_SHORT).show();
										}
									});
						} else {
							Toast.makeText(activity, " 分享成功啦",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(activity, " 分享成功啦", Toast.LENGTH_SHORT).show();
				}
				// The report is sent asynchronously, so the activity finishes before the server
				// replies. The reply's toast still uses this activity.
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				dismissProgressDialog();
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				// Error and cancel also finish the activity, so every delivered outcome closes the
				// sharing screen.
				Toast.makeText(activity, " 分享失败啦", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismissProgressDialog();
				activity.finish();
				activity.overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
				Toast.makeText(activity, " 分享取消了", Toast.LENGTH_SHORT).show();
			}
		};

		UMWeb webMedia = null;
		// A wap_url produces a link card, with a thumbnail when there is an image. Without a
		// wap_url, the plain image is used below.
		if (shareData.getWap_url() != null) {
			webMedia = new UMWeb(shareData.getWap_url());
			if (image != null) {
				webMedia.setThumb(image);
			}
			webMedia.setDescription(shareData.getShare_text());
			webMedia.setTitle(shareData.getShare_title());
		}
		ShareAction shareAction = new ShareAction(activity)
				.setPlatform(platform).setCallback(umShareListener);
		// Both platforms add the text after the media. Any other platform builds the action but
		// never calls share(), so no callback fires and the activity stays open.
		switch (platform) {
		case WEIXIN:
			if (webMedia != null) {
				shareAction.withMedia(webMedia);
			} else if (image != null) {
				shareAction.withMedia(image);
			}

			shareAction.withText(shareData.getShare_text()).share();
			break;
		case WEIXIN_CIRCLE:
			if (webMedia != null) {
				shareAction.withMedia(webMedia);
			} else if (image != null) {
				shareAction.withMedia(image);
			}
			shareAction.withText(shareData.getShare_text()).share();
			break;

		default:
			break;
		}

	}

	/**
	 * Reports to the JS bridge as "success" or "fail", and a cancel also counts as "fail". It
	 * neither finishes the activity nor shows a toast. Unlike shareByType, it leaves the shareData
	 * and shareType fields untouched.
	 */
	public void shareToWeixinCircle(Activity activity, ShareData shareData,
			final CallBackFunction callback) {
		this.activity = activity;
		UMImage image = null;
		if (shareData.image_bitmaps != null) {
			image = new UMImage(activity, shareData.image_bitmaps);
		} else if (shareData.image_url != null) {
			image = new UMImage(activity, shareData.getImage_url());
		}
		getProgressDialog(activity).setMessage("加载中");
		ShareAction shareAction = null;
		if (shareData.wap_url != null) {
			UMWeb uMWeb = new UMWeb(shareData.getWap_url());
			if (image != null) {
				uMWeb.setThumb(image);
			}
			uMWeb.setDescription(shareData.getShare_text());
			uMWeb.setTitle(shareData.getShare_title());
			shareAction = new ShareAction(activity)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(uMWeb)
					.withText(shareData.getShare_text());
		} else {
			// Without a wap_url the image is shared directly. The image is null when the ShareData
			// has neither a bitmap nor an image_url.
			shareAction = new ShareAction(activity)
					.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
					.withText(shareData.getShare_text());
		}

		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				dismissProgressDialog();
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				dismissProgressDialog();
				callback.onCallBack("success");
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				dismissProgressDialog();
				callback.onCallBack("fail");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismissProgressDialog();
				callback.onCallBack("fail");
			}
		}).share();
	}

	/**
	 * Always shares the image rather than a link card, so wap_url is not used. After a successful
	 * share it posts to url only when an access token is stored; anyone without a token just gets
	 * the success toast.
	 */
	public void shareToWeixinCircleWithCallback(final Activity activity,
			ShareData shareData, final String url) {
		this.activity = activity;
		UMImage image = null;
		if (shareData.image_bitmaps != null) {
			image = new UMImage(activity, shareData.image_bitmaps);
		} else if (shareData.image_url != null) {
			image = new UMImage(activity, shareData.getImage_url());
		}
		getProgressDialog(activity).setMessage("加载中");
		ShareAction shareAction = null;

		shareAction = new ShareAction(activity)
				.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(image)
				.withText(shareData.getShare_text());

		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				dismissProgressDialog();
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				dismissProgressDialog();
				// The token is only checked for being non-empty here. This code does not add it to
				// the request.
				String key = SettingsStore.getInstance().getAccessToken();
				if (key != null && key.length() > 0) {
					HttpRequestManager.getInstance().postRequest(url, (JSONObject) null,
							new Response.Listener<BBTRespondData>() {
								@Override
								public void onResponse(BBTRespondData response) {
									handleRespond(response);
								}

								public void handleRespond(BBTRespondData response) {
									// Same reply handling as the Moments report in shareWithMedia:
									// a logged-in message wins, and a non-zero errno shows
									// nothing.
									if (response.errno.equals("0")
											&& response.data != null) {
										SharePicBackData shareBack = GsonHelper
												.fromJson(response.data,
														SharePicBackData.class);
										if (shareBack.isLogin
												&& !TextUtils
														.isEmpty(shareBack.shareMsg)) {
											Toast.makeText(activity,
													shareBack.shareMsg,
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(activity, "分享成功了",
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(activity, "分享成功了",
											Toast.LENGTH_SHORT).show();
								}
							});
				} else {
					Toast.makeText(activity, "分享成功了", Toast.LENGTH_SHORT).show();
				}

			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				// This path neither finishes the activity nor calls anything back; the user only
				// sees a toast.
				dismissProgressDialog();
				Toast.makeText(activity, "分享失败了", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismissProgressDialog();
				Toast.makeText(activity, "分享取消了", Toast.LENGTH_SHORT).show();
			}
		}).share();
	}

	/**
	 * A null ShareData returns at once, and the callback is never called.
	 */
	public void shareToWeixin(Activity activity, ShareData shareData,
			final CallBackFunction callback) {
		if (shareData == null)
			return;
		this.activity = activity;
		UMImage umImage = null;
		if (shareData.image_bitmaps != null) {

			umImage = new UMImage(activity, shareData.image_bitmaps);
		} else if (shareData.image_url != null) {
			umImage = new UMImage(activity, shareData.getImage_url());
		}

		getProgressDialog(activity).setMessage("加载中");
		ShareAction shareAction = null;

		// Chooses among three payloads in order: a mini-program card when both its id and path are
		// set, the bare image when there is an image but no wap_url, and otherwise a link card
		// built from wap_url.
		if (shareData.miniprogramid != null
				&& shareData.miniprogrampath != null) {
			UMMin mini = new UMMin(
					shareData.getWap_url());
			mini.setThumb(umImage);
			mini.setTitle(shareData.getShare_title());
			mini.setDescription(shareData.getShare_text());
			mini.setPath(shareData.miniprogrampath);
			mini.setUserName(shareData.miniprogramid);
			shareAction = new ShareAction(activity)
					.setPlatform(SHARE_MEDIA.WEIXIN)
					.withText(shareData.getShare_text()).withMedia(mini);
		} else if (umImage != null && shareData.getWap_url() == null) {
			shareAction = new ShareAction(activity)
					.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(umImage)
					.withText(shareData.getShare_text());
		} else {
			// This branch is also reached with a null image, and then the link card has no
			// thumbnail.
			UMWeb web = new UMWeb(shareData.getWap_url());
			web.setTitle(shareData.getShare_title());
			web.setDescription(shareData.getShare_text());
			web.setThumb(umImage);
			shareAction = new ShareAction(activity)
					.setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web);
		}

		shareAction.setCallback(new UMShareListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				dismissProgressDialog();
			}

			@Override
			public void onResult(SHARE_MEDIA platform) {
				dismissProgressDialog();
				callback.onCallBack("success");
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				dismissProgressDialog();
				callback.onCallBack("fail");
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				dismissProgressDialog();
				callback.onCallBack("fail");
			}
		}).share();
	}

	/**
	 * Reused while the same activity is passed, and created again for a different activity. A null
	 * activity falls back to the application context.
	 */
	public ProgressDialog getProgressDialog(Activity activity) {
		if (progressDialog == null || (activity != null
				&& progressDialog.getOwnerActivity() != activity)) {
			if (activity != null) {
				progressDialog = new ProgressDialog(activity);
				// The owner is recorded so that the next call can tell whether the cached dialog
				// belongs to the same activity.
				progressDialog.setOwnerActivity(activity);
			} else {
				progressDialog = new ProgressDialog(AppContext.getInstance());
			}
		}
		return progressDialog;
	}

	public void dismissProgressDialog() {
		// Called from every share callback, including onStart, so the dialog is closed as soon as
		// the SDK takes over.
		com.umeng.socialize.utils.SocializeUtils.safeCloseDialog(progressDialog);

	}
}
