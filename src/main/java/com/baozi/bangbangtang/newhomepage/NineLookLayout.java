/*
 * Shows up to nine square thumbnails in a grid inflated from a layout resource. init looks up nine
 * image cells and six spacer views, then sizes each cell to a third of the screen width after two
 * gaps, and gives every spacer the gap width and the cell height. setData fills cells in list
 * order for lists of one to nine items, wires each filled cell to report the whole list and its
 * index, and blanks the cells past the end of the list. A list outside that range is ignored, so
 * the grid keeps whatever it showed before.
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

public class NineLookLayout extends LinearLayout {

    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;
    private ImageView image5;
    private ImageView image6;
    private ImageView image7;
    private ImageView image8;
    private ImageView image9;
    /**
     * Order of this list fixes the mapping from list index to cell, so index i of the data always
     * lands in the i-th cell added here.
     */
    private List<ImageView> imageViews;

    private View padding1;
    private View padding2;
    private View padding3;
    private View padding4;
    private View padding5;
    private View padding6;

    private Context context;
    private int screenWidth;
    private int itemSize;
    private int spacing;
    /**
     * Width-to-height ratio of a cell; 1 makes each cell square, since height is width divided by
     * this.
     */
    private final double aspectRatio = 1;

    private LinearLayout.LayoutParams itemParams;
    private LinearLayout.LayoutParams paddingParams;

    public NineLookLayout(Context context) {
        super(context);
        init(context);
    }

    public NineLookLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NineLookLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.item_multi_nine_look, this);

        image1 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image1);
        image2 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image2);
        image3 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image3);
        image4 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image4);
        image5 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image5);
        image6 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image6);
        image7 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image7);
        image8 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image8);
        image9 = (ImageView) findViewById(R.id.bbt_multi_nine_look_image9);
        imageViews = new ArrayList<>();
        imageViews.add(image1);
        imageViews.add(image2);
        imageViews.add(image3);
        imageViews.add(image4);
        imageViews.add(image5);
        imageViews.add(image6);
        imageViews.add(image7);
        imageViews.add(image8);
        imageViews.add(image9);

        padding1 = findViewById(R.id.bbt_multi_nine_look_padding1);
        padding2 = findViewById(R.id.bbt_multi_nine_look_padding2);
        padding3 = findViewById(R.id.bbt_multi_nine_look_padding3);
        padding4 = findViewById(R.id.bbt_multi_nine_look_padding4);
        padding5 = findViewById(R.id.bbt_multi_nine_look_padding5);
        padding6 = findViewById(R.id.bbt_multi_nine_look_padding6);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        spacing = (int) context.getResources().getDimension(R.dimen.ds4);
        // Three cells and two gaps share the screen width, e.g. 1080 pixels with an 8-pixel gap
        // gives (1080 - 16) / 3 = 354 per cell.
        itemSize = (screenWidth - spacing * 2) / 3;


        // A single params object is built here and applied to every filled cell in setData.
        itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.width = itemSize;
        itemParams.height = (int) (itemSize / aspectRatio);

        paddingParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        paddingParams.width = spacing;
        // Spacers take the cell height so they fill the gap beside each cell without changing the
        // row height.
        paddingParams.height = (int) (itemSize / aspectRatio);

        // All six spacers share one params object carrying the gap width.
        padding1.setLayoutParams(paddingParams);
        padding2.setLayoutParams(paddingParams);
        padding3.setLayoutParams(paddingParams);
        padding4.setLayoutParams(paddingParams);
        padding5.setLayoutParams(paddingParams);
        padding6.setLayoutParams(paddingParams);
    }

    public void setData(final List<LookItem> items) {
        // Only lists of one to nine items are used; null, empty or ten-plus lists leave every
        // cell, image and listener as they were.
        if (items != null && items.size() > 0 && items.size() < 10) {
            for (int i = 0; i < items.size(); i++) {
                final LookItem item = items.get(i);
                ImageView imageView = imageViews.get(i);

                // A null item leaves its cell as it was, including any image and click listener
                // set by an earlier call. Cells past the end of the list are cleared after the
                // loop.
                if (item != null) {
                    imageView.setLayoutParams(itemParams);
                    ImageHelper.displayImage(item.picUrl, imageView);

                    // The loop index is copied to a final local so the click listener can capture
                    // it.
                    final int position = i;
                    imageView.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onDebouncedClick(View view) {
                            if (listener != null) {
                                // The listener receives the whole list, null entries included, so
                                // position indexes straight into it.
                                listener.onLookClick(items, position);
                            }
                        }
                    });
                }
            }
            // Trailing cells are blanked, e.g. four items clear cells five to nine, removing
            // images and listeners left by a longer earlier list.
            for (int i = items.size(); i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
            }
        }
    }

    /**
     * Receives the list given to setData and the tapped cell's index in it.
     */
    public interface ItemClickListener {
        void onLookClick(List<LookItem> items, int position);
    }

    private ItemClickListener listener;

    /**
     * Passing null silences cell clicks, since each click checks for a listener first.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
