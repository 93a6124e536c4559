/*
 * Shows a share screen after posting a recommendation or item box, chooses the card to fill from
 * the "flag" extra, and shares a captured image of it to WeChat Moments. The launching screen must
 * set the static cardBitmaps or itemBoxImages beforehand. The chosen card reports readiness to a
 * listener, which waits for the scroll view to get a non-zero size and then captures it once into
 * shareBitmap. The share button and the cancel button both set RESULT_OK.
 */
package com.baozi.bangbangtang.post;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.BBTShareCardItemBoxView;
import com.baozi.bangbangtang.common.BBTShareCardRecommendView;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.GetCreateRecommendData;
import com.baozi.bangbangtang.model.GetUserItemRecommendData;
import com.baozi.bangbangtang.model.ItemBoxDetail;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.thirdparty.qclCopy.BlurBehind;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.baozi.bangbangtang.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

public class BBTRecommendSuccessActivity extends BaseActivity {
	/**
	 * ITEM_RECOMMEND and USER_ITEM_RECOMMEND use the recommend card with shareType 8; ITEM_BOX
	 * uses the item box card with shareType 9.
	 */
	public static final String TYPE_USER_ITEM_RECOMMEND = "user_item_recommend";
	public static final String TYPE_ITEM_RECOMMEND = "item_recommend";
	public static final String TYPE_ITEM_BOX = "item_box";
	private BBTShareCardRecommendView recommendCard;
	private BBTShareCardItemBoxView itemBoxCard;
	private ImageView shareImageView;
	private ScrollView contentScroll;
	private GetCreateRecommendData recommendData;
	private GetUserItemRecommendData userItemData;
	private ItemBoxDetail itemBoxDetail;
	
	private TextView addScoreText;
	private ImageView wechatCircleButton;
	private ImageView cancelButton;
	/**
	 * The starting screen sets these static bitmaps before launch. Both are cleared in
	 * onDestroy.
	 */
	public static List<Bitmap> cardBitmaps;
	public static Map<Integer, Bitmap> itemBoxImages;
	/**
	 * shareBitmap stays null until the capture listener runs, and the share button sends whatever
	 * it holds at click time.
	 */
	private Bitmap shareBitmap;

	private String flag;
	
	/**
	 * The flag branch in onCreate sets this value, and it is passed to ShareHelper.shareByType.
	 */
	private int shareType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BlurBehind.getInstance()
		.withAlpha(50)
		.withFilterColor(Color.parseColor("#000000"))
		.setBackground(this);
		setContentView(R.layout.activity_recommend_success);
		
		// All three data extras are read, but only the one that matches flag is used afterwards.
		recommendData = (GetCreateRecommendData) getIntent().getSerializableExtra("recommenddata");
		userItemData = (GetUserItemRecommendData)getIntent().getSerializableExtra("useritemdata");
		itemBoxDetail = (ItemBoxDetail)getIntent().getSerializableExtra("itembox");
		flag = getIntent().getStringExtra("flag");
		contentScroll = (ScrollView) findViewById(R.id.bbt_success_scroll);
		recommendCard = (BBTShareCardRecommendView) findViewById(R.id.bbt_recommend_success_share_view);
		itemBoxCard = (BBTShareCardItemBoxView) findViewById(R.id.bbt_item_box_success_share_view);
		
		// The progress indicator stays up until the card listener calls dismissProgress, which it
		// does whether the card succeeded or failed.
		showLoading(true);
		shareImageView = (ImageView) findViewById(R.id.bbt_success_share_view);
		addScoreText = (TextView) findViewById(R.id.bbt_success_addmgs_text);
		
