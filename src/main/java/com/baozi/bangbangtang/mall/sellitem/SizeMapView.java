/*
 * Shows a stack of size-chart images inside a scroll view whose height is held at a fixed
 * collapsed height until the user expands it. setData rebuilds one ImageView per non-null Pic,
 * sizing each image to the content width and the picture's width-to-height ratio, and then calls
 * updateLayout. updateLayout sums those same heights to set the scroll view height, and switches
 * the arrow, the label and the toggle's top margin to match the expanded flag. The bottom toggle
 * flips the flag and reports it through SizeMapListener, the top toggle only collapses, and
 * picture taps report the tapped Pic.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Pic;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.List;

public class SizeMapView extends LinearLayout {
    private Context context;

    private ViewGroup mainLayout;
    private ScrollView scrollView;
    private ViewGroup contentLayout;
    private ViewGroup extendLayoutTop;
    private ViewGroup extendLayout;
    private ImageView extendArrow;
    private TextView extendText;

    /**
     * Starts collapsed. updateLayout reads it, and only the two toggle click handlers change it.
     */
    private boolean expanded = false;
    /**
     * Scroll view height in pixels while collapsed, and also the smallest height used when
     * expanded.
     */
    private int extendHeight;
    /**
     * Image width in pixels, computed once at construction. Every image size and height sum is
     * derived from it.
     */
    private int width;

    /**
     * Kept so updateLayout can recompute the total content height. It may be null or hold null
     * entries.
     */
    private List<Pic> pics;

    private SizeMapListener listener;

    public SizeMapView(Context context) {
        super(context);
        initView(context);
    }

    public SizeMapView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.listitemview_sellitem_sizemap, this);
        mainLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_sizemap_main_layout);
        // Screen width minus the side margin on both sides. For example, a 1080 px screen with a
        // 30 px margin gives 1080 - 60 = 1020 px.
        width = this.context.getResources().getDisplayMetrics().widthPixels - (int) this.context.getResources().getDimension(R.dimen.sellitem_left_right_margin) * 2;

        scrollView = (ScrollView) findViewById(R.id.bbt_sellitem_sizemap_scrollview);
        contentLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_sizemap_scrollview_content_layout);
        extendLayoutTop = (ViewGroup) findViewById(R.id.bbt_sellitem_sizemap_extend_layout_top);
        extendLayoutTop.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Always collapses and does not call onExpandChanged, unlike the bottom toggle.
                expanded = false;
                updateLayout();
            }
        });
        extendLayout = (ViewGroup) findViewById(R.id.bbt_sellitem_sizemap_extend_layout);
        extendLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                expanded = !expanded;
                updateLayout();
                if (listener != null) {
                    listener.onExpandChanged(expanded);
                }
            }
        });
        extendArrow = (ImageView) findViewById(R.id.bbt_sellitem_extend_btn_imageview);
        extendText = (TextView) findViewById(R.id.bbt_sellitem_extend_btn_textview);
        extendHeight = (int) this.context.getResources().getDimension(R.dimen.ds300);
        // Applies the collapsed state before any data arrives. Because pics is still null, the
        // scroll view gets extendHeight.
        updateLayout();
    }

    /**
     * Replaces all previously added images. A null or empty list hides the whole view.
     */
    public void setData(final List<Pic> pics) {
        this.pics = pics;

        // Clears the old images first so repeated calls do not pile up views.
        contentLayout.removeAllViews();

        if (this.pics != null && this.pics.size() > 0) {
            setVisibility(VISIBLE);

            for (int i = 0; i < this.pics.size(); i++) {
                final Pic pic = this.pics.get(i);
                // Null entries are skipped here and in updateLayout, so the summed height matches
                // the images actually added.
                if (pic == null)
                    continue;
                // Height follows the picture's aspect ratio at full width. A ratio of 2 at width
                // 1020 gives 1020 / 2 = 510 px.
                int height = (int) (width / pic.w2hRatio);
                LayoutParams params = new LayoutParams(width, height);
                ImageView imageView = new ImageView(this.context);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                imageView.setLayoutParams(params);
                contentLayout.addView(imageView);

                // Each listener captures its own Pic, so the callback reports the image that was
                // tapped.
                imageView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null)
                            listener.onPicClick(pic);
                    }
                });

                ImageHelper.displayImage(pic.picUrl,imageView);
            }

        } else {
            setVisibility(GONE);
        }
        // Recomputes the scroll view height, because pics has changed.
        updateLayout();
    }

    public void updateLayout() {
        // Sums the same per-picture heights that setData used, so the expanded height fits the
        // stacked images.
        int scrollViewHeight = 0;
        if (pics != null && pics.size() > 0) {
            for (int i = 0; i < pics.size(); i++) {
                Pic pic = pics.get(i);
                if (pic != null) {
                    int height = (int) (width / pic.w2hRatio);
                    scrollViewHeight += height;
                }
            }
        }
        // Expanded height is the larger of the content total and extendHeight. With images of 510
        // and 400 px and an extendHeight of 300, expanded shows 910 px and collapsed shows 300.
        // Content shorter than extendHeight keeps extendHeight in both states.
        int height = extendHeight;
        if (expanded) {
            if (scrollViewHeight > extendHeight) {
                height = scrollViewHeight;
            }
            extendArrow.setImageResource(R.drawable.ic_sellitem_arrow_up);
            extendText.setText(R.string.text_sellitem_size_map_extend_btn1);
            extendLayoutTop.setVisibility(VISIBLE);
            // The cast requires extendLayout to be a direct child of a RelativeLayout in the
            // inflated layout, or it throws ClassCastException.
            RelativeLayout.LayoutParams extendLayoutTopParams = (RelativeLayout.LayoutParams) extendLayout.getLayoutParams();
            extendLayoutTopParams.topMargin = 0;
            extendLayout.setLayoutParams(extendLayoutTopParams);
        } else {
            extendArrow.setImageResource(R.drawable.ic_sellitem_arrow_down);
            extendText.setText(R.string.text_sellitem_size_map_extend_btn);
            // INVISIBLE keeps the top toggle's space in the layout while hiding it.
            extendLayoutTop.setVisibility(INVISIBLE);
            RelativeLayout.LayoutParams extendLayoutTopParams = (RelativeLayout.LayoutParams) extendLayout.getLayoutParams();
            // When collapsed, the bottom toggle gets the ds_60 top margin. When expanded it has
            // none.
            extendLayoutTopParams.topMargin = (int) context.getResources().getDimension(R.dimen.ds_60);
            extendLayout.setLayoutParams(extendLayoutTopParams);
        }
        // Writes the chosen height back; setLayoutParams requests a new layout pass.
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = height;
        scrollView.setLayoutParams(params);
    }

    public void setOnClickSizeMapListener(SizeMapListener pListener) {
        this.listener = pListener;
    }

    public interface SizeMapListener {
        void onPicClick(Pic pic);

        void onExpandChanged(boolean isExtend);
    }
}
