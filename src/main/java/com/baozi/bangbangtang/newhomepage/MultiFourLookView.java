/*
 * Shows one to four looks as a two-by-two grid of equal tiles sized from the screen width. init
 * computes the tile size once and gives both spacer views the same height. setData binds list
 * position i to tile i and loads its picture. Clicks go to the listener with the full list and the
 * position.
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

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.LookItem;
import com.baozi.bangbangtang.util.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 4图片的view
 */

public class MultiFourLookView extends LinearLayout {

    /**
     * Width divided by height for each tile.
     */
    private final double aspectRatio = 0.82;

    private Context context;

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;

    private View topPadding;
    private View downPadding;

    private List<ImageView> imageViews;

    private int screenWidth;
    private int imageWidth;
    private int paddingWidth;

    private LinearLayout.LayoutParams imageParams;
    private LinearLayout.LayoutParams paddingParams;

    private FourLookListener listener;

    public MultiFourLookView(Context context) {
        super(context);
        init(context);
    }

    public MultiFourLookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiFourLookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_multi_four_look,this);

        image1 = (ImageView) findViewById(R.id.bbt_multi_four_look_image1);
        image2 = (ImageView) findViewById(R.id.bbt_multi_four_look_image2);
        image3 = (ImageView) findViewById(R.id.bbt_multi_four_look_image3);
        image4 = (ImageView) findViewById(R.id.bbt_multi_four_look_image4);

        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        imageViews.add(image4);

        topPadding = findViewById(R.id.bbt_multi_four_look_top_padding);
        downPadding = findViewById(R.id.bbt_multi_four_look_down_padding);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        paddingWidth = (int) context.getResources().getDimension(R.dimen.ds4);
        // Two tiles across with one gap: for a 1080 px screen with an 8 px gap, (1080 - 8) / 2 =
        // 536 px wide and (int)(536 / 0.82) = 653 px tall.
        imageWidth = (screenWidth -paddingWidth)/2;

        imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);;
        imageParams.width = imageWidth;
        imageParams.height = (int) (imageWidth/aspectRatio);

        // A single params object serves both spacers, which take the tile height so that each row
        // keeps one height.
        paddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);;
        paddingParams.width = paddingWidth;
        paddingParams.height = (int) (imageWidth/aspectRatio);

        topPadding.setLayoutParams(paddingParams);
        downPadding.setLayoutParams(paddingParams);
    }

    public void setData(final List<LookItem> lookList) {
        // Lists outside 1 to 4 looks return without changes; with fewer than four looks, the
        // remaining tiles keep what they showed before.
        if(lookList == null || lookList.size() <=0 || lookList.size()>= 5) {
            return;
        }

        LookItem item;
        for (int i=0;i<lookList.size();i++) {
            item = lookList.get(i);
            // A null look leaves its tile without a new size, image or click handler.
            if(item != null) {
                ImageView imageView = this.imageViews.get(i);
                imageView.setLayoutParams(imageParams);
                ImageHelper.displayImage(item.picUrl,imageView);

                // Final copy of i, so each handler reports its own tile's position.
                final int position = i;
                imageView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(listener != null) {
                            listener.onImageClick(lookList,position);
                        }
                    }
                });
            }
        }
    }

    public void setListener(FourLookListener listener) {
        this.listener = listener;
    }

    public interface FourLookListener {
        void onImageClick(List<LookItem> lookList, int position);
    }
}
