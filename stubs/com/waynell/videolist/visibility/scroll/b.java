// Stand-in for VideoListPlayer's ItemsProvider (com.github.waynell:VideoListPlayer, called by its
// obfuscated name visibility.scroll.b), which can't be had: no registry serves it.
package com.waynell.videolist.visibility.scroll;

public interface b {

    /** getListItem: the row item at the position, or null. */
    com.waynell.videolist.visibility.b.a_2 a(int position);

    /** listItemSize */
    int a();
}
