/*
 * Arranges size options in left-aligned horizontal rows that wrap once the next option would pass
 * the width given to setWidth, and reports taps by option index. Callers set the width and
 * spacing, fill the option list with addItem or setList, and then call layoutItems. That call
 * rebuilds the rows, creates one SizeItemView for each option with non-empty text, attaches click
 * handling and records each view in itemViews. setSelectedIndex then changes the selected state of
 * those recorded views only, and the inner SizeItemView keeps that state on its background view.
 */
package com.baozi.bangbangtang.mall.sellitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺码选择自定义gridview
 */
public class BBTSellItemSizeCustomGridView extends LinearLayout {
    private Context context;
    private LinearLayout container;
    /**
     * Maximum row width in pixels that layoutItems wraps against. It stays 0 until setWidth is
     * called, and at 0 every option gets its own row.
     */
    private int itemWidth = 0;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    /**
     * Options in display order. Null entries and entries with null or empty text are kept here but
     * skipped by layoutItems.
     */
    private List<SizeOption> items = new ArrayList<>();
    private OnSizeClickListener listener;
    /**
     * Views created by the last layoutItems call, in the same order as the indexes passed to the
     * click listener and to setSelectedIndex.
     */
    private List<SizeItemView> itemViews = new ArrayList<>();

    /**
     * -1 means no size is selected.
     */
    private int selectedIndex = -1;

    public static class SizeOption {
        public String text;
        /**
         * A disabled option is shown unselected in the grey text colour, whatever its selected
         * flag says, and it gets no click handler.
         */
        public boolean disabled = false;
        public boolean selected = false;
    }

    public BBTSellItemSizeCustomGridView(Context context) {
        super(context);
        initView(context);
    }

