/*
 * Lays out one or two look pictures side by side with a spacer between them, sizes them from the
 * screen width, and reports taps on either picture to a listener. initView inflates the layout and
 * computes one size that both pictures share. setData then loads each picture and wires its click,
 * so taps do nothing until setData has run with a list it accepts.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class MultiTwoLookView extends LinearLayout {
    private Context context;
    private ImageView imageView1, imageView2;
    private View paddingView;
    private LinearLayout.LayoutParams imageParams, paddingParams;
    private List<ImageView> images;

    /**
     * Width-to-height ratio of each picture; dividing the width by 0.75 makes every picture a
     * third taller than it is wide.
     */
    private final double ratio = 0.75;
    private int contentWidth, itemWidth;

    private OnLookClickListener listener;

    public MultiTwoLookView(Context context) {
        super(context);
        initView(context);
    }

    public MultiTwoLookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiTwoLookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_multi_two_look, this);

        imageView1 = (ImageView) findViewById(R.id.bbt_multi_two_look_image_1);
        imageView2 = (ImageView) findViewById(R.id.bbt_multi_two_look_image_2);
        paddingView = findViewById(R.id.bbt_multi_two_look_padding);
        images = new ArrayList<>();
        images.add(imageView1);
        images.add(imageView2);

        // Content width is the screen width minus one ds4 gap, and each picture gets half of it:
        // with a 1080 px screen and a 12 px gap, 1068 / 2 = 534 px wide and 534 / 0.75 = 712 px
        // tall.
        float padding = context.getResources().getDimension(R.dimen.ds4);
        contentWidth = (int)(context.getResources().getDisplayMetrics().widthPixels - padding);
        itemWidth = contentWidth/2;
        imageParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageParams.width = itemWidth;
        imageParams.height = (int) (itemWidth / ratio);
        paddingParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The spacer is one ds4 gap wide and as tall as the pictures, so the row keeps a single
        // height.
        paddingParams.width = (int) context.getResources().getDimension(R.dimen.ds4);
        paddingParams.height = (int) (itemWidth / ratio);
        paddingView.setLayoutParams(paddingParams);
    }

    public void setData(List<LookItem> data) {
        // Only lists of one or two items are shown. A null, empty or longer list leaves the views
        // as they were, and a null entry leaves its picture untouched.
        if (data != null && data.size() > 0 && data.size() < 3) {
            for (int i=0; i< data.size(); i++) {
                final int index = i;
                final LookItem item = data.get(i);
                if (item != null) {
                    ImageView imageView = images.get(i);
                    // Both pictures receive the same params instance, so they always share one
                    // size.
                    imageView.setLayoutParams(imageParams);
                    ImageHelper.displayImage(item.picUrl, imageView);
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            // The listener is read when the tap happens, so setListener may be
                            // called before or after setData; the whole list and the tapped index
                            // are passed on.
                            if (listener != null) {
                                listener.onLookClick(data, index);
                            }
                        }
                    });
                }
            }

        }
    }

    public void setListener(OnLookClickListener listener) {
        this.listener = listener;
    }

    public interface OnLookClickListener {
        void onLookClick(List<LookItem> looks, int index);
    }
}
