// Stand-in for VideoListPlayer's ListViewItemPositionGetter (com.github.waynell:VideoListPlayer,
// called by its obfuscated name visibility.scroll.c), which can't be had: no registry serves it.
package com.waynell.videolist.visibility.scroll;

import android.widget.ListView;

public class c {

    public final ListView listView;

    public c(ListView listView) {
        this.listView = listView;
    }
}