    public BBTSellItemSizeCustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_size_custom_gridview, this);
        container = (LinearLayout) findViewById(R.id.bbt_sellitem_custom_gridview_main_layout);
    }

    /**
     * 设置gridview的宽度
     */
    public void setWidth(int width) {
        itemWidth = width;
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * A null option is ignored. Nothing is shown until layoutItems runs again.
     */
    public void addItem(SizeOption item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * The passed list is kept as is rather than copied, so later changes to it affect the next
     * layoutItems call. A null argument clears whichever list is currently held.
     */
    public void setList(List<SizeOption> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items.clear();
        }
    }

    /**
     * Rebuilds all rows from scratch. length is the running width of the current row: each option
     * adds horizontalSpacing plus its measured width, and the first option in a row adds no
     * spacing. Example with width 300 and spacing 10, and options measuring 100, 120 and 90: 100
     * fits in row one at margin 0, then 100+10+120=230 fits at margin 10, then 230+10+90=330 is
     * over 300, so 90 starts a new row.
     */
    public void layoutItems() {
        container.removeAllViews();
        itemViews.clear();
        float length = 0;
        // A throwaway item view used only to measure option widths with the same paint and padding
        // as the real items.
        SizeItemView tempJudgeView = new SizeItemView(context);

        // Index of the next shown option. Skipped options do not advance it, so indexes count
        // shown options only.
        int i = 0;
        LinearLayout currentLayout = null;
        for (SizeOption item : items) {
            if (item != null) {
                String itemString = item.text;
                if (itemString != null && itemString.length() > 0) {
                    tempJudgeView.setText(itemString);
                    float itemLength = tempJudgeView.measureTextWidth(itemString);

                    int leftMargin = horizontalSpacing;
                    // A row that already has content must also fit the spacing before the new
                    // option.
                    if (length > 0) {
                        length = length + horizontalSpacing + itemLength;
                    } else {
                        leftMargin = 0;
                        length = length + leftMargin + itemLength;
                    }

                    // An option wider than the whole row still gets placed, alone in a new row of
                    // its own.
                    if (length > itemWidth) {
                        //需要换行，并且一定是当前行的第一个。
                        int h = 0;
                        // Only rows after the first get a top margin of verticalSpacing.
                        if (i != 0) {
                            h = verticalSpacing;
                        }
                        currentLayout = createRow(context, h);
                        container.addView(currentLayout);
                        // The new row starts with just this option's width, so the next option
                        // adds spacing plus its width to it.
                        length = itemLength;
                        // The first option in a row gets a left margin of 0 so rows line up on the
                        // left edge.
                        SizeItemView itemView = createItemView(context, item, 0);
                        currentLayout.addView(itemView);
                        bindItemView(itemView, item, i);
                        i++;
                    } else {
                        //当前行放得下。
                        if (currentLayout == null) {
                            int h = 0;
                            if (i != 0) {
                                h = verticalSpacing;
                            }
                            currentLayout = createRow(context, h);
                            container.addView(currentLayout);
                        }
                        SizeItemView itemView = createItemView(context, item, leftMargin);
                        currentLayout.addView(itemView);
                        bindItemView(itemView, item, i);
                        i++;
                    }
                }
            }
        }
    }

    /**
     * Builds one horizontal row that fills the width and centres its items vertically, separated
     * from the row above by topMargin.
     */
    private LinearLayout createRow(Context context, int topMargin) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(HORIZONTAL);
        layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(params);
        return layout;
    }

    private SizeItemView createItemView(Context context, SizeOption item, int leftMargin) {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = leftMargin;
        SizeItemView itemView = new SizeItemView(context);
        itemView.setLayoutParams(params);
        // A disabled option is forced unselected, and setDisable also clears the background state
        // and sets the grey text colour.
        if (item != null) {
            itemView.setText(item.text);
            if (item.disabled) {
                itemView.setSelected(false);
            } else {
                itemView.setSelected(item.selected);
            }
            itemView.setDisable(item.disabled);
        }
        return itemView;
    }

    /**
     * Records the view so that setSelectedIndex can reach it. Taps on enabled items are handled
     * through DebouncedClickListener and report only the captured index, not the option itself.
     */
    private void bindItemView(SizeItemView itemView, SizeOption option, final int index) {
        itemViews.add(itemView);
        if (option.disabled) {
            // Disabled items get no listener and are made non-clickable, so taps on them never
            // reach listener.
            itemView.setClickable(false);
            itemView.setOnClickListener(null);
        } else {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (listener != null) {
                        listener.onSizeClick(index);
                    }
                }
            });
        }
    }

    /**
     * Marks exactly the view at selectedIndex as selected and clears every other view. -1 or any
     * out-of-range value clears them all. The SizeOption.selected flags are not changed, so the
     * next layoutItems call starts again from those flags.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        int i = 0;
        for (SizeItemView itemView : itemViews) {
            if (this.selectedIndex == i) {
                itemView.setSelected(true);
            } else {
                itemView.setSelected(false);
            }
            i++;
        }
    }

    /**
     * At most one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnClickColorSizeItemListener(OnSizeClickListener listener) {
        this.listener = listener;
    }

    public interface OnSizeClickListener {
        void onSizeClick(int index);
    }

    /**
     * One size option drawn as text over a background. Its selected state is stored on the
     * background view, so selected-state drawables apply there.
     */
    public class SizeItemView extends LinearLayout {
        private TextView textView;
        private RelativeLayout background;
        private Context context;
        private float minWidth = 0;
        private float horizontalPadding = 0;
        private float verticalPadding = 0;
        private boolean disabled = false;

        public SizeItemView(Context context) {
            super(context);
            init(context);
        }

        public SizeItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private void init(Context context) {
            this.context = context;
            LayoutInflater.from(this.context).inflate(R.layout.view_sellitem_size_custom_gridview_item, this);
            textView = (TextView) this.findViewById(R.id.bbt_sellitem_custom_gridview_main_textview);
            background = (RelativeLayout) this.findViewById(R.id.bbt_sellitem_custom_gridview_main_bg);
            minWidth = this.context.getResources().getDimension(R.dimen.ds20);
            horizontalPadding = this.context.getResources().getDimension(R.dimen.ds20);
            verticalPadding = this.context.getResources().getDimension(R.dimen.ds6);
        }

        @Override
        public void setSelected(boolean selected) {
            // Sends the selected state to the background instead of this view, so isSelected must
            // read it back from there as well.
            background.setSelected(selected);
        }

        @Override
        public boolean isSelected() {
            return background.isSelected();
        }

        /**
         * Only the text colour shows the enabled or disabled state here. Clickability is set
         * separately in bindItemView.
         */
        public void setDisable(boolean disable) {
            disabled = disable;
            if (disabled) {
                background.setSelected(false);
                textView.setTextColor(context.getResources().getColor(R.color.bbt_color_dddddd));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.bbt_color_font_333333));
            }
        }

        public void setText(String str) {
            textView.setText(str);
        }

        /**
         * Estimated width of an option: twice horizontalPadding plus 1.5 times the text width
         * measured with this view's text paint. With 20px padding and text measuring 40px, that
         * gives 40 + 60 = 100. A null string gives 0.
         */
        public float measureTextWidth(String string) {
            if (string == null) {
                return 0;
            }
            float s = horizontalPadding * 2;
            s += textView.getPaint().measureText(string) * 1.5f;
            return s;
        }

    }
}
