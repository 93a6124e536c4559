// Stand-in for VideoListPlayer's list-item type (com.github.waynell:VideoListPlayer, called by its
// obfuscated name visibility.b), which can't be had: no registry serves it.
package com.waynell.videolist.visibility;

import android.view.View;

public interface b {

    /** ListItem: a list row that plays while it is the most visible one. */
    interface a_2 {
        /** setActive */
        void a(View view, int position);

        /** deactivate */
        void b(View view, int position);
    }
}
