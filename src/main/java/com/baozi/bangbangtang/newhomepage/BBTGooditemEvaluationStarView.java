/*
 * Shows a five-star rating row: initView inflates a layout holding five star ImageViews, and the
 * rating is shown only through each star's selected state. setStarValue picks how many stars to
 * select and setStarSize resizes all five alike. Both methods use the star fields, so they work
 * only after a constructor has run initView.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;

/**
 * 物品的星级评分View
 */
public class BBTGooditemEvaluationStarView extends LinearLayout {
    private Context context;
    private ImageView star1;
    private ImageView star2;
    private ImageView star3;
    private ImageView star4;
    private ImageView star5;

    public BBTGooditemEvaluationStarView(Context context) {
        super(context);
        initView(context);
    }

    public BBTGooditemEvaluationStarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors call this. Inflating with this as the root attaches the layout's children
     * to this LinearLayout, which is why findViewById on this view can find the five stars right
     * after.
     */
    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_gooditem_evaluation_star, this);
        star1 = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_evaluation_star_1);
        star2 = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_evaluation_star_2);
        star3 = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_evaluation_star_3);
        star4 = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_evaluation_star_4);
        star5 = (ImageView)findViewById(R.id.bbt_new_home_page_gooditem_evaluation_star_5);

    }

    /**
     * Each star's current params are cast to LinearLayout.LayoutParams, which needs the stars'
     * direct parent in the inflated layout to be a LinearLayout. The params are written back with
     * setLayoutParams because changing their fields alone does not request a new layout. Sizes are
     * in pixels.
     */
    public void setStarSize(int witdh, int height) {
        LinearLayout.LayoutParams linearParams1 = (LinearLayout.LayoutParams) star1.getLayoutParams();
        linearParams1.width = witdh;
        linearParams1.height = height;
        star1.setLayoutParams(linearParams1);

        LinearLayout.LayoutParams linearParams2 = (LinearLayout.LayoutParams) star2.getLayoutParams();
        linearParams2.width = witdh;
        linearParams2.height = height;
        star2.setLayoutParams(linearParams2);

        LinearLayout.LayoutParams linearParams3 = (LinearLayout.LayoutParams) star3.getLayoutParams();
        linearParams3.width = witdh;
        linearParams3.height = height;
        star3.setLayoutParams(linearParams3);

        LinearLayout.LayoutParams linearParams4 = (LinearLayout.LayoutParams) star4.getLayoutParams();
        linearParams4.width = witdh;
        linearParams4.height = height;
        star4.setLayoutParams(linearParams4);

        LinearLayout.LayoutParams linearParams5 = (LinearLayout.LayoutParams) star5.getLayoutParams();
        linearParams5.width = witdh;
        linearParams5.height = height;
        star5.setLayoutParams(linearParams5);
    }

    /**
     * Only whole ratings from 1 to 5, within 0.01, select any stars. For example, 4.0 fails the
     * tests against 1, 2 and 3, passes |4.0 - 4.0| < 0.01 and selects stars 1 to 4. A value of
     * 3.005 shows three stars, while 3.5, 0 or any negative value selects none.
     */
    public void setStarValue(float value) {
        boolean star1IsSelected = false;
        boolean star2IsSelected = false;
        boolean star3IsSelected = false;
        boolean star4IsSelected = false;
        boolean star5IsSelected = false;

        if (Math.abs(value - 1.0f) < 0.01) {
            star1IsSelected = true;
        } else if (Math.abs(value - 2.0f) < 0.01) {
            star1IsSelected = true;
            star2IsSelected = true;
        } else if (Math.abs(value - 3.0f) < 0.01) {
            star1IsSelected = true;
            star2IsSelected = true;
            star3IsSelected = true;
        } else if (Math.abs(value - 4.0f) < 0.01) {
            star1IsSelected = true;
            star2IsSelected = true;
            star3IsSelected = true;
            star4IsSelected = true;
        } else if (Math.abs(value - 5.0f) < 0.01) {
            star1IsSelected = true;
            star2IsSelected = true;
            star3IsSelected = true;
            star4IsSelected = true;
            star5IsSelected = true;
        }

        // All five states are written on every call, including false, so a reused view drops stars
        // selected by an earlier value.
        star1.setSelected(star1IsSelected);
        star2.setSelected(star2IsSelected);
        star3.setSelected(star3IsSelected);
        star4.setSelected(star4IsSelected);
        star5.setSelected(star5IsSelected);

    }


}
