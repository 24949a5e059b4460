/*
 * Forwards a ListChange to the RecyclerView.Adapter notify method for its change type, giving the
 * adapter row-level updates, or a full refresh for ALL.
 */
package com.renlatec.common.ui.views;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.arch.lists.ListChange;

/**
 * Helper for List extension of RecyclerView.
 */
public class RecyclerViewHelper {

    /**
     * Applies list change to RecyclerViewAdapter.
     *
     * @param adapter RecyclerView adapter.
     * @param listChange List change to apply,
     */
    public static void applyListChange(RecyclerView.Adapter adapter, ListChange listChange) {
        // Unlisted change types are ignored without notice, and positions are not checked against
        // the adapter's item count.
        switch (listChange.changeType) {
            case ALL:
                adapter.notifyDataSetChanged();
                break;
            case ITEM_ADDED:
                adapter.notifyItemInserted(listChange.startPosition);
                break;
            case ITEM_MOVED:
                // Moves use both positions, e.g. startPosition 2 and endPosition 5 move row 2 to
                // index 5.
                adapter.notifyItemMoved(listChange.startPosition, listChange.endPosition);
                break;
            case ITEM_CHANGED:
                adapter.notifyItemChanged(listChange.startPosition, listChange.payload);
                break;
            case ITEM_REMOVED:
                adapter.notifyItemRemoved(listChange.startPosition);
                break;
        }
    }
}
