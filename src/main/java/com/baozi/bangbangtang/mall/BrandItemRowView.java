/*
 * Shows one row of up to two brand item cells side by side, with a gap view between them.
 * setCustomWidth sets both cells' heights from a given row width. setData fills the cells from a
 * pair and hides a cell whose item is missing. Left-cell taps are reported through onItemClick and
 * right-cell taps through onItemLongClick of the same listener.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;

public class BrandItemRowView extends LinearLayout {
    /**
     * onItemClick receives left-cell taps and onItemLongClick receives right-cell taps, and both
     * are triggered by plain clicks.
     */
    public static abstract class ItemClickListener {
        public abstract void onItemClick(Item item);
        public abstract void onItemLongClick(Item item);
    }

    private Context context;
    private LinearLayout mainLayout;
    private LinearLayout leftLayout;
    private BBTBrandItemSubView leftSubView;
    private LinearLayout rightLayout;
    private BBTBrandItemSubView rightSubView;
    private View gapView;

    private ItemClickListener listener;

    public BrandItemRowView(Context context) {
        super(context);
        initViews(context);
    }

    public BrandItemRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BrandItemRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * All three constructors end here, so the inflated layout and view fields exist however the
     * view is created.
     */
    private void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_brand_item, this);

        mainLayout = (LinearLayout)findViewById(R.id.bbt_brand_item_main_layout);

        leftLayout = (LinearLayout)findViewById(R.id.bbt_brand_item_left_layout);
        leftSubView = (BBTBrandItemSubView)findViewById(R.id.bbt_brand_item_left_sub_view);

        rightLayout = (LinearLayout)findViewById(R.id.bbt_brand_item_right_layout);
        rightSubView = (BBTBrandItemSubView)findViewById(R.id.bbt_brand_item_right_sub_view);

        gapView = findViewById(R.id.bbt_brand_item_gap_view);
    }

    /**
     * Cell width is half the row width, less the main layout's side margins and the gap view's
     * width; cell height is that width divided by 0.75. For a width of 1080, margins of 20 each
     * and a 30 gap: 1080-40-30 gives 1010, half is 505, and the height is 673.
     */
    public void setCustomWidth(int width) {
        // The main layout must carry LinearLayout params, since this cast is used to read its
        // margins.
        LinearLayout.LayoutParams mainLayoutParams = (LinearLayout.LayoutParams) mainLayout.getLayoutParams();

        int gapViewWidth = width - mainLayoutParams.leftMargin - mainLayoutParams.rightMargin;
        ViewGroup.LayoutParams gapViewLayoutParams = gapView.getLayoutParams();
        // The gap must have a fixed pixel width in its layout; the MATCH_PARENT and WRAP_CONTENT
        // constants are negative and would not subtract as a width.
        gapViewWidth -= gapViewLayoutParams.width;

        int subViewWidth = gapViewWidth/2;
        float subViewHeight = subViewWidth/0.75f;
        leftSubView.setCustomHeight((int)subViewHeight);
        rightSubView.setCustomHeight((int)subViewHeight);
    }


    /**
     * A null pair leaves the row as it was.
     */
    public void setData(final Pair<Item, Item> pair) {
        if (pair != null) {
            if(pair.first != null) {
                // Visibility is set explicitly because rows are recycled, and a previous bind may
                // have hidden this cell.
                leftLayout.setVisibility(View.VISIBLE);
                leftSubView.setData(pair.first);
                leftLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onItemClick(pair.first);
                        }
                    }
                });

                if(pair.second != null) {
                    rightLayout.setVisibility(View.VISIBLE);
                    rightSubView.setData(pair.second);
                    rightLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onItemLongClick(pair.second);
                            }
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the empty right cell's space, so a lone
                    // left item stays at half width.
                    rightLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                leftLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Read at tap time, so the listener can be replaced after binding.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

}
