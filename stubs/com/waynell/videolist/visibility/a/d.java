// Stand-in for VideoListPlayer's SingleListViewItemActiveCalculator (com.github.waynell:
// VideoListPlayer, called by its obfuscated name visibility.a.d), which can't be had: no registry
// serves it. Keeps the most visible row of the list active: the row that becomes the most visible
// is activated and the row active before is deactivated.
package com.waynell.videolist.visibility.a;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.waynell.videolist.visibility.b;

public class d {

    private final com.waynell.videolist.visibility.scroll.b itemsProvider;
    private final ListView listView;
    private b.a_2 activeItem;
    private View activeView;
    private int activePosition = -1;

    public d(com.waynell.videolist.visibility.scroll.b itemsProvider,
             com.waynell.videolist.visibility.scroll.c positionGetter) {
        this.itemsProvider = itemsProvider;
        this.listView = positionGetter.listView;
    }

    /** onScrolled: follows the most visible row while the list scrolls. */
    public void a(int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            calculateActiveItem();
        }
    }

    /** onScrollStateIdle: settles on the most visible row. */
    public void b() {
        calculateActiveItem();
    }

    private void calculateActiveItem() {
        int first = listView.getFirstVisiblePosition();
        int bestPosition = -1;
        int bestPercent = 0;
        View bestView = null;
        b.a_2 bestItem = null;
        for (int index = 0; index < listView.getChildCount(); index++) {
            int position = first + index;
            if (position >= itemsProvider.a()) {
                break;
            }
            View view = listView.getChildAt(index);
            b.a_2 item = itemsProvider.a(position);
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
            activeItem.b(activeView, activePosition);
        }
        activeItem = bestItem;
        activeView = bestView;
        activePosition = bestPosition;
        if (activeItem != null) {
            activeItem.a(activeView, activePosition);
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
