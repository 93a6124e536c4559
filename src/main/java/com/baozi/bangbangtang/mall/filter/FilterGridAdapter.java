/*
 * Adapts a list of Selector objects to a grid of FilterGridItemView cells. setData's partitioned
 * and expanded flags decide how many cells are visible; a partitioned, collapsed list shows at
 * most FilterBaseView.collapsedCount cells and turns on the "more" overlay at the last of them.
 * The adapter stores no checked state; each bind asks selectorListener, so callers must notify the
 * adapter after a selection changes. GridSpacingDecoration gives each cell offsets based on its
 * row and column.
 */
package com.baozi.bangbangtang.mall.filter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baozi.bangbangtang.model.basic.Selector;

import java.util.ArrayList;
import java.util.List;

public class FilterGridAdapter extends RecyclerView.Adapter {

    /**
     * setData stores the caller's list object itself.
     */
    private List<Selector> selectors = new ArrayList<>();

    private int itemWidth = 0;
    private int itemHeight = 0;
    private Context context;
    private boolean partitioned = false;
    private boolean expanded = false;

    private FilterGridSelectorListener selectorListener;
    private int columnCount;

    public FilterGridAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<Selector> selectors, boolean partitioned, boolean expanded) {
        // Does not notify; the caller must call notifyDataSetChanged, as FilterBaseView.setList
        // does.
        this.selectors = selectors;
        this.partitioned = partitioned;
        this.expanded = expanded;
    }

    public void setItemSize(int width, int height) {
        // Only createGridItem reads these, so the size applies to cells created after this call.
        itemWidth = width;
        itemHeight = height;
    }

    public void setSelectorListener(FilterGridSelectorListener listener) {
        selectorListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: with 12 selectors, partitioned and collapsed gives 8, expanded gives 12; with 5
        // selectors the result is 5 either way.
        int itemCount = 0;
        if (partitioned) {
            if (expanded) {
                itemCount = selectors.size();
            } else {
                if (selectors.size() <= FilterBaseView.collapsedCount) {
                    itemCount = selectors.size();
                } else {
                    itemCount = FilterBaseView.collapsedCount;
                }
            }
        } else {
            itemCount = selectors.size();
        }
        return itemCount;
    }

    public Object getItem(int pos) {
        // Out of range gives null, which makes bindGridItem skip the cell.
        if (pos >= 0 && pos < selectors.size()) {
            return selectors.get(pos);
        }

        return null;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridItem(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGridItem((GridItemHolder) holder, position);
    }

    public GridItemHolder createGridItem(ViewGroup parent, int viewType) {
        // viewType is ignored; every cell is the same view type, sized at creation.
        FilterGridItemView itemView = new FilterGridItemView(context);
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemView.setItemSize(itemWidth, itemHeight);
        GridItemHolder gridItemHolder = new GridItemHolder(itemView);
        return gridItemHolder;
    }


    /**
     * Holders are recycled, so every visual property and the click listener are reset on each
     * bind, with the listener capturing this position's selector. setDisable runs before
     * setSelected, so a disabled cell that the listener reports as checked still shows as
     * selected.
     */
    public void bindGridItem(GridItemHolder holder, int pos) {
        final Selector selector = (Selector) getItem(pos);

        boolean checked = false;
        if (selector != null && holder != null) {
            if (selectorListener != null) {
                checked = selectorListener.isSelectorChecked(selector);
            }

            holder.gridItemView.setText(selector.selectorName);
            holder.gridItemView.setDisable(selector.disable);
            if (checked) {
                holder.gridItemView.setSelected(true);
            } else {
                holder.gridItemView.setSelected(false);
            }

            holder.gridItemView.setOnClickFilterGridItemViewListener(new FilterGridItemView.FilterGridItemListener() {
                @Override
                public void onItemClicked() {
                    if (selectorListener != null) {
                        selectorListener.onSelectorClicked(selector);
                    }
                }

                @Override
                public void onMoreClicked() {
                    if (selectorListener != null) {
                        selectorListener.onMoreClicked();
                    }
                }
            });

            // 折叠时最后一格显示"更多"
            if (partitioned) {
                if (expanded) {
                    holder.gridItemView.setShowMore(false);
                } else {
                    // With collapsedCount 8 this is index 7, the eighth cell. Because collapsed
                    // lists stop at 8 cells, only that last cell gets the overlay, and only when
                    // there are at least 8 selectors.
                    if (pos >= FilterBaseView.collapsedCount - 1) {
                        holder.gridItemView.setShowMore(true);
                    } else {
                        holder.gridItemView.setShowMore(false);
                    }
                }
            } else {
                holder.gridItemView.setShowMore(false);
            }

        }
    }

    public interface FilterGridSelectorListener {
        void onSelectorClicked(Selector selector);

        boolean isSelectorChecked(Selector selector);

        void onMoreClicked();
    }

    public class GridItemHolder extends RecyclerView.ViewHolder {

        public FilterGridItemView gridItemView;

        public GridItemHolder(FilterGridItemView itemVew) {
            super(itemVew);
            this.gridItemView = itemVew;
        }
    }

    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int gap;
        private int rightEdge;
        private int leftEdge;
        private int firstRowTop;
        private int otherRowTop;
        private int bottom;

        /**
         * Argument order: top of the first row, bottom of the last row, left of the first column,
         * right of the last column, side gap, top of later rows, and columns per row.
         */
        public GridSpacingDecoration(int first, int bottom, int left, int right, int gap, int otherTop, int spanCount) {
            this.firstRowTop = first;
            this.bottom = bottom;
            this.leftEdge = left;
            this.rightEdge = right;

            this.gap = gap;
            this.otherRowTop = otherTop;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // position is 1-based. With spanCount 4, positions 1-4 get firstRowTop and position 5
            // gets otherRowTop. position % spanCount is 1 in the first column (left edge) and 0 in
            // the last column (right edge); with spanCount 1 it is always 0, so left is gap.
            // lastRow and totalRow compare this cell's row index with the last row's index to
            // choose the bottom offset.
            int position = parent.getChildLayoutPosition(view) + 1;
            int itemCount = state.getItemCount();

            if (position <= spanCount) {
                outRect.top = firstRowTop;
            } else {
                outRect.top = otherRowTop;
            }

            int lastRow = (position - 1) / spanCount;
            int totalRow = (itemCount - 1) / spanCount;
            if (lastRow == totalRow) {
                outRect.bottom = bottom;
            } else {
                outRect.bottom = 0;
            }

            int pos = position % spanCount;
            if (pos == 1) {
                outRect.left = leftEdge;
            } else {
                outRect.left = gap;
            }

            if (pos == 0) {
                outRect.right = rightEdge;
            } else {
                outRect.right = gap;
            }
        }

    }
}
