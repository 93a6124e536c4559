/*
 * Shows one large 3:4 image and two small 3:4 images inflated from a layout resource. init sizes a
 * small cell to a third of the screen width after two gaps and gives the large one the rest of the
 * width after one small cell and one gap. A gap-wide spacer matches the large image's height, and
 * a short spacer one small cell wide and one gap high sits with the small images. setData puts
 * index 0 in the large slot and indices 1 and 2 in the small ones for lists of one to three items,
 * wires click reporting, and blanks unused slots.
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

public class ThreeLookLayout extends LinearLayout {

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    /**
     * Order of this list maps data index i to slot i, with slot 0 the large image.
     */
    private List<ImageView> imageViews;

    private View longPadding;
    private View shortPadding;

    private Context context;
    private int screenWidth;
    private int itemSize;
    private int spacing;
    /**
     * Width-to-height ratio shared by the large and small images; height is width divided by 0.75.
     */
    private final double aspectRatio = 0.75;
    private int longWidth;

    private LinearLayout.LayoutParams longParams;
    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams longPaddingParams;
    private LinearLayout.LayoutParams shortPaddingParams;

    public ThreeLookLayout(Context context) {
        super(context);
        init(context);
    }

    public ThreeLookLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThreeLookLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.item_multi_three_look, this);
        image1 = (ImageView) findViewById(R.id.bbt_multi_three_look_image_1);
        image2 = (ImageView) findViewById(R.id.bbt_multi_three_look_image_2);
        image3 = (ImageView) findViewById(R.id.bbt_multi_three_look_image_3);
        longPadding = findViewById(R.id.bbt_multi_three_look_long_padding);
        shortPadding = findViewById(R.id.bbt_multi_three_look_short_padding);
        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        spacing = (int) context.getResources().getDimension(R.dimen.ds4);
        itemSize = (screenWidth - spacing * 2) / 3;
        // E.g. 1080 pixels with an 8-pixel gap gives small cells 354 wide and 472 high, and a
        // large image 1080 - 354 - 8 = 718 wide and 957 high.
        longWidth = screenWidth - itemSize - spacing;


        longParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        longParams.width = longWidth;
        longParams.height = (int) (longWidth / aspectRatio);

        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.width = itemSize;
        itemParams.height = (int) (itemSize / aspectRatio);

        longPaddingParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        longPaddingParams.width = spacing;
        // The vertical spacer takes the large image's height so it fills the gap beside it.
        longPaddingParams.height = (int) (longWidth / aspectRatio);
        longPadding.setLayoutParams(longPaddingParams);

        shortPaddingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        shortPaddingParams.width = itemSize;
        // The short spacer is one gap high and one small cell wide.
        shortPaddingParams.height = (int) context.getResources().getDimension(R.dimen.ds4);
        shortPadding.setLayoutParams(shortPaddingParams);

    }

    public void setData(final List<LookItem> items) {
        // Only lists of one to three items are used; null, empty or longer lists leave every slot
        // as it was.
        if (items != null && items.size() > 0 && items.size() < 4) {
            for (int i = 0; i < items.size(); i++) {
                final LookItem item = items.get(i);
                ImageView imageView = imageViews.get(i);

                if (item != null) {
                    // Index 0 takes the large params, others the small ones.
                    if (i < 1) {
                        imageView.setLayoutParams(longParams);
                    } else {
                        imageView.setLayoutParams(itemParams);
                    }
                    ImageHelper.displayImage(item.picUrl, imageView);

                    // The loop index is copied to a final local so the click listener can capture
                    // it.
                    final int position = i;
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            if (listener != null) {
                                // The whole list, null entries included, goes to the listener with
                                // the slot index.
                                listener.onItemClick(items, position);
                            }
                        }
                    });
                }
            }
            // Trailing slots are blanked, e.g. one item clears both small slots.
            for (int i = items.size(); i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * Receives the list given to setData and the tapped slot's index, 0 being the large image.
     */
    public interface ItemClickListener {
        void onItemClick(List<LookItem> items, int position);
    }

    private ItemClickListener listener;

    /**
     * Passing null silences slot clicks, since each click checks for a listener first.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
