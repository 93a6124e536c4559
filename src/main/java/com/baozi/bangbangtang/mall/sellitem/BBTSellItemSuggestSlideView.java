/*
 * Shows a row of three dots with left and right labels, and makes exactly one dot visible for each
 * of three states. initView inflates the layout and gives all three dots the same oval background,
 * sized ds20 and coloured with the dark enterprise colour. setData then chooses which dot is
 * visible.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.drawable.DrawableFactory;

public class BBTSellItemSuggestSlideView extends LinearLayout {
    private Context context;
    private TextView leftTextView;
    private TextView rightTextView;
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;

    public BBTSellItemSuggestSlideView(Context context) {
        super(context);
        initView(context);
    }

    public BBTSellItemSuggestSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_suggest_slide, this);
        leftTextView = (TextView) this.findViewById(R.id.bbt_sellitem_suggest_slide_left_textview);
        rightTextView = (TextView) this.findViewById(R.id.bbt_sellitem_suggest_slide_right_textview);
        image1 = (ImageView) this.findViewById(R.id.bbt_sellitem_suggest_slide_1);
        image2 = (ImageView) this.findViewById(R.id.bbt_sellitem_suggest_slide_2);
        image3 = (ImageView) this.findViewById(R.id.bbt_sellitem_suggest_slide_3);
        int size = (int) this.context.getResources().getDimension(R.dimen.ds20);
        int color = this.context.getResources().getColor(R.color.bbt_color_main_enterprise_dark);
        // One drawable instance is shared by all three dot backgrounds.
        Drawable drawable = DrawableFactory.createOvalWithRadius(size, color);
        image1.setBackground(drawable);
        image2.setBackground(drawable);
        image3.setBackground(drawable);
    }

    /**
     * Maps -1 to the first dot, 0 to the second and 1 to the third. Hidden dots are INVISIBLE
     * rather than GONE, so they keep their space and the visible dot does not shift. Any other
     * value leaves the visibility as it was.
     */
    public void setData(int index) {
        if (index == -1) {
            image1.setVisibility(VISIBLE);
            image2.setVisibility(INVISIBLE);
            image3.setVisibility(INVISIBLE);
        } else if (index == 0) {
            image1.setVisibility(INVISIBLE);
            image2.setVisibility(VISIBLE);
            image3.setVisibility(INVISIBLE);
        } else if (index == 1) {
            image1.setVisibility(INVISIBLE);
            image2.setVisibility(INVISIBLE);
            image3.setVisibility(VISIBLE);
        }
    }
}
