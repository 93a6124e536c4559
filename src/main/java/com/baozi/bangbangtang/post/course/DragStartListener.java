/*
 * Lets a list row ask its host to start dragging that row.
 */
package com.baozi.bangbangtang.post.course;

import android.support.v7.widget.RecyclerView;

public interface DragStartListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
