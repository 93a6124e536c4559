/*
 * Shows a column of detail images, each as wide as the view and as tall as its width-to-height
 * ratio requires, and reports taps on them through one listener. setWidth must run before
 * setPicList, because the heights are computed from picWidth, and with picWidth still 0 every
 * image gets height 0.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Pic;

import java.util.List;

public class SellItemPicView extends LinearLayout {

    private Context context;

    private LinearLayout container;

    /**
     * Width available to each picture in pixels; it is 0 until setWidth is called.
     */
    private int picWidth = 0;

    public SellItemPicView(Context context) {
        super(context);
        initView(context);
    }

    public SellItemPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_pic, this);

        container = (LinearLayout) findViewById(R.id.bbt_sellitem_detail_pic_layout);
    }

    public void setWidth(int width) {
        // Subtracts the left and right margin. For example, a width of 1080 with a 30 px margin
        // gives 1080 - 60 = 1020.
        picWidth = width - (int)(this.context.getResources().getDimension(R.dimen.sellitem_left_right_margin)*2);

    }

    public void setPicList(List<Pic> picList) {
        // The old images are removed on every call, so a null list clears the view.
        container.removeAllViews();

        if (picList != null) {
            for (final Pic pic : picList) {
                // Entries with no picture URL are skipped and get no image view.
                if ( pic != null && pic.picUrl != null && pic.picUrl.length() > 0 ) {
                    // Float division then truncation: 1020 / 1.333 = 765.2, giving 765. A ratio of
                    // 0 gives Infinity, which the int cast turns into Integer.MAX_VALUE.
                    int height = (int)(picWidth / pic.w2hRatio );
                    LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, height );
                    ImageView iv = new ImageView( this.context );
                    iv.setLayoutParams( vlp );

                    iv.setScaleType( ImageView.ScaleType.FIT_CENTER );

                    container.addView( iv );

                    // Heights above 2048 px use displayImageAlt. All other heights use
                    // displayImage.
                    if ( height > 2048 ) {
                        com.baozi.bangbangtang.util.ImageHelper.displayImageAlt( pic.picUrl, iv );
                    } else {
                        com.baozi.bangbangtang.util.ImageHelper.displayImage( pic.picUrl, iv );
                    }

                    // Each image keeps its own Pic, and the listener is read at click time.
                    iv.setOnClickListener( new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if ( listener != null ) {
                                listener.onPicClick( pic );
                            }
                        }
                    });
                }
            }
        }
    }

    private SellItemPicView.OnPicClickListener listener = null;

    /**
     * 图片点击侦听器
     */
    public interface OnPicClickListener{
        void onPicClick( Pic pic );
    }

    public void setOnClickSellItemPicListener( SellItemPicView.OnPicClickListener l ) {
        listener = l;
    }
}
