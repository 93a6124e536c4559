// Stand-in for VideoListPlayer's SingleListViewItemActiveCalculator (com.github.waynell:
// VideoListPlayer), which can't be had: no registry serves it. Keeps the most visible row of the
// list active: the row that becomes the most visible is activated and the row active before is
// deactivated.
package com.waynell.videolist.visibility.calculator;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;
import com.waynell.videolist.visibility.scroll.ListViewItemPositionGetter;

public class SingleListViewItemActiveCalculator {

    private final ItemsProvider itemsProvider;
    private final ListView listView;
    private ListItem activeItem;
    private View activeView;
    private int activePosition = -1;

    public SingleListViewItemActiveCalculator(ItemsProvider itemsProvider,
                                              ListViewItemPositionGetter positionGetter) {
        this.itemsProvider = itemsProvider;
        this.listView = positionGetter.listView;
    }

    /** Follows the most visible row while the list scrolls. */
    public void onScrolled(int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            calculateActiveItem();
        }
    }

    /** Settles on the most visible row. */
    public void onScrollStateIdle() {
        calculateActiveItem();
    }

    private void calculateActiveItem() {
        int first = listView.getFirstVisiblePosition();
        int bestPosition = -1;
        int bestPercent = 0;
        View bestView = null;
        ListItem bestItem = null;
        for (int index = 0; index < listView.getChildCount(); index++) {
            int position = first + index;
            if (position >= itemsProvider.listItemSize()) {
                break;
            }
            View view = listView.getChildAt(index);
            ListItem item = itemsProvider.getListItem(position);
            int percent = visiblePercent(view);
            if (item != null && percent > bestPercent) {
                bestPercent = percent;
                bestPosition = position;
                bestView = view;
                bestItem = item;
            }
        }
        if (bestPosition == activePosition && bestItem == activeItem) {
            return;
        }
        if (activeItem != null) {
            activeItem.deactivate(activeView, activePosition);
        }
        activeItem = bestItem;
        activeView = bestView;
        activePosition = bestPosition;
        if (activeItem != null) {
            activeItem.setActive(activeView, activePosition);
        }
    }

    private int visiblePercent(View view) {
        int height = view.getHeight();
        if (height <= 0) {
            return 0;
        }
        int visible = Math.min(view.getBottom(), listView.getHeight()) - Math.max(view.getTop(), 0);
        return Math.max(0, visible * 100 / height);
    }
}
