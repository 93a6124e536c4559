/*
 * Shows a share sheet over a blurred background, with content and share behaviour chosen by the
 * integer "flag" extra. onCreate reads the share payload and detail objects from the intent, along
 * with bitmaps the caller left in the static fields, and binds them into card views. For flags 7
 * through 11 it shows a loading indicator until a card's listener reports whether its images
 * loaded. For flags 8 to 11, a successful report waits for a laid-out scroll view and captures it
 * into snapshotBitmap, which the WeChat buttons later hand to ShareHelper. onDestroy clears the
 * statics, so callers must set them again before each launch.
 */
package com.baozi.bangbangtang.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTSnapShotSellItemView;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.BBTRespondData;
import com.baozi.bangbangtang.model.GetBoxData;
import com.baozi.bangbangtang.model.GetRecommendData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ItemRecommendDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ApiUrls;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.baozi.bangbangtang.util.ShareHelper;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BBTShareViewActivity extends BaseActivity {

	/**
	 * When true, the poster button is shown. onCreate reads it and onDestroy resets it to false.
	 */
	public static boolean posterEnabled = false;
	public static Bitmap cachedBitmap;
	/**
	 * Payload handed to ShareHelper. The click paths and the network loaders replace it, so a
	 * later tap sees the replaced object rather than the intent's.
	 */
	private ShareData shareData;
	/**
	 * Holds the freshly built payload while a click path swaps shareData over to it.
	 */
	private ShareData pendingShareData;
	private BBTNewLookCardView newLookCardView;
	private BBTSnapShotSellItemView snapShotSellItemView;
	/**
	 * Set by the caller before launch. It is bound into the new-look card, handed to
	 * BBTCoverActivity as its top bitmap, and nulled in onDestroy.
	 */
	public static Bitmap shareImage;
	private ScrollView itemRecommendScroll;
	private ScrollView itemBoxScroll;
	private ScrollView newLookScroll;
	/**
	 * Filled on the first layout pass with nonzero size after the recommend or item-box card
	 * reports ready. It stays null until then.
	 */
	private Bitmap snapshotBitmap;
	private BBTShareCardRecommendView recommendCardView;
	private BBTShareCardItemBoxView itemBoxCardView;
	/**
	 * Taken from the "flag" extra, or 99 when the extra is absent. It picks which card is prepared
	 * and how each share button builds its payload.
	 */
	private int shareFlag;
	/**
	 * Supplied by the caller for the recommend card and cleared in onDestroy.
	 */
	public static List<Bitmap> bitmapList;
	private ItemRecommendDetail itemRecommendDetail;
	private String picUrl;
	/**
	 * Supplied by the caller for the item-box card and cleared in onDestroy.
	 */
	public static Map<Integer, Bitmap> bitmapMap;
	private ItemBoxDetail itemBoxDetail;
	private String recommendId;
	private String boxId;

	/**
	 * One debounced listener serves all share buttons and dispatches on the view id. A null
	 * shareData closes the sheet instead of sharing.
	 */
	private DebouncedClickListener shareClickListener = new DebouncedClickListener() {
		@Override
		public void onDebouncedClick(View v) {
			switch (v.getId()) {
				case R.id.weixin: {
					if (shareData != null) {
						// Starts at 0, so a flag not matched below (for example the default 99)
						// shares to WeChat as type 0.
						int shareFlagToUse = 0;
						if (shareFlag == 8 || shareFlag == 10) {
							shareFlagToUse = shareFlag;
							shareData.image_bitmaps = snapshotBitmap;
						} else if (shareFlag == 9 || shareFlag == 11) {
							shareFlagToUse = shareFlag;
							shareData.image_bitmaps = snapshotBitmap;
						} else if (shareFlag == 7) {
							// Flag 7 shares as type 2 with a new payload: the item name becomes
							// both title and text, and the QR url becomes the web url.
							shareFlagToUse = 2;
							pendingShareData = new ShareData();
							pendingShareData.share_title = shareData.itemName;
							pendingShareData.share_text = shareData.itemName;
							pendingShareData.image_url = shareData.image_url;
							pendingShareData.setWap_url(shareData.QRUrl);
							shareData = pendingShareData;
						} else if (shareFlag == 5) {
							shareFlagToUse = shareFlag;
						}
						ShareHelper.getInstance().shareByType(BBTShareViewActivity.this, shareFlagToUse, shareData, SHARE_MEDIA.WEIXIN);
					} else {
						BBTShareViewActivity.this.finish();
					}

					break;
				}

				case R.id.wxcircle: {
					if (shareData != null) {
						// Snapshot flags get a fresh payload carrying only the captured image and
						// the success callback. The original text and url are dropped.
						if (shareFlag == 8 || shareFlag == 10) {
							pendingShareData = new ShareData();
							pendingShareData.image_bitmaps = snapshotBitmap;
							pendingShareData.share_onsuccess = shareData.share_onsuccess;
							shareData = pendingShareData;
						} else if (shareFlag == 9 || shareFlag == 11) {
							pendingShareData = new ShareData();
							pendingShareData.image_bitmaps = snapshotBitmap;
							pendingShareData.share_onsuccess = shareData.share_onsuccess;
							shareData = pendingShareData;
						} else if (shareFlag == 7) {
							// Flag 7 captures the sell-item view at tap time instead of using a
							// stored snapshot.
							Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(snapShotSellItemView);
							pendingShareData = new ShareData();
							pendingShareData.image_bitmaps = bitmap;
							pendingShareData.share_onsuccess = shareData.share_onsuccess;
							shareData = pendingShareData;
						} else if (shareFlag == 0) {
							// Flag 0 captures the whole new-look scroll content and carries no
							// success callback.
							Bitmap bitmap = ScreenshotUtil.captureScrollViewToBitmap(newLookScroll);
							pendingShareData = new ShareData();
							pendingShareData.image_bitmaps = bitmap;
							shareData = pendingShareData;
						}
						// Unlike the WeChat branch, the raw shareFlag is passed as the share type.
						ShareHelper.getInstance().shareByType(BBTShareViewActivity.this, shareFlag, shareData, SHARE_MEDIA.WEIXIN_CIRCLE);
					} else {
						BBTShareViewActivity.this.finish();
					}

					break;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the BlurBehind background, with alpha 50 and a black filter, before the layout
		// is set.
		BlurBehind.getInstance().withAlpha(50).withFilterColor(Color.parseColor("#000000")).setBackground(this);
		setContentView(R.layout.view_sharewindows);

		shareData = (ShareData) getIntent().getSerializableExtra("data");
		shareFlag = getIntent().getIntExtra("flag", 99);
		picUrl = getIntent().getStringExtra("picUrl");
		itemRecommendDetail = (ItemRecommendDetail) getIntent().getSerializableExtra("itemrecommend");
		itemBoxDetail = (ItemBoxDetail) getIntent().getSerializableExtra("itembox");

		recommendCardView = (BBTShareCardRecommendView) findViewById(R.id.bbt_share_card_itemrecommend_layout);
		itemBoxCardView = (BBTShareCardItemBoxView) findViewById(R.id.bbt_share_card_itembox_layout);

		newLookScroll = (ScrollView) findViewById(R.id.bbt_new_look_share_layout);
		newLookCardView = (BBTNewLookCardView) findViewById(R.id.bbt_new_look_share_view);

		final RelativeLayout qqButton = (RelativeLayout) findViewById(R.id.qq);
		RelativeLayout qZoneButton = (RelativeLayout) findViewById(R.id.qzone);
		RelativeLayout sinaButton = (RelativeLayout) findViewById(R.id.sina);
		final RelativeLayout weixinButton = (RelativeLayout) findViewById(R.id.weixin);
		final RelativeLayout wxCircleButton = (RelativeLayout) findViewById(R.id.wxcircle);

		RelativeLayout posterButton = (RelativeLayout) findViewById(R.id.share_poster);
		if (posterEnabled) {
			posterButton.setVisibility(View.VISIBLE);
		} else {
			posterButton.setVisibility(View.GONE);
		}
		// Passes shareImage to BBTCoverActivity through its static field, then finishes. onDestroy
		// nulls only this class's reference, so the cover screen keeps its own reference to the
		// bitmap.
		posterButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				Intent intent = new Intent(BBTShareViewActivity.this, BBTCoverActivity.class);
				BBTCoverActivity.topCoverBitmap = shareImage;
				startActivity(intent);
				overridePendingTransition(R.anim.activity_new, R.anim.activity_new_exit);
				finish();
			}
		});

		ImageView cancelButton = (ImageView) findViewById(R.id.share_cancel);
		RelativeLayout blankPlace = (RelativeLayout) findViewById(R.id.share_blank);

		// The new-look card is bound only when a payload arrived. shareImage may still be null
		// here.
		if (shareData != null) {
			newLookCardView.bind(shareImage, shareData.share_look_detail);
		}

		snapShotSellItemView = (BBTSnapShotSellItemView) findViewById(R.id.bbt_snapshot_sellitem_view);
		// For flag 7, loading stays up until the sell-item view reports its images. On failure, a
		// toast is shown and both WeChat buttons stop accepting clicks.
		if (shareFlag == 7) {
			showLoading(true);
			snapShotSellItemView.setListener(new BBTSnapShotSellItemView.ImageLoadListener() {
				@Override
				public void onImageLoaded(boolean result) {
					if (!result) {
						Toast.makeText(BBTShareViewActivity.this, "网络异常，请稍候重试", Toast.LENGTH_SHORT).show();
						weixinButton.setClickable(false);
						wxCircleButton.setClickable(false);
					}
					dismissProgress();
				}
			});
			if (shareData != null) {
				snapShotSellItemView.bindItem(shareData.image_url, shareData.QRUrl, shareData.itemBrand, shareData.itemName, shareData.itemPrice, shareData.itemOriginPrice, shareData.itemDiscount, shareData.share_item_detail);

			}
		}

		itemBoxScroll = (ScrollView) findViewById(R.id.card_itembox_scroll);
		itemRecommendScroll = (ScrollView) findViewById(R.id.card_itemrecommend_scroll);
		if (shareFlag == 8 || shareFlag == 10) {
			showLoading(true);
			recommendCardView.setListener(new BBTShareCardRecommendView.ReadyListener() {
				@Override
				public void onReady(boolean result) {
					if (result) {
						// The card may not be measured yet when ready fires. The capture waits for
						// a layout pass with nonzero size, which is asked for below.
						ViewTreeObserver vto = itemRecommendScroll.getViewTreeObserver();
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int width = itemRecommendScroll.getWidth();
								int height = itemRecommendScroll.getHeight();
								// The size check skips passes made before measurement. The
								// listener then removes itself, so the capture happens once.
								if (width > 0 && height > 0) {
									itemRecommendScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									snapshotBitmap = ScreenshotUtil.captureViewToBitmap(itemRecommendScroll);
								}
							}
						});
						itemRecommendScroll.requestLayout();
					} else {
						Toast.makeText(BBTShareViewActivity.this, "网络异常，请稍候重试", Toast.LENGTH_SHORT).show();
						weixinButton.setClickable(false);
						wxCircleButton.setClickable(false);
					}
					// Runs on both outcomes. The capture itself happens later, inside the layout
					// callback.
					dismissProgress();
				}
			});
		} else if (shareFlag == 9 || shareFlag == 11) {
			showLoading(true);
			itemBoxCardView.setListener(new BBTShareCardItemBoxView.ItemBoxListener() {
				@Override
				public void onResult(boolean result) {
					if (result) {
						ViewTreeObserver vto = itemBoxScroll.getViewTreeObserver();
						vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int width = itemBoxScroll.getWidth();
								int height = itemBoxScroll.getHeight();
								if (width > 0 && height > 0) {
									itemBoxScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									snapshotBitmap = ScreenshotUtil.captureViewToBitmap(itemBoxScroll);
								}
							}
						});
						itemBoxScroll.requestLayout();
					} else {
						Toast.makeText(BBTShareViewActivity.this, "网络异常，请稍候重试", Toast.LENGTH_SHORT).show();
						weixinButton.setClickable(false);
						wxCircleButton.setClickable(false);
					}
					dismissProgress();
				}
			});
		}

		// Both the cancel icon and the blank area close the sheet with the popup exit animation.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBTShareViewActivity.this.finish();
				overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
			}
		});

		blankPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBTShareViewActivity.this.finish();
				overridePendingTransition(R.anim.activity_popup, R.anim.activity_popup_exit);
			}
		});

		qqButton.setOnClickListener(shareClickListener);
		qZoneButton.setOnClickListener(shareClickListener);
		sinaButton.setOnClickListener(shareClickListener);
		weixinButton.setOnClickListener(shareClickListener);
		wxCircleButton.setOnClickListener(shareClickListener);
		// Both cards are bound whatever the flag, using the intent's detail objects and the static
		// bitmaps, either of which may be null.
		recommendCardView.bindItemDetail(itemRecommendDetail, bitmapList, picUrl);
		itemBoxCardView.bindDetail(itemBoxDetail, bitmapMap);

		// Only flags 10 and 11 fetch by id. Their ready listeners were attached above, before the
		// request starts.
		if (shareFlag == 10) {
			recommendId = getIntent().getStringExtra("recommendId");
			loadRecommend(recommendId);
		} else if (shareFlag == 11) {
			boxId = getIntent().getStringExtra("boxId");
			loadItemBox(boxId);
		}

		MainPermissions.requestAccountsPermission(this);
	}

	/**
	 * Posts recommendId with commentNum 3. When errno is "0", it parses GetRecommendData, gives
	 * the recommend to the card and rebuilds shareData from it. The title comes from userItem when
	 * itemType is 0 and from item otherwise. The error listener does nothing, so on failure the
	 * intent's payload stays in place.
	 */
	private void loadRecommend(String recommendId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("recommendId", recommendId);
			jsonObject.put("commentNum", 3);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(ApiUrls.getItemRecommendUrl(), jsonObject, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((BBTRespondData) response);
			}

			public void handleResponse(BBTRespondData data) {
				if (data.errno.equals("0") && data.data != null) {
					GetRecommendData getRecommendData = (GsonHelper.fromJson(data.data, GetRecommendData.class));
					if (getRecommendData != null && getRecommendData.recommend != null) {
						recommendCardView.setData(getRecommendData.recommend);

						shareData = new ShareData();
						// Each field is copied only when its source is non-null, so missing parts
						// stay unset on the new payload.
						if (getRecommendData.recommend.sender != null && getRecommendData.recommend.sender.nick != null) {
							shareData.share_text = getRecommendData.recommend.sender.nick;
						}
						if (getRecommendData.recommend.shareUrl != null) {
							shareData.wap_url = getRecommendData.recommend.shareUrl;
						}
						if (getRecommendData.recommend.itemType == 0) {
							if (getRecommendData.recommend.userItem != null && getRecommendData.recommend.userItem.name != null) {
								shareData.share_title = getRecommendData.recommend.userItem.name;
							}
						} else {
							if (getRecommendData.recommend.item != null && getRecommendData.recommend.item.name != null) {
								shareData.share_title = getRecommendData.recommend.item.name;
							}
						}
						shareData.share_onsuccess = getRecommendData.recommend.shareOnSuccess;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Posts boxId and, when errno is "0", feeds the item box to its card. It rebuilds shareData
	 * with the sender nick as text, the shareUrl as web url and the box name as title. Errors are
	 * ignored, as in loadRecommend.
	 */
	private void loadItemBox(String boxId) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("boxId", boxId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequestManager.getInstance().postRequest(ApiUrls.getItemBoxUrl(), jsonObject, new Response.Listener() {
			@Override
			public void onResponse(Object response) {
				handleResponse((BBTRespondData) response);
			}

			public void handleResponse(BBTRespondData data) {
				if (data.errno.equals("0") && data.data != null) {
					GetBoxData itemboxData = (GsonHelper.fromJson(data.data, GetBoxData.class));
					if (itemboxData != null && itemboxData.itemBox != null) {
						itemBoxCardView.setData(itemboxData.itemBox);

						shareData = new ShareData();
						if (itemboxData.itemBox.sender != null && itemboxData.itemBox.sender.nick != null) {
							shareData.share_text = itemboxData.itemBox.sender.nick;
						}
						if (itemboxData.itemBox.shareUrl != null) {
							shareData.wap_url = itemboxData.itemBox.shareUrl;
						}
						if (itemboxData.itemBox.boxName != null) {
							shareData.share_title = itemboxData.itemBox.boxName;
						}
						shareData.share_onsuccess = itemboxData.itemBox.shareOnSuccess;
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * Closes ShareHelper's progress dialog when the sheet is no longer visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		ShareHelper.getInstance().dismissProgressDialog();
	}

	/**
	 * Forwards activity results to UMShareAPI so the share SDK can handle replies from screens it
	 * launched.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(BBTShareViewActivity.this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Clearing the statics stops the bitmaps being held after the sheet closes, and returns
	 * posterEnabled to hidden for the next launch.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		shareImage = null;
		cachedBitmap = null;
		bitmapList = null;
		bitmapMap = null;
		posterEnabled = false;
	}
}
