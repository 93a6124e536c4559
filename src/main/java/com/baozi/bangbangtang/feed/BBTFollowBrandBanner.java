/*
 * Compound banner that shows up to three followed-brand icons, a fixed "check new arrivals" label
 * and a dot marking new brands. initViews inflates the layout into this view and gathers the three
 * icons and their container layouts into two lists with the same order, so brand i maps to slot i.
 * bindBrands fills the banner from a brand list, and setPointVisibility lets callers toggle the
 * dot afterwards.
 */
package com.baozi.bangbangtang.feed;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Brand;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class BBTFollowBrandBanner extends LinearLayout {

    private ImageView icon1, icon2, icon3;

    /**
     * Index-aligned with iconLayouts: slot i's image is iconViews[i] and its container is
     * iconLayouts[i].
     */
    private List<ImageView> iconViews;

    private TextView brandNumText;

    private RelativeLayout iconLayout1, iconLayout2, iconLayout3;

    private List<RelativeLayout> iconLayouts;

    private ImageView pointView;

    private Context context;

    public BBTFollowBrandBanner(Context context) {
        super(context);
        initViews(context);
    }

    public BBTFollowBrandBanner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BBTFollowBrandBanner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.banner_follow_brand, this);
        icon1 = (ImageView) findViewById(R.id.bbt_follow_brand_icon_1);
        icon2 = (ImageView) findViewById(R.id.bbt_follow_brand_icon_2);
        icon3 = (ImageView) findViewById(R.id.bbt_follow_brand_icon_3);
        iconViews = new ArrayList<ImageView>();
        iconViews.add(icon1);
        iconViews.add(icon2);
        iconViews.add(icon3);

        brandNumText = (TextView) findViewById(R.id.bbt_follow_brand_num);

        iconLayout1 = (RelativeLayout) findViewById(R.id.bbt_follow_brand_icon__layout1);
        iconLayout2 = (RelativeLayout) findViewById(R.id.bbt_follow_brand_icon__layout2);
        iconLayout3 = (RelativeLayout) findViewById(R.id.bbt_follow_brand_icon__layout3);

        iconLayouts = new ArrayList<RelativeLayout>();

        iconLayouts.add(iconLayout1);
        iconLayouts.add(iconLayout2);
        iconLayouts.add(iconLayout3);

        pointView = (ImageView) findViewById(R.id.bbt_follow_brand_point);
    }

    /**
     * A null or empty list leaves the banner as it was. Otherwise every slot is hidden first, then
     * slot i is shown for each of the first three brands that has an iconUrl. With five brands
     * where the second has no iconUrl, slots 0 and 2 are shown and slot 1 stays hidden, with no
     * shifting.
     */
    public void bindBrands(List<Brand> brands, int offset, int limit, int newBrands) {
        if (brands != null && brands.size() > 0) {
            for (RelativeLayout layout : iconLayouts) {
                layout.setVisibility(View.GONE);
            }
            // show at most three brand icons
            if (brands.size() > 0 && brands.size() <= 3) {
                for (int i = 0; i < brands.size(); i++) {
                    Brand brand = brands.get(i);
                    if(brand != null) {
                        if (brand.iconUrl != null) {
                            iconLayouts.get(i).setVisibility(View.VISIBLE);
                            ImageHelper.displayImage(brand.iconUrl, iconViews.get(i));
                        }
                    }
                }
            } else if (brands.size() > 3){
                for (int i = 0; i < 3; i ++) {
                    Brand brand = brands.get(i);
                    if(brand != null) {
                        if (brand.iconUrl != null) {
                            iconLayouts.get(i).setVisibility(View.VISIBLE);
                            ImageHelper.displayImage(brand.iconUrl, iconViews.get(i));
                        }
                    }
                }
            }
            brandNumText.setText("查看上新");
            // The dot shows only when newBrands is exactly 1; any other value hides it.
            if(newBrands == 1) {
                pointView.setVisibility(View.VISIBLE);
            } else {
                pointView.setVisibility(View.GONE);
            }
        }
    }

    public void setPointVisibility(int visibilityValue) {
        pointView.setVisibility(visibilityValue);
    }

    /**
     * Builds the text "上新" plus the keyword and colours only the keyword red, without underline.
     */
    private SpannableStringBuilder buildLabel(String description, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("上新");
        builder.append(keyword);

        ClickableSpan span = new ClickableSpan() {

            @Override
            public void onClick(View v) {
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(context.getResources().getColor(R.color.bbt_color_font_red));
                paint.setUnderlineText(false);
            }

        };
        // The span starts at 2 because the prefix has two characters; a three-character keyword
        // covers indices 2 to 5.
        builder.setSpan(span, 2, keyword.length() + 2, 0);
        return builder;
    }

}
