package com.baozi.bangbangtang.post.video;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds horizontal spacing to the ends of a RecyclerView row. The first item always gets left
 * spacing. The item at itemCount - 1 gets right spacing only when itemCount is above 10; with 12
 * items position 11 gets it, and with 8 items no item does.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int itemCount;

    public SpacingItemDecoration(int _spacing, int _itemCount) {
        spacing = _spacing;
        itemCount = _itemCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // itemCount is fixed at construction, so it must match the adapter's count. A view with no
        // adapter position returns -1 and falls to the zero case.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = spacing;
            outRect.right = 0;
        }
        else if (itemCount > 10 && position == itemCount - 1) {
            outRect.left = 0;
            outRect.right = spacing;
        }
        else {
            outRect.left = 0;
            outRect.right = 0;
        }
    }
}
