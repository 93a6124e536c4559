/*
 * Shows a swipeable pager of eight sticker cards, each combining a bundled drawable, a caption
 * built from the static userName and the static topCoverBitmap, with a row of indicator dots that
 * follows the swipe. Each of the three bottom buttons first screenshots the page whose view id
 * equals currentPage into shareImageView, then screenshots coverLayout. The two share buttons hand
 * that second image to ShareHelper for WeChat or WeChat Moments. The download button writes it as
 * a PNG through a background SaveCoverTask. Apart from being cleared in onDestroy, the two statics
 * are only read here.
 */
package com.baozi.bangbangtang.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baozi.bangbangtang.AppContext;
import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.main.BaseActivity;
import com.baozi.bangbangtang.model.ShareData;
import com.baozi.bangbangtang.thirdparty.ClipViewPager.ClipPageTransformer;
import com.baozi.bangbangtang.thirdparty.ClipViewPager.ClipViewPager;
import com.baozi.bangbangtang.thirdparty.ClipViewPager.adapter.RecyclingPagerAdapter;
import com.baozi.bangbangtang.util.BBTUtil;
import com.baozi.bangbangtang.util.ScreenshotUtil;
import com.baozi.bangbangtang.util.ShareHelper;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BBTCoverActivity extends BaseActivity {
	/**
	 * Read by every page caption built in CoverPagerAdapter.getView; being static lets the static
	 * adapter reach it without an activity reference.
	 */
	public static String userName;
	/**
	 * Top image drawn on every page; while it is null, all three buttons return without doing
	 * anything.
	 */
	public static Bitmap topCoverBitmap;
	private List<Integer> chartletIds;  //贴纸图片id链表
	/**
	 * Kept within 0..indicatorViews.size()-1 by the modulo in updateIndicator.
	 */
	private int currentIndex = 0; //当前指示器的位置
	/**
	 * Position last reported by onPageScrolled; because getView sets each page's id to its
	 * position, this value is used as a view id to find the visible page.
	 */
	private int currentPage;
	private LinearLayout indicatorLayout;   //指示器的布局
	public ArrayList<ImageView> indicatorViews = new ArrayList<ImageView>(); //指示器数组

	private ClipViewPager viewPager;
	private CoverPagerAdapter pagerAdapter;
	private BBTActionBar actionBar;
	private LinearLayout weixinButton;
	private LinearLayout wxCircleButton;
	private LinearLayout downloadButton;
	private LinearLayout coverLayout;
	
	private ImageView shareImageView;
	
	private SimpleDateFormat dateFormat;
	private ShareData shareData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_demo);
		
		// Creates the directory that SaveCoverTask writes into; mkdirs also creates any missing
		// parent directories.
		File file = new File("/sdcard/BonBonWork");
		if(!file.exists()) {
			file.mkdirs();
		}
		
		shareData = new ShareData();
		
		viewPager = (ClipViewPager) findViewById(R.id.bbt_content_viewpager);
		actionBar = (BBTActionBar) findViewById(R.id.bbt_content_actionbar);
		
		indicatorLayout = (LinearLayout) findViewById(R.id.bbt_content_layout_indicator);
		
		actionBar.setBackButtonImage(R.drawable.backbutton_titlebar);
		
		// One formatter reused for every saved file name, producing a 14-digit local timestamp.
		dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		
		coverLayout = (LinearLayout) findViewById(R.id.bbt_cover_view_layout);
		
		shareImageView = (ImageView) findViewById(R.id.bbt_cover_look_image_share);
		
		actionBar.setBackButtonListener(new DebouncedClickListener () {

			@Override
			public void onDebouncedClick(View v) {
				finish();
				overridePendingTransition(
						R.anim.activity_finish, R.anim.activity_finish_exit);
			}
		});
		
		actionBar.setRightButtonVisible(View.INVISIBLE);
		actionBar.setTopTitle(getString(R.string.text_content_title));
		
        viewPager.setPageTransformer(true, new ClipPageTransformer());
        
		pagerAdapter = new CoverPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
				// Fires repeatedly during a swipe with the index of the leftmost visible page, so
				// the dots and currentPage follow the finger rather than waiting for
				// onPageSelected.
				updateIndicator(index);
				currentPage = index;
			}

			@Override
			public void onPageSelected(int position) {
				
			}
		});

		weixinButton = (LinearLayout) findViewById(R.id.bbt_content_weixin);
		weixinButton.setOnClickListener(new DebouncedClickListener () {

			@Override
			public void onDebouncedClick(View v) {
				// Nothing is captured or shared until a cover image exists.
				if(topCoverBitmap == null) {
					return;
				}

				// Finds the page by the id that getView gave it. The page image is placed in
				// shareImageView before coverLayout is captured, so the second capture includes it
				// if shareImageView sits inside coverLayout.
				Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(viewPager.findViewById(currentPage));
				shareImageView.setImageBitmap(bitmap);
				
				Bitmap image = ScreenshotUtil.captureViewToBitmap(coverLayout);
				shareData.image_bitmaps = image;
				// The 6 is passed through as ShareHelper's share type, and the captured image
				// travels inside shareData.
				ShareHelper.getInstance().shareByType(BBTCoverActivity.this, 6, shareData, SHARE_MEDIA.WEIXIN);
			}
		});
		
		wxCircleButton = (LinearLayout) findViewById(R.id.bbt_content_wxcircle);
		wxCircleButton.setOnClickListener(new DebouncedClickListener () {

			@Override
			public void onDebouncedClick(View v) {
				if(topCoverBitmap == null) {
					return;
				}
				
				// Same capture steps as the WeChat button; only the target platform passed to
				// ShareHelper differs.
				Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(viewPager.findViewById(currentPage));
				shareImageView.setImageBitmap(bitmap);
				
				Bitmap image = ScreenshotUtil.captureViewToBitmap(coverLayout);
				shareData.image_bitmaps = image;
				ShareHelper.getInstance().shareByType(BBTCoverActivity.this, 6, shareData, SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
		
		downloadButton = (LinearLayout) findViewById(R.id.bbt_content_download);
		downloadButton.setOnClickListener(new DebouncedClickListener () {

			@Override
			public void onDebouncedClick(View v) {
				if(topCoverBitmap == null) {
					return;
				}

				Bitmap bitmap = ScreenshotUtil.captureViewToBitmap(viewPager.findViewById(currentPage));
				shareImageView.setImageBitmap(bitmap);
				
				Bitmap image = ScreenshotUtil.captureViewToBitmap(coverLayout);
				// Shows a loading indicator, which SaveCoverTask.showResult dismisses whether the
				// write succeeds or fails.
				showLoading(true);
				new SaveCoverTask().execute(image);
			}
		});
		
		initChartlets();
	}
	
	/*
	 * 初始化贴纸
	 */
	private void initChartlets() {
		
		// The order of this list fixes both the page order and the number of indicator dots.
		chartletIds = new ArrayList<Integer>();
		chartletIds.add(R.drawable.chartlet001);
		chartletIds.add(R.drawable.chartlet002);
		chartletIds.add(R.drawable.chartlet003);
		chartletIds.add(R.drawable.chartlet004);
		chartletIds.add(R.drawable.chartlet005);
		chartletIds.add(R.drawable.chartlet006);
		chartletIds.add(R.drawable.chartlet007);
		chartletIds.add(R.drawable.chartlet008);

		// Keeps as many pages attached on each side as there are stickers, so every page view
		// stays alive and viewPager.findViewById(currentPage) can locate it.
		viewPager.setOffscreenPageLimit(chartletIds.size());
		pagerAdapter.addChartlets(chartletIds); //添加贴纸列表
		
		//添加指示器视图
		if (chartletIds != null) {
			int viewWidth = BBTUtil.dpToPx(10);
			int viewHeight = BBTUtil.dpToPx(3f);
			for (int i = 0; i < chartletIds.size(); i++) {
				ImageView mView = new ImageView(this);
				// Each dot is 20 by 20 raw pixels, not dp, with 3dp horizontal margins converted
				// to pixels.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
				params.setMargins(viewHeight, 0, viewHeight, 0);
				mView.setLayoutParams(params);
				// currentIndex is still 0 at this point, so every dot first takes the selected
				// background; the updateIndicator call after the loop resets all but the first.
				if (currentIndex == 0) {
					mView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
				} else {
					mView.setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
				}
				indicatorLayout.addView(mView);
				indicatorViews.add(mView);
			}

			updateIndicator(currentIndex);
		}
	}
	
	/**
	 * 更新指示器
	 * @param index
	 */
	public void updateIndicator(int index) {

		// Wraps the index onto the dots: index 9 with 8 dots selects dot 1. At least one dot is
		// needed, because an empty list makes the modulo throw ArithmeticException.
		this.currentIndex = index % indicatorViews.size();
		// Resets every dot first so that exactly one ends up selected.
		for (int i = 0; i < indicatorViews.size(); i++) {
			indicatorViews.get(i).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_bg);
		}
		
		if(currentIndex < indicatorViews.size()) {
			indicatorViews.get(currentIndex).setBackgroundResource(R.drawable.bbt_carousel_image_indicator_selected_bg);
		}
	}
	
	/**
	 * Static nested class, so it holds no implicit activity reference; it reads the activity's
	 * statics directly and keeps its own copy of the sticker ids.
	 */
	public static class CoverPagerAdapter extends RecyclingPagerAdapter {
		
		private final Context context;
		private final List<Integer> chartlets = new ArrayList<Integer>();
		
		public CoverPagerAdapter(Context context) {
			super();
			this.context=context;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup container) {
			
			CoverLookView view;

			// Reuses a recycled page when one is given; recycled views are cast to CoverLookView,
			// the only view type this adapter creates.
			if (convertView == null) {
				view = new CoverLookView(context);
			} else {
				view = (CoverLookView) convertView;
			}

			// Tag and id are both set to the position; the activity's buttons use the id to find
			// the page to capture.
			view.setTag(position);
			view.setId(position);
			
			view.setBackgroundResource(R.drawable.bbt_shape_background);	
			view.setCoverLookImage(chartlets.get(position));	
			// If userName is null, string concatenation puts the literal text null into the
			// caption.
			view.setLookComment(buildCommentText("我是"+userName+"妈妈 这是我的", "#棒棒糖妈妈宣言#"));
			view.setTopCoverLookImage(topCoverBitmap);
			return view;
		}
		
		/**
		 * Builds two colored, non-underlined spans back to back. For a name of length 10 and a
		 * text of length 10, the first span covers 0..10 and the second 10..20.
		 */
		private SpannableStringBuilder buildCommentText(String name, String text) {
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(name);
			ClickableSpan clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					// This first span applies the default link styling before overriding color and
					// underline; the second span skips super, so only its color and underline are
					// set.
					super.updateDrawState(ds);
					ds.setColor(context.getResources().getColor(R.color.bbt_color_font_666666));
					ds.setUnderlineText(false);
				}
			};
			int index = 0;
			// index is 0 here, so the first span starts at the beginning of the builder.
			int start = index + index;
			int end = start + name.length();
			ssb.setSpan(clickableSpan, start, end, 0);

			index = end;
			ssb.append(text);
			clickableSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(context.getResources().getColor(R.color.bbt_color_font_333333));
					ds.setUnderlineText(false);
				}
			};
			start = index;
			end = start + text.length();
			ssb.setSpan(clickableSpan, start, end, 0);

			return ssb;
		}
		
		public void addChartlets(List<Integer> chartlets) {
			// Appends rather than replaces, so calling it twice duplicates the pages;
			// notifyDataSetChanged makes the pager pick up the new count.
			this.chartlets.addAll(chartlets);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return chartlets.size();
		}
	}
		
	@Override
	public void onBackPressed() {
		// Finishes the activity and plays the same exit animation as the action bar back button.
		super.onBackPressed();
		finish();
		overridePendingTransition(
				R.anim.activity_finish, R.anim.activity_finish_exit);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears the statics so a later launch does not show this session's name or image.
		topCoverBitmap = null;
		userName = null;
		viewPager = null;
		pagerAdapter = null;
		
		// chartletIds is filled in onCreate, so it is non-null here as long as onCreate completed.
		chartletIds.clear();
		chartletIds = null;
	}
	
	/**
	 * Inner, non-static class, so it can use the activity's dateFormat and string resources; the
	 * bitmap is written on a worker thread and the result is handled on the UI thread.
	 */
	private class SaveCoverTask extends AsyncTask <Bitmap, Void, Boolean> {
		
		/**
		 * Set on the background thread before the write, then read by showResult on the UI thread
		 * to tell the user where the file went.
		 */
		private String fileName;
		
		@Override
		protected Boolean doInBackground(Bitmap... bitmap) {
			return saveBitmap(bitmap);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			showResult(result);
		}
		
		protected Boolean saveBitmap(Bitmap... bitmap) {
			// 将内容保存到sd卡中
			Date date = new Date(System.currentTimeMillis());

			// 1.构造输出文件对象
			
			fileName = "BonBonWork"+dateFormat.format(date)+".png";
			// Names are BonBonWork, then 14 timestamp digits, then .png; two saves within the same
			// second get the same name, and FileOutputStream replaces the earlier file.
			final File file = new File("/sdcard/BonBonWork/", fileName);

			FileOutputStream out = null;
			try {
				// 2.使用FileOutputStream指定保存文件
				out = new FileOutputStream(file);
				// 3.将bitmap对象的数据写入out
				bitmap[0].compress(Bitmap.CompressFormat.PNG, 100, out);
				// 4.写出所有数据
				out.flush();
				// 5.关闭资源
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				// The close in finally covers the exception paths, where the close inside try was
				// skipped; on success the stream is closed a second time.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return true;
		}
		
		protected void showResult(Boolean result) {
			// Pairs with the showLoading(true) call in the download button.
			dismissProgress();

			if (result) {
				// The success message ends with the generated file name.
				Toast.makeText(AppContext.getInstance(),
						getString(R.string.text_content_download_message_ok)+fileName,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(AppContext.getInstance(),
						getString(R.string.text_content_download_message_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
