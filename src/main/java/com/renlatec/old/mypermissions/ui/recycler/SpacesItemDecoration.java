/*
 * Adds fixed padding around every RecyclerView item: horizontal on left and right, vertical on top
 * and bottom, so two neighbours are 2 × vertical apart, e.g. 16 px for vertical 8.
 */
package com.renlatec.old.mypermissions.ui.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public
class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int vertical;
    private int horizontal;
    @Override
    public void getItemOffsets( Rect outRect, View view, RecyclerView parent, RecyclerView.State state ) {
        outRect.left = horizontal;
        outRect.right = horizontal;
        outRect.bottom = vertical;
        outRect.top = vertical;
    }

    /**
     * Returns this so the call chains into addItemDecoration; before it is called both spacings
     * are zero.
     */
    public final
    RecyclerView.ItemDecoration set(int vertical, int horizontal) {
        this.vertical = vertical;
        this.horizontal = horizontal;
        return this;
    }
}
