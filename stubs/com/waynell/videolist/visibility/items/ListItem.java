// Stand-in for VideoListPlayer's ListItem (com.github.waynell:VideoListPlayer), which can't be had:
// no registry serves it.
package com.waynell.videolist.visibility.items;

import android.view.View;

/** A list row that plays while it is the most visible one. */
public interface ListItem {
    void setActive(View view, int position);

    void deactivate(View view, int position);
}
