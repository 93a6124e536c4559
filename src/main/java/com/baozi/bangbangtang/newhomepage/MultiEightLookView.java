/*
 * Lays out up to six picture tiles in fixed cells sized from the screen width, for lists of one to
 * eight looks. init computes a single cell size and applies it to the tip, mark and spacer views.
 * setData then binds tiles by index; the sixth tile, if reached, reports a "more" click instead of
 * an image position. Clicks go to the listener set with setListener, which is read at click time.
 */
package com.baozi.bangbangtang.newhomepage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 多图的自定义view
 */

public class MultiEightLookView extends LinearLayout {

    /**
     * Width divided by height for every cell, so height = width / 0.75.
     */
    private final double aspectRatio = 0.75;

    private Context context;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;
    private ImageView sixthImage;
    private ImageView markView;
    private View paddingView1;
    private View paddingView2;
    private View paddingView3;
    private View paddingView4;
    private LinearLayout tipLayout;

    /**
     * Tiles in index order; setData uses list position i to pick tile i.
     */
    public  List<ImageView>             imageViews;
    public  LinearLayout.LayoutParams   paddingParams;
    public  LinearLayout.LayoutParams   imageParams;
    public  RelativeLayout.LayoutParams tipParams;
    public  TextView                    tipView;

    private int screenWidth;
    private int imageWidth;
    private int paddingWidth;

    private EightLookListener listener;

    public MultiEightLookView(Context context) {
        super(context);
        init(context);
    }

    public MultiEightLookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiEightLookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_multi_eight_look, this);

        firstImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image1);
        secondImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image2);
        thirdImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image3);
        fourthImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image4);
        fifthImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image5);
        sixthImage = (ImageView) findViewById(R.id.bbt_multi_eight_look_image6);

        imageViews = new ArrayList<>();
        imageViews.add(firstImage);
        imageViews.add(secondImage);
        imageViews.add(thirdImage);
        imageViews.add(fourthImage);
        imageViews.add(fifthImage);
        imageViews.add(sixthImage);

        markView = (ImageView) findViewById(R.id.bbt_multi_eight_look_mark);
        tipView = (TextView) findViewById(R.id.bbt_multi_eight_look_tip);
        tipLayout = (LinearLayout) findViewById(R.id.bbt_multi_eight_tip_layout);

        paddingView1 = findViewById(R.id.bbt_multi_eight_look_padding1);
        paddingView2 = findViewById(R.id.bbt_multi_eight_look_padding2);
        paddingView3 = findViewById(R.id.bbt_multi_eight_look_padding3);
        paddingView4 = findViewById(R.id.bbt_multi_eight_look_padding4);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        paddingWidth = (int) context.getResources().getDimension(R.dimen.ds4);
        // Three tiles across with two gaps: a 1080 px screen with an 8 px gap gives (1080 - 16) /
        // 3 = 354 px wide and (int)(354 / 0.75) = 472 px tall.
        imageWidth = (screenWidth - 2*paddingWidth)/3;

        imageParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.width  = imageWidth;
        imageParams.height = (int) (imageWidth/aspectRatio);

        // Spacers share the cell height, so each row keeps one height; a single params object is
        // shared by all four spacers.
        paddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        paddingParams.width = paddingWidth;
        paddingParams.height = (int) (imageWidth/aspectRatio);

        // Same size as a tile but as RelativeLayout params, used for the tip layout, the mark and
        // the sixth tile.
        tipParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        tipParams.width = imageWidth;
        tipParams.height = (int) (imageWidth/aspectRatio);

        tipLayout.setLayoutParams(tipParams);
        markView.setLayoutParams(tipParams);
        paddingView1.setLayoutParams(paddingParams);
        paddingView2.setLayoutParams(paddingParams);
        paddingView3.setLayoutParams(paddingParams);
        paddingView4.setLayoutParams(paddingParams);
    }

    public void setData(final List<LookItem> lookList) {
        // Only lists of 1 to 8 looks are bound; anything else leaves the tiles as they were.
        if(lookList == null || lookList.size()<=0 ||lookList.size()>=9) {
            return;
        }

        // The loop stops two short of the list size: 8 looks fill tiles 0 to 5, 3 looks fill only
        // tile 0, and 1 or 2 looks fill none. Tiles beyond the filled range keep their previous
        // image and listener.
        for (int i=0;i<lookList.size()-2;i++) {
            final LookItem item = lookList.get(i);
            ImageView imageView = this.imageViews.get(i);
            // A null look skips its tile completely: no size, listener or image is set.
            if(item != null) {
                // Tiles 0 to 4 report the clicked position within the full list.
                if(i<5) {
                    imageView.setLayoutParams(imageParams);
                    final int position = i;
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if(listener != null) {
                                listener.onImageClick(lookList,position);
                            }
                        }
                    });
                } else {
                    // Tile 5 takes the tip size and reports onMoreClick instead of a position.
                    imageView.setLayoutParams(tipParams);
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View v) {
                            if(listener != null) {
                                listener.onMoreClick();
                            }
                        }
                    });
                }
                ImageHelper.displayImage(item.picUrl,imageView);
            }
        }
    }

    public void setListener(EightLookListener listener) {
        this.listener = listener;
    }

    public interface  EightLookListener {
        void onMoreClick();
        void onImageClick(List<LookItem> lookList, int position);
    }
}
