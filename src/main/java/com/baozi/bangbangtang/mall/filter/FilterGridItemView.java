/*
 * A single grid cell: a labelled background plus a "more" overlay, each with its own debounced
 * click handler that forwards to one FilterGridItemListener. Selection state lives on
 * backgroundView, so setSelected and isSelected are redirected to it. setDisable recolours the
 * label and clears the background's selection.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

public class FilterGridItemView extends LinearLayout {

    private Context context;
    private TextView label;
    private int itemWidth = 0;
    private int itemHeight = 0;

    private LinearLayout backgroundView;
    private LinearLayout showMoreView;
    private FilterGridItemListener clickListener;

    private boolean disabled = false;

    public FilterGridItemView(Context context) {
        super(context);
        init(context);
    }

    public FilterGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context cxt) {
        this.context = cxt;

        LayoutInflater.from(context).inflate(R.layout.griditemview_filter_common_item, this);

        label = (TextView) findViewById(R.id.bbt_filter_item_gridview_main_textview);
        backgroundView = (LinearLayout) findViewById(R.id.bbt_filter_item_gridview_main_bg);
        backgroundView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClicked();
                }
            }
        });

        showMoreView = (LinearLayout) findViewById(R.id.bbt_filter_item_gridview_showmore);
        showMoreView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (clickListener != null) {
                    clickListener.onMoreClicked();
                }
            }
        });
    }

    /**
     * The background and the overlay get identical sizes, so the overlay matches the cell's
     * footprint.
     */
    public void setItemSize(int itemWidth, int itemHeight) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        ViewGroup.LayoutParams lp = backgroundView.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        backgroundView.setLayoutParams(lp);

        ViewGroup.LayoutParams moreLp = showMoreView.getLayoutParams();
        moreLp.width = itemWidth;
        moreLp.height = itemHeight;

        showMoreView.setLayoutParams(moreLp);
    }

    public void setShowMore(boolean show) {
        // INVISIBLE rather than GONE keeps the overlay's space reserved in the layout.
        if (show) {
            showMoreView.setVisibility(VISIBLE);
        } else {
            showMoreView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Does not call super. Selection goes to backgroundView, where View.setSelected also passes it
     * on to that view's children for their state drawables.
     */
    @Override
    public void setSelected(boolean selected) {
        backgroundView.setSelected(selected);
    }

    @Override
    public boolean isSelected() {
        return backgroundView.isSelected();
    }

    /**
     * Disabling clears the background's selection; bindGridItem sets the selection again right
     * after this call.
     */
    public void setDisable(boolean disable) {
        disabled = disable;
        if (disabled) {
            backgroundView.setSelected(false);
            label.setTextColor(context.getResources().getColor(R.color.bbt_color_dddddd));
        } else {
            label.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
        }
    }

    public void setText(String str) {
        label.setText(str);
    }

    public static interface FilterGridItemListener {
        void onItemClicked();

        void onMoreClicked();
    }

    public void setOnClickFilterGridItemViewListener(FilterGridItemListener listener) {
        clickListener = listener;
    }
}
