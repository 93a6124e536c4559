// Stand-in for VideoListPlayer's ListViewItemPositionGetter (com.github.waynell:VideoListPlayer),
// which can't be had: no registry serves it.
package com.waynell.videolist.visibility.scroll;

import android.widget.ListView;

public class ListViewItemPositionGetter {

    public final ListView listView;

    public ListViewItemPositionGetter(ListView listView) {
        this.listView = listView;
    }
}
