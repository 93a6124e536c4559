/*
 * Shows one row of up to two item tiles side by side, binds an item pair to them and reports which
 * side was tapped. setCustomWidth sizes both tiles from the available row width, setData fills
 * each side and shows or hides it, and clicks go to the listener from setListener, which is looked
 * up at tap time.
 */
package com.baozi.bangbangtang.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.model.basic.Item;

public class CategoryItemView extends LinearLayout {

    private Context context;

    private LinearLayout mainLayout;

    private LinearLayout leftLayout;
    private BBTCatagoryItemSubView leftSubView;

    private LinearLayout rightLayout;
    private BBTCatagoryItemSubView rightSubView;

    private CategoryItemListener listener;

    private View gapView;

    public CategoryItemView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        this.context = context;

        LayoutInflater.from(this.context).inflate(R.layout.view_category_item, this);

        mainLayout = (LinearLayout) this.findViewById(R.id.bbt_category_item_main_layout);

        leftLayout = (LinearLayout) this.findViewById(R.id.bbt_category_item_left_layout);
        leftSubView = (BBTCatagoryItemSubView) this.findViewById(R.id.bbt_category_item_left_sub_view);

        rightLayout = (LinearLayout) this.findViewById(R.id.bbt_category_item_right_layout);
        rightSubView = (BBTCatagoryItemSubView) this.findViewById(R.id.bbt_category_item_right_sub_view);

        gapView = findViewById(R.id.bbt_category_item_gap_view);
    }


    /**
     * Splits the row width, minus the main layout's side margins and the gap view's width, evenly
     * between the two tiles, and makes each tile taller than wide at a 3:4 ratio. Only the heights
     * are set here. Example: customWidth 1080, margins 20 and 20, and gap 10 give (1080 - 50) / 2
     * = 515 per tile, and 515 / 0.75 = 686.67, truncated to a height of 686. Integer division
     * drops an odd pixel.
     */
    public void setCustomWidth(int customWidth) {

        LayoutParams lp = (LayoutParams) mainLayout.getLayoutParams();

        int gapWidth = gapView.getLayoutParams().width;

        int width = (customWidth - lp.leftMargin - lp.rightMargin - gapWidth) / 2;

        // 高 = 宽 / 0.75
        float height = width / 0.75f;

        leftSubView.setCustomHeight((int) height);
        rightSubView.setCustomHeight((int) height);

    }

    /**
     * A null pair leaves the row exactly as it was. The right side is only examined when a left
     * item exists; with no left item, the left side turns INVISIBLE and the right side keeps its
     * previous state.
     */
    public void setData(final Pair<Item, Item> subItems) {

        if (subItems == null) {
            return;
        }

        Item leftItem = subItems.first;
        if (leftItem != null) {
            leftLayout.setVisibility(VISIBLE);
            leftSubView.setData(leftItem);
            // Each bind installs a new handler that captures this pair, so a recycled row reports
            // the item from its latest bind.
            leftLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLeftItemClicked(subItems.first);
                    }
                }
            });


            Item rightItem = subItems.second;
            if (rightItem != null) {

                rightLayout.setVisibility(VISIBLE);
                rightSubView.setData(rightItem);
                rightLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onRightItemClicked(subItems.second);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the empty side's space in the row.
                rightLayout.setVisibility(INVISIBLE);
            }

        } else {
            leftLayout.setVisibility(INVISIBLE);
        }

    }

    public void setListener(CategoryItemListener listener) {
        this.listener = listener;
    }

    /**
     * Both callbacks receive the item that the last setData call bound to the tapped side.
     */
    public static abstract class CategoryItemListener {

        public abstract void onLeftItemClicked(Item item);

        public abstract void onRightItemClicked(Item item);
    }
}
