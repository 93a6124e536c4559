/*
 * Builds a tip bubble entirely in code. A right-aligned vertical outer layout holds a
 * rounded-background bubble containing a title and content text, with a triangle pointer image
 * below the bubble. Once the title is first laid out with a non-zero size, the content text's
 * width is fixed to the title's width. setImageRightMargin moves the pointer, and setTitle and
 * setContent hide their text view when given null or empty text.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.LXTextView;

public class SellItemTipBubbleView extends LinearLayout {

	private Context context;
	
	private LinearLayout outerLayout;
	private LinearLayout bubbleLayout;
	
	private TextView titleTextView;
	private TextView contentTextView;
	private ImageView triangleView;
	
	public SellItemTipBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SellItemTipBubbleView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.context = context;
		
		outerLayout = new LinearLayout(this.context);
		ViewGroup.LayoutParams outerParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		outerLayout.setLayoutParams(outerParams);
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		// Right gravity pins both the bubble and the triangle to the right edge, so the triangle's
		// right margin moves it left from that edge.
		outerLayout.setGravity(Gravity.RIGHT);
		addView(outerLayout);
		
		bubbleLayout = new LinearLayout(this.context);
		ViewGroup.LayoutParams bubbleParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bubbleLayout.setLayoutParams(bubbleParams);
		bubbleLayout.setBackgroundResource(R.drawable.bbt_round_corner_enterprise_color);
		bubbleLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.addView(bubbleLayout);

		final int paddingLarge = this.context.getResources().getDimensionPixelSize(R.dimen.ds20);
		final int paddingSmall = this.context.getResources().getDimensionPixelSize(R.dimen.ds10);

	    titleTextView = new LXTextView(this.context);
		LayoutParams tParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tParams.setMargins(paddingLarge, paddingLarge, paddingLarge, 0);
		titleTextView.setLayoutParams(tParams);
		titleTextView.setTextColor(this.context.getResources().getColor(R.color.black));
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// The pixel size divided by scaledDensity gives an sp value, which setTextSize scales back
		// to the same pixel size. For example, 42 px at a scaledDensity of 3.0 becomes 14 sp,
		// which is drawn as 42 px again.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getDimensionPixelSize(R.dimen.fontsize28) / metrics.scaledDensity);
		bubbleLayout.addView(titleTextView);
		
		// Once the title is laid out, match the content width to it
		titleTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			// contentTextView is assigned just below, before any layout pass can fire this. The
			// listener is removed only after a non-zero size, so while the title is GONE it runs
			// on every layout. The new params keep the small top margin.
			@Override
			public void onGlobalLayout() {
				int width = titleTextView.getWidth();
				int height = titleTextView.getHeight();
				if (width > 0 && height > 0) {
					titleTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					
					LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
					lp.setMargins(paddingLarge, paddingSmall, paddingLarge, paddingLarge);
					contentTextView.setLayoutParams(lp);
				}
			}
		});
	    
		// Assigned after the layout listener was registered. The listener reads this field when it
		// runs.
		contentTextView = new LXTextView(this.context);
		LayoutParams cParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cParams.setMargins(paddingLarge, paddingSmall, paddingLarge, paddingLarge);
		contentTextView.setLayoutParams(cParams);
		contentTextView.setTextColor(this.context.getResources().getColor(R.color.bbt_color_font_333333));
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.context.getResources().getDimensionPixelSize(R.dimen.fontsize26) / metrics.scaledDensity);
		bubbleLayout.addView(contentTextView);
		
		// The triangle is ds40 wide, and its height follows the drawable.
		int width = this.context.getResources().getDimensionPixelSize(R.dimen.ds40);
		triangleView = new ImageView(this.context);
		ViewGroup.LayoutParams iParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		triangleView.setLayoutParams(iParams);
		triangleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		triangleView.setImageResource(R.drawable.ic_triangle);
		outerLayout.addView(triangleView);
	}
	
	public void setImageRightMargin(int rightMargin) {
		// The cast holds because adding the view to the LinearLayout outerLayout replaced the
		// plain ViewGroup.LayoutParams with LinearLayout.LayoutParams.
		LayoutParams params = (LayoutParams)triangleView.getLayoutParams();
		params.rightMargin = rightMargin;
		triangleView.setLayoutParams(params);
	}

	/**
	 * Null or empty text hides the title. Fake bold is applied again on each call that shows it.
	 */
	public void setTitle(String title) {
		if (title != null && title.length() > 0) {
			titleTextView.setVisibility(VISIBLE);
			titleTextView.setText(title);
			titleTextView.getPaint().setFakeBoldText(true);
		} else {
			titleTextView.setVisibility(GONE);
		}
	}
	
	/**
	 * Null or empty text removes the content view from layout.
	 */
	public void setContent(String content) {
		if (content != null && content.length() > 0) {
			contentTextView.setVisibility(VISIBLE);
			contentTextView.setText(content);
		} else {
			contentTextView.setVisibility(GONE);
		}
	}

}
