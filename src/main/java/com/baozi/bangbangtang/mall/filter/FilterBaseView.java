/*
 * Builds one section of a filter panel: a title, an optional row of tab segments, an optional
 * low/high price input, and a grid of selector cells that FilterGridAdapter draws in a
 * RecyclerView. init inflates the layout, works out cell size and column count from the screen
 * width, and routes the adapter's callbacks to itemListener, whose isSelectorChecked answer
 * decides how each cell is drawn. setGroup or setList loads data and then sets the grid's width
 * and height from the column count and the number of visible cells, so a partitioned, collapsed
 * group takes up only collapsedCount cells. Tab clicks reach tabListener as positions, and each
 * editor action on a price field reports both fields.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baozi.bangbangtang.R;
import com.baozi.bangbangtang.common.DebouncedClickListener;
import com.baozi.bangbangtang.model.basic.Selector;
import com.baozi.bangbangtang.model.basic.SelectorGroup;

import java.util.ArrayList;
import java.util.List;

public class FilterBaseView extends LinearLayout {

    public Context context;

    public int sidePadding = 0;
    public int contentWidth = 0;

    private TextView titleView;
    private TextView titleTailView;
    private RecyclerView recyclerView;

    private LinearLayout tabLayout;
    private List<FilterSegmentView> segments = new ArrayList<>(4);

    private View priceEditLayout;
    private EditText lowPriceEdit;
    private EditText highPriceEdit;

    public int sideMargin = 0;
    public int columnCount = 0;


    public int itemWidth = 0;
    public int itemHeight = 0;
    public int columnGap = 0;
    public int rowGap = 0;

    // 分组标志位
    public boolean partitioned = false;
    // 分组展开标志位
    public boolean expanded = false;
    /**
     * Cell limit for a partitioned group while collapsed. The adapter's item count,
     * computeGridHeight and the cell that shows "more" all read this constant, so changing it
     * changes all three together.
     */
    public static final int collapsedCount = 8;

    private FilterGridAdapter adapter;
    private FilterGridAdapter.GridSpacingDecoration itemDecoration;

    //监听事件
    public FilterBaseItemListener itemListener;
    public FilterTabListener tabListener;

    public FilterBaseView(Context context) {
        super(context);
        init(context);
    }

    public FilterBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context cxt) {
        this.context = cxt;
        LayoutInflater.from(context).inflate(R.layout.listitemview_filter_base, this);

        titleView = (TextView) findViewById(R.id.bbt_listitem_filter_base_title);
        titleTailView = (TextView) findViewById(R.id.bbt_listitem_filter_base_title_tail);
        recyclerView = (RecyclerView) findViewById(R.id.bbt_listitem_filter_base_recycler);

        tabLayout = (LinearLayout) findViewById(R.id.bbt_listitem_filter_base_tab_layout);

        priceEditLayout = findViewById(R.id.bbt_listitem_filter_base_price_edit_layout);
        lowPriceEdit = (EditText) findViewById(R.id.bbt_listitem_filter_base_low_edittext);
        // An editor action on either field reports the current text of both fields, so the
        // listener always receives the pair. Returning false lets the framework's default handling
        // of the action still run.
        lowPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (itemListener != null) {
                    itemListener.onPriceChanged(v.getText().toString(), highPriceEdit.getText().toString());
                }
                return false;
            }
        });
        highPriceEdit = (EditText) findViewById(R.id.bbt_listitem_filter_base_high_edittext);
        highPriceEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (itemListener != null) {
                    itemListener.onPriceChanged(lowPriceEdit.getText().toString(), v.getText().toString());
                }
                return false;
            }
        });

        // 内容两边留白
        sidePadding = context.getResources().getDimensionPixelSize(R.dimen.ds20);

        // 可用内容宽度
        contentWidth = context.getResources().getDisplayMetrics().widthPixels - sidePadding * 2;

        // The column count below is the largest n with n*itemWidth + (n-1)*columnGap <=
        // contentWidth, which rearranges to (contentWidth + gap) / (itemWidth + gap). Example:
        // contentWidth 1040, itemWidth 240 and gap 12 give 1052 / 252 = 4 columns using 996 px,
        // and sideMargin centres that on a 1080 px screen as (1080 - 996) / 2 = 42.
        itemWidth = context.getResources().getDimensionPixelSize(R.dimen.ds160);
        // 高度固定
        itemHeight = context.getResources().getDimensionPixelSize(R.dimen.ds60);
        // 之间间隙
        columnGap = context.getResources().getDimensionPixelSize(R.dimen.ds8);
        // 之间行间距
        rowGap = context.getResources().getDimensionPixelSize(R.dimen.ds20);

        // 实际每排个数
        columnCount = (contentWidth + columnGap) / (itemWidth + columnGap);

        // 实际整体左边距
        sideMargin = (context.getResources().getDisplayMetrics().widthPixels - (itemWidth * columnCount + (columnCount - 1) * columnGap)) / 2;

        // The price inputs get sideMargin on both sides so their edges line up with the centred
        // grid. The cast requires priceEditLayout to sit inside a LinearLayout. sideMargin is only
        // computed in init, so setGridSizes leaves these margins as they are.
        LayoutParams editLayoutParams = (LayoutParams) priceEditLayout.getLayoutParams();
        editLayoutParams.rightMargin = sideMargin;
        editLayoutParams.leftMargin = sideMargin;
        priceEditLayout.setLayoutParams(editLayoutParams);

        adapter = new FilterGridAdapter(context);
        adapter.setItemSize(itemWidth, itemHeight);
        // Each callback forwards to itemListener. When no listener is set, isSelectorChecked
        // answers false, so every cell is drawn unselected.
        adapter.setSelectorListener(new FilterGridAdapter.FilterGridSelectorListener() {
            @Override
            public void onSelectorClicked(Selector selector) {
                if (itemListener != null) {
                    itemListener.onSelectorClicked(selector);
                }
            }

            @Override
            public void onMoreClicked() {
                if (itemListener != null) {
                    itemListener.onMoreClicked();
                }
            }

            @Override
            public boolean isSelectorChecked(Selector selector) {
                if (itemListener != null) {
                    return itemListener.isSelectorChecked(selector);
                }
                return false;
            }
        });

        recyclerView.setLayoutManager(new BBTGridLayoutManager(context, columnCount, false));
        // Outer edges and the first row's top are zero. Cells get columnGap as side spacing and
        // rowGap above every row after the first.
        itemDecoration = new FilterGridAdapter.GridSpacingDecoration(0, 0, 0, 0, columnGap, rowGap, columnCount);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
    }

    public static interface FilterBaseItemListener {
        void onSelectorClicked(Selector selector);

        boolean isSelectorChecked(Selector selector);

        void onPriceChanged(String low, String high);

        void onMoreClicked();
    }

    public static interface FilterTabListener {
        void onTabClicked(int tabPos);
    }
    //=================== 展示方式 ========================//

    public void setGroup(SelectorGroup gp, boolean expanded) {
        // A null group is ignored and the previous content stays. The flags are stored before
        // setList because setList reads the fields, not parameters.
        if (gp != null) {
            titleView.setText(gp.groupName);
            // 设置是否分组
            partitioned = gp.partitioned;
            this.expanded = expanded;
            setList(gp.selectorList);
        }
    }


    public void setList(List<Selector> list) {
        // The grid size is set explicitly here and only here: width from getGridWidth, height from
        // computeGridHeight with the same flags the adapter counts with. The adapter is notified
        // after both are set.
        adapter.setData(list, partitioned, expanded);
        // 根据个数确定grid的宽高
        ViewGroup.LayoutParams gridViewLp = recyclerView.getLayoutParams();
        gridViewLp.width = getGridWidth();
        gridViewLp.height = computeGridHeight(list, partitioned, expanded);
        recyclerView.setLayoutParams(gridViewLp);
        adapter.notifyDataSetChanged();
    }

    public void setTitleTail(String tail) {
        titleTailView.setText(tail);
    }

    public void setShowPriceEdit(boolean show) {
        if (show) {
            priceEditLayout.setVisibility(View.VISIBLE);
        } else {
            priceEditLayout.setVisibility(View.GONE);
        }
    }

    public void setGridSizes(int itemWidth, int itemHeight, int columnGap, int rowGap) {
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.columnGap = columnGap;
        this.rowGap = rowGap;
        // Same column formula as in init, applied to the new sizes against the unchanged
        // contentWidth. The grid's own width and height are not recomputed until setList or
        // setGroup runs again.
        this.columnCount = (contentWidth + this.columnGap) / (this.itemWidth + this.columnGap);

        adapter.setItemSize(this.itemWidth, this.itemHeight);

        recyclerView.setLayoutManager(new BBTGridLayoutManager(context, columnCount, false));
        // The old decoration is removed first; otherwise its offsets would stack on top of the new
        // one.
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = new FilterGridAdapter.GridSpacingDecoration(0, 0, 0, 0, this.columnGap, this.rowGap, columnCount);
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void refresh() {
        // A full re-bind asks isSelectorChecked again for every cell, so call this after the
        // selection changes.
        adapter.notifyDataSetChanged();
    }

    public void setPriceRange(String low, String high) {
        lowPriceEdit.setText(low);
        highPriceEdit.setText(high);
    }

    //================ 分栏展示  ====================//
    public void setTabs(List<SelectorGroup> tabs, SelectorGroup currentGroup, List<SelectorGroup> disableGroups) {
        // Old segments are cleared on every call. The row appears only for two or more tabs. Width
        // is split evenly, for example (1080 - 20 - 20) / 3 = 346 px each, with the remainder
        // truncated. disableGroups is iterated for each tab, so it must be a list, possibly empty.
        tabLayout.removeAllViews();
        segments.clear();
        if (tabs != null && tabs.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams lp = (LayoutParams) tabLayout.getLayoutParams();

            int segmentWidth = (context.getResources().getDisplayMetrics().widthPixels - lp.leftMargin - lp.rightMargin) / tabs.size();
            int selectedPos = -1;
            int i = 0;
            List<Integer> disableDex = new ArrayList<>();
            for (SelectorGroup gp : tabs) {
                // A final copy of the loop index, so each click handler reports its own tab's
                // position.
                final int tabPos = i;
                addTab(gp.layoutName, segmentWidth, new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (tabListener != null) {
                            tabListener.onTabClicked(tabPos);
                        }
                    }
                });
                // Tabs are matched to the current group and to disabled groups by layoutName
                // equality; a null name never matches.
                if (currentGroup != null && currentGroup.layoutName != null && gp.layoutName != null && currentGroup.layoutName.equals(gp.layoutName)) {
                    selectedPos = i;
                }
                for (SelectorGroup dis : disableGroups) {
                    if (gp.layoutName != null && dis.layoutName != null && gp.layoutName.equals(dis.layoutName)) {
                        disableDex.add(i);
                    }
                }
                i++;
            }

            // Positions refer to the tabs list and are applied to segments by the same index.
            // Disabling runs before selecting, so a segment can end up both disabled and selected.
            for (Integer dis : disableDex) {
                setSegmentDisabled(dis);
            }
            if (selectedPos != -1) {
                setSegmentSelected(selectedPos);
            }

        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    private void addTab(String name, int width, DebouncedClickListener clickListener) {
        // Tabs with a null or empty name get no segment, so segments holds one entry per named
        // tab.
        if (name != null && name.length() > 0) {
            FilterSegmentView segment = new FilterSegmentView(context);
            segment.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            segment.setTitle(name);
            segment.setOnClickListener(clickListener);

            tabLayout.addView(segment);
            segments.add(segment);
        }
    }

    private void setSegmentDisabled(int pos) {
        if (pos >= 0 && pos < segments.size()) {
            FilterSegmentView segment = segments.get(pos);
            segment.setDisabled(true);
            // Removing the listener is what stops clicks; setDisabled only changes the look.
            segment.setOnClickListener(null);
        }
    }

    private void setSegmentSelected(int pos) {
        // An out-of-range position leaves every segment unchanged; otherwise exactly one segment
        // ends up selected.
        if (pos >= 0 && pos < segments.size()) {
            for (int i = 0; i < segments.size(); i++) {
                FilterSegmentView segment = segments.get(i);
                if (i == pos) {
                    segment.setSelected(true);
                } else {
                    segment.setSelected(false);
                }
            }
        }
    }

    public int getGridWidth() {
        // n cells plus n-1 gaps, for example 4 * 240 + 3 * 12 = 996.
        return columnCount * itemWidth + (columnCount - 1) * columnGap;
    }

    /**
     * grid高度
     */
    public int computeGridHeight(List<Selector> list, boolean partitioned, boolean expanded) {
        // sw is the visible cell count, worked out the same way as FilterGridAdapter.getItemCount.
        // rows rounds sw / columnCount up, and rowGap appears only between rows. Example: 10
        // selectors with 4 columns gives 3 rows when expanded or unpartitioned, while collapsed it
        // gives 8 cells, 2 rows, height 2 * itemHeight + rowGap. An empty list gives height 0.
        int sw = FilterBaseView.collapsedCount;
        if (partitioned) {
            if (expanded) {
                sw = list.size();
            } else {
                if (list.size() <= FilterBaseView.collapsedCount) {
                    sw = list.size();
                } else {
                    sw = FilterBaseView.collapsedCount;
                }
            }
        } else {
            sw = list.size();
        }
        int h = 0;
        if (list != null && sw > 0) {
            int rows = sw / columnCount + ((sw % columnCount > 0) ? 1 : 0);
            h = rows * itemHeight + (rows - 1) * rowGap;
        }
        return h;
    }

    /**
     * 设置点击事件监听
     */
    public void setOnClickFilterBaseItemListener(FilterBaseItemListener listener) {
        // Replaces any earlier listener. With null, clicks go nowhere and every cell reports
        // unchecked.
        itemListener = listener;
    }

    public void setOnClickFilterBaseItemTabListener(FilterTabListener listener) {
        tabListener = listener;
    }
}
