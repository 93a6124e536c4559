/*
 * Arranges one to five looks as two large tiles on top and up to three small tiles below, all
 * sized from the screen width. init computes both tile sizes and gives the spacer views matching
 * heights. setData assigns list position i to tile i and loads each picture. Clicks are reported
 * to the listener with the full list and the position.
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
 * 多图的自定义view
 */

public class MultiFiveLookView extends LinearLayout {

    /**
     * Width-to-height ratios: 0.82 for large tiles and 0.75 for small tiles, so height = width /
     * ratio.
     */
    private final double aspectRatioLarge = 0.82;
    private final double aspectRatioSmall = 0.75;

    private Context context;

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;

    private View topPadding;
    private View downPadding1;
    private View downPadding2;

    private List<ImageView> imageViews;

    private int screenWidth;
    private int largeWidth;
    private int smallWidth;
    private int paddingWidth;

    private LinearLayout.LayoutParams largeParams;
    private LinearLayout.LayoutParams smallParams;
    private LinearLayout.LayoutParams topPaddingParams;
    private LinearLayout.LayoutParams downPaddingParams;

    private FiveLookListener listener;

    public MultiFiveLookView(Context context) {
        super(context);
        init(context);
    }

    public MultiFiveLookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MultiFiveLookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_multi_five_look, this);

        image1 = (ImageView) findViewById(R.id.bbt_multi_five_image1);
        image2 = (ImageView) findViewById(R.id.bbt_multi_five_image2);
        image3 = (ImageView) findViewById(R.id.bbt_multi_five_image3);
        image4 = (ImageView) findViewById(R.id.bbt_multi_five_image4);
        image5 = (ImageView) findViewById(R.id.bbt_multi_five_image5);

        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        imageViews.add(image4);
        imageViews.add(image5);

        topPadding = findViewById(R.id.bbt_multi_five_top_padding);
        downPadding1 = findViewById(R.id.bbt_multi_five_down_padding1);
        downPadding2 = findViewById(R.id.bbt_multi_five_down_padding2);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;

        paddingWidth = (int) context.getResources().getDimension(R.dimen.ds4);
        // For a 1080 px screen with an 8 px gap, large tiles are (1080 - 8) / 2 = 536 px wide and
        // (int)(536 / 0.82) = 653 px tall; small tiles are (1080 - 16) / 3 = 354 by 472 px.
        largeWidth = (screenWidth -paddingWidth)/2;
        smallWidth = (screenWidth - 2*paddingWidth)/3;

        largeParams  = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        largeParams.width  = largeWidth;
        largeParams.height = (int) (largeWidth/aspectRatioLarge);

        smallParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        smallParams.width  = smallWidth;
        smallParams.height = (int) (smallWidth/aspectRatioSmall);

        // The top spacer matches the large row's height and the bottom spacers match the small
        // row's, so each row stays level.
        topPaddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        topPaddingParams.width = paddingWidth;
        topPaddingParams.height = (int) (largeWidth/aspectRatioLarge);

        topPadding.setLayoutParams(topPaddingParams);

        downPaddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);;
        downPaddingParams.width = paddingWidth;
        downPaddingParams.height = (int) (smallWidth/aspectRatioSmall);

        downPadding1.setLayoutParams(downPaddingParams);
        downPadding2.setLayoutParams(downPaddingParams);
    }

    /**
     * Accepts 1 to 5 looks; a null, empty or longer list returns without changes, and tiles past
     * the end of the list keep their previous content.
     */
    public void setData(final List<LookItem> lookList) {
        //如果是5张图片的多图
        if(lookList == null || lookList.size()<=0 || lookList.size()>=6) {
            return;
        }

        LookItem item;
        for(int i=0;i<lookList.size();i++) {
            item = lookList.get(i);
            ImageView imageView = imageViews.get(i);
            if (item != null) {
                // Positions 0 and 1 get the large size and 2 to 4 the small size; a null look
                // skips its tile.
                if (i < 2) {
                    imageView.setLayoutParams(largeParams);
                } else {
                    imageView.setLayoutParams(smallParams);
                }
                ImageHelper.displayImage(item.picUrl, imageView);

                // Copied into a final local so that each click handler reports its own position.
                final int position = i;
                imageView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if(listener != null) {
                            listener.onImageClick(lookList, position);
                        }
                    }
                });
            }
        }
    }

    public void setListener(FiveLookListener listener) {
        this.listener = listener;
    }

    public interface FiveLookListener {
        void onImageClick(List<LookItem> lookList, int position);
    }
}
