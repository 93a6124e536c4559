/*
 * Lays tag views over an image at positions stored as fractions of the drawn image area, and turns
 * drags, taps and bounds checks back into those fractions. fitImageToRatio sets displayWidth and
 * displayHeight and sizes the overlay, so it must run before tags are placed; every placement,
 * clamp and save multiplies or divides by those two values. refreshPoints rebuilds the tag views
 * from the point list. It places each one by an anchor offset that comes from the static
 * tagAnchors cache or is estimated and then corrected after the first real layout. Changing a
 * point's direction or position removes its cache entry, so the next refresh recomputes it.
 */
package com.baozi.bangbangtang.post;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.AnimTagView;
import com.baozi.bangbangtang.common.view.BBTTagView;
import com.baozi.bangbangtang.model.basic.MsgPoint;
import com.baozi.bangbangtang.util.ImageHelper;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BBTPointContainerLayout extends RelativeLayout implements BBTTagView.TagMoveListener {
	private Context context;
	
	/**
	 * Cached horizontal distance from a tag view's left edge to its marker, kept per MsgPoint;
	 * refreshPoints reads only anchorOffset back.
	 */
	public static class AnchorInfo {
		public float anchorOffset;
		public int   anchorWidth;
		public int   anchorHeight;
	}

	private List<MsgPoint> points;

	private static final int TAG_SPACING = 4;
	private RoundedImageView mainImageView;
	private Bitmap currentBitmap;
	private RelativeLayout pointLayout;
	
	private int offsetX;		//当图片的长宽比和容器不同时， 图片与容器左端的距离
	private int offsetY;    	//当图片的长宽比和容器不同时， 图片与容器上边缘的距离
	private int displayWidth;	//实际上绘图时图片的宽度
	private int displayHeight;	//实际上绘图时图片的高度

	/**
	 * An ACTION_UP that comes within this many milliseconds of the last forwarded tap is dropped
	 * by onTouchEvent.
	 */
	public static final int CLICK_INTERVAL_MS = 1300;
    private long lastTapTime = 0;
	private GestureDetector gestureDetector;
	private OnPointLayoutListener pointListener;
	private boolean canMoveTag = false;
	
	/**
	 * 为了避免重复计算标签View的宽度，这里需要锚点信息缓存
	 * MsgPoint决定一个标签， 如果direction不变，可直接利用之前的缓存做计算
	 */
	private static HashMap<MsgPoint, AnchorInfo> tagAnchors;
	
	/**
	 * onPointTapped receives the ACTION_UP position in this container's own coordinates, and
	 * onTagTapped receives the clicked tag view.
	 */
	public static interface OnPointLayoutListener {
		void onPointTapped(int x, int y);
		void onTagTapped(BBTTagView view);
	}

	
	public BBTPointContainerLayout(Context context) {
		super(context);
		init(context);
	}
	
	public BBTPointContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context ctx){
		context = ctx;

		// The cache is static, so the first instance creates it and all later instances share it;
		// its entries outlive the view that made them.
		if ( tagAnchors == null ) {
			tagAnchors = new HashMap<MsgPoint, AnchorInfo>();
		}
		
		inflate(context, R.layout.view_point_container, this);
		mainImageView = (RoundedImageView) findViewById(R.id.bbt_point_container_imageview_main);
		
		setBackgroundColor(context.getResources().getColor(R.color.bbt_color_font_f2f2f2));
		pointLayout = (RelativeLayout) this.findViewById(R.id.bbt_point_container_point_layout);
	}

	/**
	 * 将画布调整到特定宽高比
	 * @param w :  宽度
	 * @param h :  高度
	 * @param ratio :  宽高比
	 */
	public void fitImageToRatio(int w, int h, float ratio){
		// The overlay is fitted inside a w×h box at the given width/height ratio. Example: w=1080,
		// h=1080, ratio=1.5 gives winRatio 1.0, so the wider branch gives displayWidth 1080,
		// displayHeight 720, offsetY 180 and an overlay 720 high.
		LayoutParams layoutParams = (LayoutParams) pointLayout.getLayoutParams();
		float winRatio = (float) w / h;
		// Ratios within 0.01 of the box ratio count as equal, so the image fills the whole box.
		if (Math.abs(ratio - winRatio) > 0.01){
			if ( ratio > winRatio ) {
				displayWidth = w;
				displayHeight = (int) ((float)w/ratio);
				offsetY = (int) ((h - displayHeight) / 2f);
				offsetX = 0;
				layoutParams.width = LayoutParams.MATCH_PARENT;
				layoutParams.height = displayHeight;
				
			} else {
				displayWidth = (int) ((float) h * ratio);
				displayHeight = h;
				offsetY = 0;
				offsetX = (int) ((w - displayWidth) / 2f);
				layoutParams.width = displayWidth;
				layoutParams.height = LayoutParams.MATCH_PARENT;
				
			}
		} else {
			displayWidth = w;
			displayHeight = h;
			offsetY = 0;
			offsetX = 0;	
			layoutParams.width = LayoutParams.MATCH_PARENT;
			layoutParams.height = LayoutParams.MATCH_PARENT;
		}
		
		pointLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 根据传入的参数设置图片位置和大小
	 * @param param
	 */
	public void setImageLayoutParam(LayoutParams param){
		mainImageView.setLayoutParams(param);
	}

	public void applyCornerRadius(float tl_r, float tr_r, float br_r, float bl_r){
		// Any positive radius rounds the image and makes the background transparent so the corners
		// show through; all zeros give a grey fill instead.
		if ( tl_r > 0 || tr_r > 0 || br_r > 0 || bl_r > 0) {
			mainImageView.setCornerRadius(tl_r, tr_r, br_r, bl_r);
			setBackgroundColor(context.getResources().getColor(R.color.bbt_color_transparent));
		} else {
			setBackgroundColor(context.getResources().getColor(R.color.bbt_color_dddddd));
		}
	}
	
	public void setCanMoveTag(boolean enable){
		canMoveTag = enable;
	}
	
	public void setPointList(List<MsgPoint> pts){
		points = pts;
		refreshPoints();
	}
	
	public void refreshPoints(){
		// Old tag views are removed first, so calling this again never duplicates tags.
		removeTagViews();
		if ( points != null && points.size() > 0 ) {
			// 计算宽度、高度
			for ( final MsgPoint pt : points ){
				if ( pt == null ) {
					continue;
				}
				// A direction of 0 gives a right-facing tag; any other value gives a left-facing
				// one.
				final BBTTagView view = new BBTTagView(context, 
							(pt.direction == 0) ? BBTTagView.BBTagViewDirection.BBTagViewDirection_Right
											    : BBTTagView.BBTagViewDirection.BBTagViewDirection_Left);

				final RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				view.setMsgPoint(pt);
				view.setOnMoveEventListener(this);
				pointLayout.addView(view);
				// The tag's measured text rect gives its vertical centre and, for left-facing
				// tags, its width; the anim rect is the marker, whose centre is the anchor placed
				// on the point.
				final Rect rect = view.measureRect(pt.msg);
				final float hh = rect.height()/2.f; 
				float w1 = 0;
				if ( pt.direction != 0 ){
					w1 = rect.width();
				}
				
				float w3 = view.getAnimRect().width()/2.f;
				float anchor = 0;
				AnchorInfo info = tagAnchors.get(pt);
				if ( info != null ) {
					anchor = info.anchorOffset;
				} else {
					if ( pt.direction == 0 ) {
						// w1 is 0 for right-facing tags, so the anchor is half the marker width.
						// For left-facing tags it is the tag width minus half the marker width;
						// for example, width 200 and marker 20 give 190.
						anchor = w1 + w3;
					} else {
						anchor = w1 - w3;
					}
				}
				
				// Margins put the anchor on the point. Example: pt.x=0.5, displayWidth 720 and
				// anchor 190 give leftMargin 170; pt.y=0.25, displayHeight 480 and rect height 40
				// give topMargin 100.
				param.topMargin = (int) (pt.y * displayHeight - hh);
				param.leftMargin = (int) (pt.x * displayWidth - anchor);
				view.setLayoutParams(param);

				// Once the view has a real width, the anchor is recomputed from it and cached. The
				// listener stays attached until a layout reports a width above 0 or the view has been
				// removed.
				if ( info == null ) {
					final float finalW3 = w3;
					view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// A view that a later refresh has detached before it got a width stops
							// here without writing to the cache.
							if ( view.getParent() == null ) {
								pointLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								return;
							}
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) view.getLayoutParams();
							if ( view.getWidth() > 0) {
								AnchorInfo info = new AnchorInfo();
								view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								
								// The real laid-out width replaces the measureRect estimate for
								// left-facing tags; right-facing tags keep half the marker width.
								if ( pt.direction == 0 ) {
									info.anchorOffset = finalW3;
								} else {
									info.anchorOffset = view.getWidth() - finalW3;
								}

								param.leftMargin = (int) (pt.x * displayWidth - info.anchorOffset);
								
								info.anchorWidth = view.getWidth();
								view.setLayoutParams(param);
								// Later refreshes of this point reuse the entry and skip this
								// second layout pass until a move, save, clamp or direction change
								// removes it.
								tagAnchors.put(pt, info);
							}
						}
					});
				}
				
				// 设置事件
				view.setClickable(true);
				if ( pt.msgType == 1 ) {
					// 显示小店图标
					view.setTagShowShop(true);
				} else {
					view.setTagShowShop(false);
				}
				if ( pt.likeDegree == 1) {
					view.setShowBabyLove(true);
				} else {
					view.setShowBabyLove(false);
				}
			}
		}
		requestLayout();
		invalidate();
	}

	private void removeTagViews(){
		// Views are collected first and removed afterwards, because removing inside the index loop
		// would shift later children down and skip some of them; children that are not tag views
		// stay.
		ArrayList<View> nodes = new ArrayList<View>();
		for ( int i = 0; i < pointLayout.getChildCount(); i++ ) {
			View v = pointLayout.getChildAt(i);
			if ( v instanceof BBTTagView ) {
				nodes.add(v);
			} else if ( v instanceof AnimTagView ) {
				nodes.add(v);
			}
		}
		for ( View v : nodes ) {
			pointLayout.removeView(v);
		}
	}
	
	/**
	 * 处理手势识别
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps the rest of the gesture coming to this view; only
		// ACTION_UP triggers a tap.
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	Log.d("homer", " = ACTION_DOWN");
	            break;
	
	        case MotionEvent.ACTION_UP:
	        	Log.d("homer", " = ACTION_UP");
				long currentTime = Calendar.getInstance().getTimeInMillis();

				// Example: ups at 1000, 2000 and 2400 ms forward the first, drop the second (1000
				// ≤ 1300) and forward the third (1400 > 1300); lastTapTime starts at 0, so the
				// first tap passes.
				if ( (currentTime - lastTapTime) > CLICK_INTERVAL_MS ) {
					lastTapTime = currentTime;
					 notifyTap(event);
				}
	            break;
	
	        case MotionEvent.ACTION_MOVE:
	        	Log.d("homer", " = ACTION_MOVE");
	            break;
	
	        default:
	            break;
	    }
		return true;
		
	}

	
	public void setImageBitmap(Bitmap bmp){
		mainImageView.setImageBitmap(bmp);
		// The stored bitmap is what cropAroundPoint scales and cuts from.
		currentBitmap = bmp;
	}
	
	public ImageView getMainImageView(){
		return mainImageView;
	}

	/**
	 * 根据传入的点截取一张图像
	 * @param absX : 点在视图中的x坐标
	 * @param absY : 点在视图中的y坐标
	 * @return 截取的图像
	 */
	public Bitmap cropAroundPoint(int absX, int absY){
		// A 150×200 view-pixel box centred on the point is slid inside the image view without
		// being shrunk. Example: absX 30 gives left −45, which shifts to 0..150.
		Rect cropRect = new Rect(absX-75, absY-100, absX+75, absY+100);
		Rect containRect = new Rect(0, 0, mainImageView.getMeasuredWidth(), mainImageView.getMeasuredHeight());
		
		//边界判断
		if ( !containRect.contains(cropRect) ){
			if ( cropRect.left < 0 ) {
				cropRect.offset(-cropRect.left, 0);
			}
			if ( cropRect.top < 0 ) {
				cropRect.offset(0, -cropRect.top);
			}
			if ( cropRect.right > containRect.right ) {
				cropRect.offset(containRect.right - cropRect.right, 0);
			}
			
			if ( cropRect.bottom > containRect.bottom ) {
				cropRect.offset(0, containRect.bottom - cropRect.bottom);
			}
		}
		
		float ratio = 1;
		if ( currentBitmap != null ) {
			// View pixels are converted to bitmap pixels by the width ratio alone, and that ratio
			// is applied to both axes. Example: view 720, bitmap 1440 gives ratio 2, so 0..150
			// becomes 0..300.
			ratio = (float)currentBitmap.getWidth()/mainImageView.getMeasuredWidth();
		}
		
		Rect cropRect2 = new Rect((int) (cropRect.left*ratio), 
								  (int) (cropRect.top*ratio), 
								  (int) (cropRect.right*ratio), 
						          (int) (cropRect.bottom*ratio));
		 
		Bitmap bmp = ImageHelper.cropBitmap(currentBitmap, cropRect2);
		return bmp;
	}
	
	private void notifyTap(MotionEvent event){
          if ( pointListener != null) {
        	  // The raw event position is relative to this container; offsetX and offsetY are not
        	  // subtracted.
        	  int x = (int) event.getX();
        	  int y = (int) event.getY();
        	  
        	  pointListener.onPointTapped(x, y);
          }
	}
	
	public void setOnPointLayoutListener(OnPointLayoutListener l){
		pointListener = l;
	}

	
	/**
	 * 翻转标签的方向
	 * @param msgPoint
	 */
	public void toggleDirection(MsgPoint msgPoint){
		// Flips between 0 and 180, and any nonzero direction becomes 0. The tag view is not
		// rebuilt here; the change shows after the next refreshPoints.
		if ( msgPoint != null ) {
			if ( msgPoint.direction == 0 ) {
				msgPoint.direction = 180;
			} else {
				msgPoint.direction = 0;
			}
			tagAnchors.remove(msgPoint);
		}
	}
	
	/**
	 * 标签超出边界时翻转标签的方向
	 * @param msgPoint
	 */
	public void adjustDirection(MsgPoint msgPoint){
		// The tag view is matched by object identity; if none matches, the rect stays empty and
		// the direction is kept. Example: displayWidth 720, x 600 and tag width 200 give 120 <
		// 200, so the tag flips to left-facing.
		if ( msgPoint != null ) {
			final float x = msgPoint.x * displayWidth;
			final float y = msgPoint.y * displayHeight;
			
			Rect tagRect = new Rect(0, 0, 0, 0);
			for ( int i = 0; i < pointLayout.getChildCount(); i++ ){
				View v = pointLayout.getChildAt(i);
				if ( v instanceof BBTTagView ) {
					BBTTagView tv = (BBTTagView) v;
					if ( tv.getMsgPoint() == msgPoint ) {
						tagRect = tv.measureRect(msgPoint.msg);
					}
				}
			}
			
			//当前是向右
			if ( msgPoint.direction == 0 ){
				if ( displayWidth - x < tagRect.width()  ) {
					msgPoint.direction = 180;
				} 
								
			} else { //向左
				if ( x - tagRect.width() < 0 ) {
					msgPoint.direction = 0;
				} 
				
			}
			
			tagAnchors.remove(msgPoint);
		}
	}
	
	/**
	 * 移动标签
	 * @param tagView
	 * @param tx
	 * @param ty
	 */
	public void moveTag(BBTTagView tagView, float tx, float ty ){
		
		// The drag delta is added to the current margins, then clamped so the whole tag rect stays
		// inside the display area. Example: left 700 with rect width 200 and displayWidth 720
		// becomes 520.
		LayoutParams params = (LayoutParams) tagView.getLayoutParams();
		
		int top = params.topMargin + (int)ty;
		int left = params.leftMargin + (int)tx;
		
		final Rect rect = tagView.measureRect(null);
		if ( top > (displayHeight - rect.height()) ) {
			top = displayHeight - rect.height();
			
		} else if ( top < 0 ) {
			top = 0;
		}
		if ( left > (displayWidth - rect.width()) ) {
			left = displayWidth - rect.width();
			
		} else if ( left < 0 ) {
			left = 0;
		}
		
		params.topMargin = top;
		params.leftMargin = left;
		
		tagView.setLayoutParams(params);		
		
		// 清除锚点缓存
		MsgPoint p = tagView.getMsgPoint();
		if ( p != null ) {
			tagAnchors.remove(p);
		}
	}
	
	/**
	 * Reverses the placement in refreshPoints: the anchor is recovered from the margins and
	 * divided back into fractions. Example: a right-facing tag with leftMargin 100 and marker 20
	 * gives x 110, so point.x is 110/720.
	 */
	public void saveTagPosition(BBTTagView tagView){
		if ( tagView != null ){
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
			final Rect rect = tagView.measureRect(null);
			final Rect animRect = tagView.getAnimRect();
			
			MsgPoint point = tagView.getMsgPoint();
			float x = 0, y = 0;
			if ( point.direction == 0 ) { //方向：向右
				x = param.leftMargin + animRect.width()/2f;
				y = param.topMargin + rect.height()/2f;
			} else { //方向：向左
				x = param.leftMargin + rect.width() - animRect.width()/2f;
				y = param.topMargin + rect.height()/2f;
			}
			
			point.x = x/ displayWidth;
			point.y = y/ displayHeight;
			
			tagAnchors.remove(point);
		}
	}
	
	/**
	 * 防止超出边界
	 */
	public void clampPoint(MsgPoint point){
		// Keeps the anchor where the whole tag fits horizontally. Vertically, the anchor is kept
		// between one tag height from the top and one tag height from the bottom. Example:
		// right-facing, displayWidth 720, rect 200, marker 20 gives x in [10, 530].
		if ( point != null){
			BBTTagView tagView = null;
			for ( int i = 0; i < pointLayout.getChildCount(); i++ ) {
				View v = pointLayout.getChildAt(i);
				if ( v instanceof BBTTagView && ((BBTTagView) v).getMsgPoint() == point ){
					tagView = (BBTTagView) v;
				}
			}
			
			if ( tagView != null ) {
				final Rect rect = tagView.measureRect(null);
				final Rect animRect = tagView.getAnimRect();
				
				float x = point.x * displayWidth;
				float y = point.y * displayHeight;
				
				float maxW = 0, minW = 0;
				if ( point.direction == 0 ) {
					maxW = displayWidth - rect.width() + animRect.width()/2;
					minW = animRect.width()/2;
				} else {
					maxW = displayWidth - animRect.width()/2;
					minW = rect.width() - animRect.width()/2;
				}
				
				float maxH, minH;
				maxH = displayHeight - rect.height();
				minH = rect.height();
				
				float finalX = 0, finalY = 0;
				if ( x > maxW ){
					finalX = maxW;
				} else if ( x < minW ) {
					finalX = minW;
				} else {
					finalX = x;
				}
				
				if ( y > maxH ) {
					finalY = maxH;
				} else if ( y < minH ) {
					finalY = minH;
				} else {
					finalY = y;
				}
				
				point.x = finalX/displayWidth;
				point.y = finalY/displayHeight;
				tagAnchors.remove(point);
			}
		}
	}
	
	@Override
	public void onTagDrag(BBTTagView tagView, MotionEvent event, float x, float y) {
		// Drags only move the view; a release also writes the final position back into the
		// MsgPoint. Clicks reach the listener whatever canMoveTag says.
		if ( canMoveTag ) {
			moveTag(tagView, x, y);
		}
	}

	@Override
	public void onTagRelease(BBTTagView tagView, MotionEvent event, float x, float y) {
		if ( canMoveTag ) {
			moveTag(tagView, x, y);
			saveTagPosition(tagView);
		}
	}

	@Override
	public void onTagClick(BBTTagView tagView, MotionEvent event) {
		if ( pointListener != null ) {
			pointListener.onTagTapped(tagView);
		}
	}
}
