// Stand-in for EaseUI (com.hyphenate.easeui), the Hyphenate chat UI kit, which can't be had.
// Built in code: a left button, a centred title (under the app's id "title") and a right button.
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds a left image slot, a centred title and a right image slot in code, each 48dp high; unlike
 * EaseUI's title bar, which reads its title, images and background from the layout's attributes,
 * this stub reads none of them, so the title and images appear only through the setters.
 */
public class EaseTitleBar extends RelativeLayout {

    protected FrameLayout leftLayout;
    protected ImageView leftImage;
    protected FrameLayout rightLayout;
    protected ImageView rightImage;
    protected TextView titleView;

    public EaseTitleBar(Context context) {
        this(context, null);
    }

    public EaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(height);

        leftLayout = new FrameLayout(context);
        leftImage = new ImageView(context);
        leftImage.setScaleType(ImageView.ScaleType.CENTER);
        leftLayout.addView(leftImage, new FrameLayout.LayoutParams(height, height));
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        addView(leftLayout, leftParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        int titleId = getResources().getIdentifier("title", "id", context.getPackageName());
        if (titleId != 0) {
            titleView.setId(titleId);
        }
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(titleView, titleParams);

        rightLayout = new FrameLayout(context);
        rightImage = new ImageView(context);
        rightImage.setScaleType(ImageView.ScaleType.CENTER);
        rightLayout.addView(rightImage, new FrameLayout.LayoutParams(height, height));
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightLayout, rightParams);
    }

    public void setLeftImageResource(int resId) {
        leftImage.setImageResource(resId);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setRightLayoutVisibility(int visibility) {
        rightLayout.setVisibility(visibility);
    }

    public void setLeftLayoutClickListener(OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }
}
