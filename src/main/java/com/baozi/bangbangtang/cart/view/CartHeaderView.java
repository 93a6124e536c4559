/*
 * A cart header holding an auto-scrolling picture banner sized to nearly the full screen width.
 * init inflates the layout, narrows the banner and starts its scrolling. setmPageControlView
 * supplies the pictures and shows the page dots only when there is more than one, and setListener
 * routes page clicks to the caller.
 */
package com.baozi.bangbangtang.cart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.view.BBTPageControlView;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.BBTUtil;

import java.util.List;

public class CartHeaderView extends LinearLayout {
    private Context context;
    private BBTPageControlView pageControl;
    private int pageWidth; //banner图的宽度

    public CartHeaderView(Context context) {
        super(context);
        init(context);
    }

    public CartHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_cart_header, this);
        pageControl = (BBTPageControlView) findViewById(R.id.bbt_cart_header_img_layout);

        // For example, on a 1080 px wide screen where dpToPx(20) gives 60, the banner is 1020 px
        // wide. The cast below requires pageControl's parent in the layout to be a LinearLayout.
        pageWidth = context.getResources().getDisplayMetrics().widthPixels - BBTUtil.dpToPx(20.f);
        LinearLayout.LayoutParams layoutParams = (LayoutParams)pageControl.getLayoutParams();
        layoutParams.width = pageWidth;
        pageControl.setLayoutParams(layoutParams);
        pageControl.startAutoScroll();
    }

    public void setmPageControlView(List<Pic> pics) {
        // A null or empty list leaves the current pictures in place but still hides the dots.
        if (pics != null && pics.size() > 0) {
            pageControl.setPics(pics, false, true);
        }
        if (pics != null && pics.size() > 1) {
            pageControl.setPointVisibilty(View.VISIBLE);
        } else {
            pageControl.setPointVisibilty(View.GONE);
        }
    }

    public void setListener(BBTPageControlView.PageClickListener listener) {
        pageControl.setOnClickPageControlListener(listener);
    }

}