		if ( recommendData != null ) {
		}
		wechatCircleButton = (ImageView) findViewById(R.id.bbt_success_share_wxcircle);
		wechatCircleButton.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				// 向微信朋友圈分享
				ShareData data = new ShareData();
				data.image_bitmaps = shareBitmap;
				// The share-success payload comes from whichever data object matches flag.
				if(flag.equals(TYPE_ITEM_RECOMMEND)){
					data.share_onsuccess = recommendData.shareOnSuccess;
				}else if(flag.equals(TYPE_ITEM_BOX)){
					data.share_onsuccess = itemBoxDetail.shareOnSuccess;
				}else if(flag.equals(TYPE_USER_ITEM_RECOMMEND)){
					data.share_onsuccess = userItemData.shareOnSuccess;
				}
				// RESULT_OK is set before sharing, so the caller receives it whenever this
				// activity finishes.
				BBTRecommendSuccessActivity.this.setResult(RESULT_OK);
				ShareHelper.getInstance().shareByType(BBTRecommendSuccessActivity.this, shareType, data, SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		cancelButton = (ImageView) findViewById(R.id.bbt_success_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BBTRecommendSuccessActivity.this.setResult(RESULT_OK);
				finish();
			}
		});
		if(flag.equals(TYPE_ITEM_RECOMMEND)){
			shareType = 8;
			recommendCard.setListener(new BBTShareCardRecommendView.ReadyListener() {
				@Override
				public void onReady(boolean success) {
					if(success){
						// Capture waits for a layout pass in which the scroll view has a size. The
						// listener then removes itself, so the bitmap is taken only once.
						contentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int width = contentScroll.getWidth();
								int height = contentScroll.getHeight();
								if(width > 0 && height > 0){
									contentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									shareBitmap = ScreenshotUtil.captureScrollViewToBitmap(contentScroll);
									shareImageView.setImageBitmap(shareBitmap);
								}
							}
						});
					}
					dismissProgress();
				}
			});
			recommendCard.bindCreateRecommend(recommendData, cardBitmaps);
			// The score line is the server's message followed by the points label and addScore.
			addScoreText.setText(buildScoreSpan(recommendData.addScoreMsg,"积分+"+String.valueOf(recommendData.addScore)));
			itemBoxCard.setVisibility(View.GONE);
		}else if (flag.equals(TYPE_ITEM_BOX)){
			shareType = 9;
			itemBoxCard.setListener(new BBTShareCardItemBoxView.ItemBoxListener() {
				
				@Override
				public void onResult(boolean result) {
					if(result){
					contentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							int width = contentScroll.getWidth();
							int height = contentScroll.getHeight();
							if(width > 0 && height > 0){
								contentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								shareBitmap = ScreenshotUtil.captureScrollViewToBitmap(contentScroll);
								shareImageView.setImageBitmap(shareBitmap);
						}
					}
				});
			}
					dismissProgress();
		}
			});
			itemBoxCard.bindDetail(itemBoxDetail, itemBoxImages);
			// The item box path reads the score message and score from string extras instead of a
			// data object.
			addScoreText.setText(buildScoreSpan(getIntent().getStringExtra("addScoreMsg"),"积分+"+getIntent().getStringExtra("addScore")));
			// The unused card is hidden, so the capture shows only one card.
			recommendCard.setVisibility(View.GONE);
		}else if (flag.equals(TYPE_USER_ITEM_RECOMMEND)){
			shareType = 8;
			recommendCard.setListener(new BBTShareCardRecommendView.ReadyListener() {
				@Override
				public void onReady(boolean success) {
					if(success){
						contentScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								int width = contentScroll.getWidth();
								int height = contentScroll.getHeight();
								if(width > 0 && height > 0){
									contentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									shareBitmap = ScreenshotUtil.captureScrollViewToBitmap(contentScroll);
									shareImageView.setImageBitmap(shareBitmap);
								}
							}
						});
					}
					dismissProgress();
				}
			});
			recommendCard.bindUserItemRecommend(userItemData, cardBitmaps);
			
			addScoreText.setText(buildScoreSpan(userItemData.addScoreMsg,"积分+"+String.valueOf(userItemData.addScore)));
			itemBoxCard.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The two ClickableSpans do nothing on click and only recolour and un-underline their ranges.
	 * Example: a desc of length 3 and a score of length 4 give spans [0,3) and [3,7).
	 */
	private SpannableStringBuilder buildScoreSpan(String desc,String score ){
		SpannableStringBuilder scoreStyle=new SpannableStringBuilder();
		ClickableSpan addMsgSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.bbt_color_font_ffffff));
				ds.setUnderlineText(false);
			}
		};
		int start=0;
		scoreStyle.append(desc);
		scoreStyle.setSpan(addMsgSpan, start, start+desc.length(), 0);
		start=start+desc.length();
		
		scoreStyle.append(score);
		ClickableSpan addScoreSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				
			}
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(getResources().getColor(R.color.bbt_welfare_bg));
				ds.setUnderlineText(false);
			}
		};
		scoreStyle.setSpan(addScoreSpan, start, start+score.length(), 0);
		return scoreStyle;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the statics releases the passed-in bitmaps once this screen is gone, so the
		// next launch must set them again.
		cardBitmaps = null;
		itemBoxImages = null;
	}
}
