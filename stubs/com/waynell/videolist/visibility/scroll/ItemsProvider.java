// Stand-in for VideoListPlayer's ItemsProvider (com.github.waynell:VideoListPlayer), which can't be
// had: no registry serves it.
package com.waynell.videolist.visibility.scroll;

import com.waynell.videolist.visibility.items.ListItem;

public interface ItemsProvider {

    /** The row item at the position, or null. */
    ListItem getListItem(int position);

    int listItemSize();
}
