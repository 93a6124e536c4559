/*
 * An ImageView that always measures square, with its height set equal to its measured width.
 */
package com.baozi.bangbangtang.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BBTWareImageView extends ImageView {

    public BBTWareImageView(Context context) {
        super(context);
    }

    public BBTWareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BBTWareImageView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // First pass with the default size, minimum 0, just to learn the width. For example, an
        // EXACTLY 300 width spec gives 300x300, while an UNSPECIFIED width gives 0x0.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        getMeasuredHeight();

        // square: height follows the measured width
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = widthMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
